/*
 * Represents the kind of segment duration and its JSON string form. serialize writes the value
 * string. parse looks the node's text up in a map built lazily on first use and throws IOException
 * for any other text.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException
import java.util.HashMap

enum class SyncMediaSegmentDurationType(val value: String) {
    FIXED("FIXED"),
    UNKNOWN("UNKNOWN");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaSegmentDurationType> by lazy {
            values().associateByTo(HashMap<String, SyncMediaSegmentDurationType>()) { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode) : SyncMediaSegmentDurationType {
            // The lookup is case-sensitive, so "fixed" fails while "FIXED" matches.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '$node'")
        }
    }
}
