/*
 * Defines three outgoing request messages, each pairing an integer timeline id with one nested
 * payload, either a timeline position or a locator. parse reads timelineId first and the payload
 * second, and throws IOException for a missing key or a payload that is not an object. serialize
 * writes the base message, then the id and the payload through JsonIntWriter, and closes the
 * payload object itself. The key names in serialize and parse must match so that a written request
 * parses back.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonIntWriter
import java.io.IOException

sealed class SyncMediaOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(
        val timelineId: Int,
        val timelinePositionData: SyncMediaTimelinePositionData
    ) : SyncMediaOutgoingRequest(type = "ISyncMediaFetchLocatorRequest") {
        companion object {
            /**
             * timelineId is checked first, so a node lacking both keys reports "timelineId". Only
             * absence is rejected: asInt() converts whatever value is present, so 7 gives 7, "12"
             * gives 12, 3.7 gives 3, and "abc" or JSON null give 0.
             */
            fun parse(node: ObjectNode): FetchLocator {
                val foundTimelineId : Int
                val timelineIdNode = node["timelineId"]
                if (timelineIdNode != null) {
                    foundTimelineId = timelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                }
                val foundTimelinePositionData : SyncMediaTimelinePositionData
                val timelinePositionDataNode = node["timelinePositionData"]
                if (timelinePositionDataNode != null) {
                    if (timelinePositionDataNode is ObjectNode) {
                        // A JSON null here is a NullNode, not Kotlin null, so it fails this check
                        // and the message shows "Actual: null".
                        foundTimelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionDataNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionDataNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelinePositionData'")
                }
                return FetchLocator(
                    timelineId = foundTimelineId,
                    timelinePositionData = foundTimelinePositionData,
                )
            }
        }

        /**
         * This method has no writeStartObject, yet writeEndObject closes an object. The start is
         * left to the JsonIntWriter call, so these calls must stay together and in this order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // Writes the id value, then the next field name and an object start
            JsonIntWriter.write(generator, timelineId, "timelinePositionData")
            // This runs after the payload object is opened, so it should emit only the position's
            // fields, giving "timelineId":N,"timelinePositionData":{...}.
            timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePosition(
        val timelineId: Int,
        val locator: SimpleLocatorData
    ) : SyncMediaOutgoingRequest(type = "ISyncMediaFetchTimelinePositionRequest") {
        companion object {
            /**
             * Same checks as FetchLocator.parse, but for "timelineId" and "locator". For example,
             * {"timelineId":5} fails with "Property missing ... 'locator'", and
             * {"timelineId":5,"locator":"x"} fails with "Expected an object".
             */
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val foundTimelineId : Int
                val timelineIdNode = node["timelineId"]
                if (timelineIdNode != null) {
                    foundTimelineId = timelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                }
                val foundLocator : SimpleLocatorData
                val locatorNode = node["locator"]
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        foundLocator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
                }
                return FetchTimelinePosition(
                    timelineId = foundTimelineId,
                    locator = foundLocator,
                )
            }
        }

        /**
         * The field name given to JsonIntWriter must be "locator", the key parse reads. The
         * locator's fields then go inside that object, and writeEndObject closes it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // Writes the id value, then the next field name and an object start
            JsonIntWriter.write(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelineRange(
        val timelineId: Int,
        val locator: SimpleLocatorData
    ) : SyncMediaOutgoingRequest(type = "ISyncMediaFetchTimelineRangeRequest") {
        companion object {
            /**
             * This differs from FetchTimelinePosition.parse only in the class it builds and the
             * names in its error messages, so both requests accept the same JSON body.
             */
            fun parse(node: ObjectNode): FetchTimelineRange {
                val foundTimelineId : Int
                val timelineIdNode = node["timelineId"]
                if (timelineIdNode != null) {
                    foundTimelineId = timelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
                }
                val foundLocator : SimpleLocatorData
                val locatorNode = node["locator"]
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        foundLocator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")
                }
                return FetchTimelineRange(
                    timelineId = foundTimelineId,
                    locator = foundLocator,
                )
            }
        }

        /**
         * Writes the same fields as FetchTimelinePosition.serialize. Any difference between the
         * two in the output comes from the base call, which is built with a different type string.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // Writes the id value, then the next field name and an object start
            JsonIntWriter.write(generator, timelineId, "locator")
            locator.serialize(generator)
            // Closes the object opened for "locator"; the outer message object stays open for the
            // caller to end.
            generator.writeEndObject()
        }
    }
}
