/*
 * Pairs a start and an end PageProgressionTimelinePositionData as a range and converts it to and
 * from JSON. parse looks up each key, requires its value to be an object node and passes it to the
 * position parser. serialize opens a nested object for each position and then lets the position
 * write its fields into it.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelineRangeData(
    val end: PageProgressionTimelinePositionData,
    val start: PageProgressionTimelinePositionData
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PageProgressionTimelineRangeData {
            // A value that is present but not an object throws with a message naming the position
            // type. A missing key throws with a message naming the range property. 'end' is
            // checked first, so input missing both keys reports 'end'.
            val end = node["end"]?.let { return@let if (it is ObjectNode) it else throw IOException(
                "JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $it"
            ) }?.let {
                PageProgressionTimelinePositionData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'end'")

            val start = node["start"]?.let { return@let if (it is ObjectNode) it else throw IOException(
                "JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $it"
            ) }?.let {
                PageProgressionTimelinePositionData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'start'")

            // Arguments follow the constructor's order, end before start.
            return PageProgressionTimelineRangeData(end, start)
        }
    }

    /**
     * Writes field pairs only, so the caller must open and close the object that encloses the
     * range.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("end")
        generator.writeStartObject()
        end.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("start")
        generator.writeStartObject()
        start.serialize(generator)
        generator.writeEndObject()
    }
}
