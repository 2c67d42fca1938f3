/*
 * Converts whitespace-handling modes to and from JSON strings with Jackson. serialize writes the
 * constant's string value, and parse looks up the node's text in a lazily built map from each
 * value string to its constant.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class EpubContentPositionTimelineWhitespaceBehavior(val value: String) {
    COLLAPSE("COLLAPSE"),

    PRESERVE("PRESERVE"),

    IGNORE("IGNORE"),
    ;

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubContentPositionTimelineWhitespaceBehavior {
            // Lookup is exact, so text that differs even in case gets no match and raises
            // IOException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubContentPositionTimelineWhitespaceBehavior: '$node'")
        }

        private val valueMapper: HashMap<String, EpubContentPositionTimelineWhitespaceBehavior> by lazy {
            val result = hashMapOf<String, EpubContentPositionTimelineWhitespaceBehavior>()
            for (value in values()) {
                result[value.value] = value
            }
            result
        }
    }
}
