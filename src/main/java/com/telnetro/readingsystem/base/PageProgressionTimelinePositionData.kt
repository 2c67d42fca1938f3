/*
 * Holds one position on a page progression timeline as a Double offset and an Int page index, and
 * converts it to and from JSON with Jackson. parse reads both fields from an object node, and
 * serialize writes them back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelinePositionData(
    val offset: Double,
    val pageIndex: Int
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PageProgressionTimelinePositionData {
            // A missing key throws. A field that is present is coerced by asDouble, so a null or
            // non-numeric value becomes 0.0 instead of failing.
            val offset = node["offset"]?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'offset'"
            )
            val pageIndex = node["pageIndex"]?.asInt() ?: throw IOException(
                "JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'pageIndex'"
            )
            return PageProgressionTimelinePositionData(offset, pageIndex)
        }
    }

    /**
     * Writes only the two field pairs and never opens or closes an object, so the caller must wrap
     * the call, as PageProgressionTimelineRangeData.serialize does.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("offset")
        generator.writeNumber(offset)
        generator.writeFieldName("pageIndex")
        generator.writeNumber(pageIndex)
    }
}
