/*
 * Enumerates the seek behaviours for a sync-media range, each with its JSON string. serialize
 * writes the string, and parse looks text up in a lazily built map and throws IOException when
 * nothing matches.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaRangeSeekBehavior(public val value: String) {
    ALWAYS_REMOVE_RANGE("ALWAYS_REMOVE_RANGE"),
    REMOVE_IF_OUTSIDE_RANGE("REMOVE_IF_OUTSIDE_RANGE"),
    CLAMP_TO_RANGE("CLAMP_TO_RANGE");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        private val valueMapper: Map<String, SyncMediaRangeSeekBehavior> by lazy {
            HashMap<String, SyncMediaRangeSeekBehavior>().apply {
                SyncMediaRangeSeekBehavior.values().forEach { put(it.value, it) }
            }
        }

        public fun parse(node: JsonNode): SyncMediaRangeSeekBehavior {
            // asText also turns non-text nodes into text, so a number 1 becomes "1", which matches
            // nothing; the error shows the node's JSON form.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangeSeekBehavior: '$node'")
        }
    }
}
