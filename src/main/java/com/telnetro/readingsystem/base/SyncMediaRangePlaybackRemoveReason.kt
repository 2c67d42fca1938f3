/*
 * Lists the reasons a sync-media playback range can be removed, each tied to the string used for
 * it in JSON. serialize writes that string, and parse maps text back to a constant through a
 * lookup table, throwing IOException for any text not listed.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaRangePlaybackRemoveReason(public val value: String) {
    SEEK("SEEK"),
    RANGE_REPLACED("RANGE_REPLACED"),
    READER_VIEW_SYNC("READER_VIEW_SYNC"),
    APP_GENERATED("APP_GENERATED"),
    END_REACHED("END_REACHED");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        /**
         * Built once, on the first parse; keys are the exact value strings, so lookup is
         * case-sensitive: "SEEK" matches but "seek" throws.
         */
        private val valueMapper: Map<String, SyncMediaRangePlaybackRemoveReason> by lazy {
            HashMap<String, SyncMediaRangePlaybackRemoveReason>().apply {
                SyncMediaRangePlaybackRemoveReason.values().forEach { put(it.value, it) }
            }
        }

        public fun parse(node: JsonNode): SyncMediaRangePlaybackRemoveReason {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangePlaybackRemoveReason: '$node'")
        }
    }
}
