/*
 * Lists the sync-media formats and maps each to and from its JSON string, which here equals the
 * constant's name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaFormat(val value: String) {
    CONTENT_BLOCK_TTS("CONTENT_BLOCK_TTS"),
    EPUB_MEDIA_OVERLAY("EPUB_MEDIA_OVERLAY"),
    WP_AUDIOBOOK("WP_AUDIOBOOK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
    /**
     * Built once on first use, keyed by value; parse looks up asText, so a numeric node such as 5
     * is looked up as "5" and throws IOException.
     */
    private val valueMapper: HashMap<String, SyncMediaFormat> by lazy {
        HashMap<String, SyncMediaFormat>().apply {
            SyncMediaFormat.values().forEach {
                this[it.value] = it
            }
        }
    }

        fun parse(node: JsonNode): SyncMediaFormat {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '${node}'")
        }
    }
}
