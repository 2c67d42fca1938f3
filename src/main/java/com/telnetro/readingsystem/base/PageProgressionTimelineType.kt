package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

/**
 * Enum value describing how the pagination for a page progression timeline was determined.
 */
public enum class PageProgressionTimelineType(public val `value`: String) {
    /** The number of pages is fixed. */
    FIXED_PAGES("FIXED_PAGES"),

    /** The number of pages is estimated. */
    ESTIMATED_PAGES("ESTIMATED_PAGES"),

    /** The number of pages is based on the rendered pages. */
    RENDERED_PAGES("RENDERED_PAGES");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once on first parse, keyed by the wire string rather than the constant name, so
         * renaming a constant keeps parsing intact as long as its value stays.
         */
        private val valueMapper by lazy {
            PageProgressionTimelineType.values().associateByTo(HashMap<String, PageProgressionTimelineType>()) { it.value }
        }

        /**
         * Lookup is exact and case-sensitive; a non-text node is looked up by its text form and
         * fails unless that matches.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode): PageProgressionTimelineType = valueMapper[node.asText()] ?: throw IOException(
            "JsonParser: Unexpected enum value for PageProgressionTimelineType: '$node'"
        )
    }
}
