/*
 * Maps the three expand modes to and from their JSON strings. parse looks each node's text up in a
 * table that is built on first use and keyed by each constant's value string, and serialize writes
 * that same string back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException
import java.util.HashMap

enum class TextSearchResultExpandMode (val value: String) {
    NO_EXPAND("NO_EXPAND"),
    EXPAND_TO_WORD_BOUNDARY("EXPAND_TO_WORD_BOUNDARY"),
    EXPAND_TO_CONTENT_BLOCK_BOUNDARY("EXPAND_TO_CONTENT_BLOCK_BOUNDARY");

    companion object {
        private val valueMapper: HashMap<String, TextSearchResultExpandMode> by lazy {
            val mapper = HashMap<String, TextSearchResultExpandMode>()
            val allValues = TextSearchResultExpandMode.values();
            for (current in allValues) {
                mapper[current.value] = current
            }

            mapper
        }


        @Throws(IOException::class)
        fun parse(node: JsonNode): TextSearchResultExpandMode {
            // The lookup is exact, so any text other than the three value strings, including a
            // lowercase spelling, finds nothing and raises the IOException below, which quotes the
            // node.
            val value = valueMapper.get(node.asText())

            if (value == null) {
                throw(IOException("JsonParser: Unexpected enum value for TextSearchResultExpandMode: '" + node + "'"))
            }

            return value;
        }
    }

    /**
     * Writes only a bare string, so the caller must already have written the field name.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
}
