package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException
import java.util.HashMap

/**
 * The action that initiated the sync media synchronization
 */
enum class SyncMediaSyncEventTrigger(val value: String) {
    /**
     * User scrolled the reader view
     */
    READER_VIEW_SCROLL("READER_VIEW_SCROLL"),
    /**
     * Reader view has navigated to another position
     */
    READER_VIEW_NAVIGATION("READER_VIEW_NAVIGATION"),
    /**
     * Sync media playback has seeked to another position
     */
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK"),
    /**
     * Sync media playback has progressed
     */
    SYNC_MEDIA_PLAYBACK("SYNC_MEDIA_PLAYBACK");

    /**
     * Writes only the string value, with no field name; the caller must already have written the
     * field name.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Maps the wire string to its constant, built lazily on first parse and reused afterwards.
         */
        private val valueMapper: Map<String, SyncMediaSyncEventTrigger> by lazy {
            values().associateByTo(HashMap<String, SyncMediaSyncEventTrigger>()) { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode) : SyncMediaSyncEventTrigger {
            // Matching is exact and case-sensitive; any unlisted trigger string raises IOException
            // rather than mapping to a default.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSyncEventTrigger: '$node'")
        }
    }
}
