/*
 * Maps each bridge channel to the exact string used on the wire. Text nodes are parsed back
 * through a lookup table, and serializing writes the string form.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NativeBridgeChannelId(val value: String) {
    ANNOTATION_LAYER("ANNOTATION_LAYER"),
    CONSOLE("CONSOLE"),
    CONTENT_POSITION_TIMELINE("CONTENT_POSITION_TIMELINE"),
    RANDOM_ACCESS_DATA_SOURCE("RANDOM_ACCESS_DATA_SOURCE"),
    READER_DOCUMENT_SEARCH("READER_DOCUMENT_SEARCH"),
    READER_PUBLICATION("READER_PUBLICATION"),
    READING_SYSTEM_ENGINE("READING_SYSTEM_ENGINE"),
    RESOURCE_PROVIDER("RESOURCE_PROVIDER"),
    SYNC_MEDIA_TIMELINE("SYNC_MEDIA_TIMELINE"),
    TTS("TTS"),
    VIEW("VIEW");

    companion object {
        /**
         * Built once on first use. The keys are the wire strings, so a lookup is a hash hit
         * instead of a scan over values().
         */
        private val valueMapper: HashMap<String, NativeBridgeChannelId> by lazy {
            val map = HashMap<String, NativeBridgeChannelId>()
            for (enumValue in values()) {
                map.put(enumValue.value, enumValue)
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeBridgeChannelId {
            // asText() turns any node into a string, so a number node is matched by its text form.
            // Any string not in the table, such as "console" in lower case, raises IOException
            // instead of returning null.
            val enumValue = valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for NativeBridgeChannelId: '$node'")
            return enumValue
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes a bare string value only, so the caller must already have written a field name or
        // be inside an array.
        generator.writeString(this.value)
    }
}
