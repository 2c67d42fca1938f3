/*
 * Defines three response messages that turn a JSON object into a typed value and back, each
 * carrying one nested payload: a locator, a timeline position or a timeline range. A companion
 * parse looks up the payload key and throws IOException when the key is absent or not an object;
 * otherwise it hands the node to the payload's own parse. serialize writes the base message first,
 * then wraps the payload's fields in an object under the same key that parse reads.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class SyncMediaIncomingResponse(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(
        val locator: SimpleLocatorData
    ) : SyncMediaIncomingResponse(type = "ISyncMediaFetchLocatorResponse") {
        companion object {
            /**
             * node["locator"] is null only when the key is absent. A JSON null arrives as a
             * NullNode, fails the ObjectNode check and reports "Expected an object ... Actual:
             * null" instead of "Property missing". No other key, including any type field, is
             * read.
             */
            fun parse(node: ObjectNode): FetchLocator {
                val foundLocator : SimpleLocatorData
                val locatorNode = node["locator"]
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        // Nothing here catches errors from the nested parse, so they reach the
                        // caller unchanged.
                        foundLocator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                }
                return FetchLocator(
                    locator = foundLocator,
                )
            }
        }

        /**
         * writeFieldName is legal in Jackson only inside an open object, so the caller must have
         * started the enclosing object and must end it afterwards. super.serialize runs first, so
         * base fields come before the payload.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            // This runs between the braces written here, so the locator's serialize should emit
            // only fields, giving "locator":{...}.
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePosition(
        val timelinePositionData: SyncMediaTimelinePositionData
    ) : SyncMediaIncomingResponse(type = "ISyncMediaFetchTimelinePositionResponse") {
        companion object {
            /**
             * Same rules as FetchLocator.parse, but for the key "timelinePositionData". An absent
             * key gives "Property missing"; an array, string, number or null gives "Expected an
             * object".
             */
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val foundTimelinePositionData : SyncMediaTimelinePositionData
                val timelinePositionDataNode = node["timelinePositionData"]
                if (timelinePositionDataNode != null) {
                    if (timelinePositionDataNode is ObjectNode) {
                        foundTimelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionDataNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionDataNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePositionData'")
                }
                return FetchTimelinePosition(
                    timelinePositionData = foundTimelinePositionData,
                )
            }
        }

        /**
         * parse reads back the same key, so renaming the field name here requires the same change
         * in parse.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelinePositionData")
            generator.writeStartObject()
            timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelineRange(
        val timelineRangeData: SyncMediaTimelineRangeData
    ) : SyncMediaIncomingResponse(type = "ISyncMediaFetchTimelineRangeResponse") {
        companion object {
            /**
             * Same validation for "timelineRangeData". For example, {"timelineRangeData": []}
             * fails, and the message includes the array text.
             */
            fun parse(node: ObjectNode): FetchTimelineRange {
                val foundTimelineRangeData : SyncMediaTimelineRangeData
                val timelineRangeDataNode = node["timelineRangeData"]
                if (timelineRangeDataNode != null) {
                    if (timelineRangeDataNode is ObjectNode) {
                        foundTimelineRangeData = SyncMediaTimelineRangeData.parse(timelineRangeDataNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $timelineRangeDataNode")
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRangeData'")
                }
                return FetchTimelineRange(
                    timelineRangeData = foundTimelineRangeData,
                )
            }
        }

        /**
         * Output is the base fields followed by "timelineRangeData":{...}, which parse above
         * accepts back.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineRangeData")
            generator.writeStartObject()
            timelineRangeData.serialize(generator)
            generator.writeEndObject()
        }
    }
}
