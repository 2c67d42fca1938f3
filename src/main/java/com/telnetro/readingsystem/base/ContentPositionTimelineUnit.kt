/*
 * Names the units a content timeline can be measured in and converts them to and from their JSON
 * string form.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException
import java.util.HashMap

public enum class ContentPositionTimelineUnit(public val `value`: String) {
    CHARACTERS("CHARACTERS"),
    DOCUMENTS("DOCUMENTS"),
    PAGES("PAGES"),
    WORDS("WORDS");

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator): Unit {
        generator.writeString(value)
    }

    public companion object {
        /**
         * The map is built once, on the first parse, and is keyed by value, so each lookup is a
         * map read instead of a scan of values().
         */
        private val valueMapper: Map<String, ContentPositionTimelineUnit> by lazy {
            val valueMap = HashMap<String, ContentPositionTimelineUnit>()
            ContentPositionTimelineUnit.values().forEach { entry ->
                valueMap[entry.value] = entry
            }
            valueMap
        }

        /**
         * Matching is exact and case-sensitive, so "pages" throws. A numeric node such as 3 is
         * looked up as "3", finds nothing and also throws.
         */
        @Throws(IOException::class)
        public fun parse(node: JsonNode): ContentPositionTimelineUnit =
                valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentPositionTimelineUnit: '" + node + "'")
    }
}
