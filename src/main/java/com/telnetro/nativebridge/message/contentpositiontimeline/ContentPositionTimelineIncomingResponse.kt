/*
 * Models the replies to content-position-timeline requests, with one nested subclass per reply,
 * each passing its own type name to NativeBridgeMessage. Every subclass pairs serialize, which
 * appends its single payload field to an object the caller has opened, with a companion parse that
 * reads that field back from an ObjectNode. parse throws IOException when the field is missing or,
 * for object payloads, not an object. Nested locator and range payloads get their own start and
 * end object calls and are handed to SimpleLocatorData and IntegerRange.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealing limits the reply kinds to the nested classes here, so a when over this type needs no
 * else branch.
 */
sealed class ContentPositionTimelineIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing to the base output. Each subclass calls it first so that the base output comes
     * before its own field.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries a locator, and differs from FetchLocatorAsRange only in the type name it passes up.
     */
    class FetchLocator(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            // locator.serialize writes fields only, so this pair of calls opens and closes the
            // nested object around them.
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                // The locator must be a JSON object. Any other node, such as a string or array, is
                // rejected before SimpleLocatorData.parse sees it.
                if (locatorNode is ObjectNode) {
                    val locatorParsed = SimpleLocatorData.parse(locatorNode)
                    return FetchLocator(locatorParsed)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
            }
        }
    }

    /**
     * Same payload, serialization and parsing as FetchLocator, under a different type name.
     */
    class FetchLocatorAsRange(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchLocatorAsRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorAsRange {
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'locator'")
                if (locatorNode is ObjectNode) {
                    val locatorParsed = SimpleLocatorData.parse(locatorNode)
                    return FetchLocatorAsRange(locatorParsed)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
            }
        }
    }

    class FetchTimelinePosition(val timelinePosition: Int) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchTimelinePositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelinePosition")
            // Written as a bare JSON number, not a nested object, unlike the other payloads here.
            generator.writeNumber(this.timelinePosition)
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelinePositionNode = node["timelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePosition'")
                // asInt does not fail on a non-numeric node; it returns Jackson's default of 0, so
                // "abc" parses as position 0.
                val timelinePositionParsed = timelinePositionNode.asInt()
                return FetchTimelinePosition(timelinePositionParsed)
            }
        }
    }

    class FetchTimelineRange(val timelineRange: IntegerRange) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchTimelineRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineRange")
            generator.writeStartObject()
            // IntegerRange.serialize, like the locator, writes its fields inside the object opened
            // just above.
            this.timelineRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineRangeNode = node["timelineRange"] ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRange'")
                // Rejects non-object range nodes with an IOException before IntegerRange.parse
                // runs.
                if (timelineRangeNode is ObjectNode) {
                    val timelineRangeParsed = IntegerRange.parse(timelineRangeNode)
                    return FetchTimelineRange(timelineRangeParsed)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing IntegerRange. Actual: $timelineRangeNode")
                }
            }
        }
    }

    class IntersectsLocator(val result: Boolean) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineIntersectsLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(this.result)
        }

        companion object {
            fun parse(node: ObjectNode): IntersectsLocator {
                val resultNode = node["result"] ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'result'")
                // asBoolean falls back to false for values it cannot read as a boolean, so a
                // malformed result reads the same as false.
                val resultParsed = resultNode.asBoolean()
                return IntersectsLocator(resultParsed)
            }
        }
    }
}
