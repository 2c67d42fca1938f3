/*
 * Maps each forced break kind to its lowercase JSON string: serialize writes that string, and
 * parse turns node text back into a constant through a lazily built lookup map, throwing
 * IOException on any unmatched text.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Describes the kind of a forced break.
 *
 */
enum class ForcedBreakMode(val value: String) {
    /**
     * No specific direction for the forced break.
     */
    PAGE("page"),

    LEFT("left"),

    RIGHT("right"),

    RECTO("recto"),

    VERSO("verso");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    companion object {
        fun parse(node: JsonNode): ForcedBreakMode {
            // The match is exact and case-sensitive, so "Page" fails where "page" succeeds.
            return valueMapper[node.asText()]
            ?: throw IOException("JsonParser: Unexpected enum value for ForcedBreakMode: '$node'")
        }
        private val valueMapper by lazy {
            // Folds every constant into a map keyed by its string value, built once on first
            // parse.
            ForcedBreakMode.values().fold(HashMap<String, ForcedBreakMode>()) { acc, item ->
                acc[item.value] = item
                acc
            }
        }
    }
}
