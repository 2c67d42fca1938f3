/*
 * Converts the page count estimation choice to and from JSON text: serialize writes the constant's
 * string value, and parse looks up the node's text in a table of those values, throwing
 * IOException when nothing matches.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class EpubPageCountEstimationAlgorithmType(val value: String) {
    FILE_SIZE("FILE_SIZE"),
    CHARACTERS("CHARACTERS");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Filled on the first parse call, with one entry per constant keyed by its value string.
         */
        private val valueMapper: Map<String, EpubPageCountEstimationAlgorithmType> by lazy {
            HashMap<String, EpubPageCountEstimationAlgorithmType>()
                .apply {
                    EpubPageCountEstimationAlgorithmType.values()
                        .forEach { put(it.value, it); }
                }
        }

        fun parse(node: JsonNode): EpubPageCountEstimationAlgorithmType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubPageCountEstimationAlgorithmType: '$node'")
        }
    }
}
