/*
 * Enumerates the methods for synchronizing the reader view with sync media, each stored with the
 * string written to JSON. serialize emits that string, and parse turns text back into a constant
 * through a map built on first use, throwing IOException for unknown text.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaReaderViewSynchronizationMethod(public val value: String) {
    READER_VIEW_GOTO("READER_VIEW_GOTO"),
    READER_VIEW_NEXT("READER_VIEW_NEXT"),
    READER_VIEW_PREVIOUS("READER_VIEW_PREVIOUS"),
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationMethod> by lazy {
            HashMap<String, SyncMediaReaderViewSynchronizationMethod>().apply {
                SyncMediaReaderViewSynchronizationMethod.values().forEach { put(it.value, it) }
            }
        }

        public fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod {
            // Each value equals its constant's name, so the lookup gives what valueOf would, but
            // unknown text surfaces as IOException instead of IllegalArgumentException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '$node'")
        }
    }
}
