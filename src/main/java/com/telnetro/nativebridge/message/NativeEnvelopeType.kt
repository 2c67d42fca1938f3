/*
 * Lists the envelope kinds exchanged over the bridge and converts them to and from their wire
 * strings. It uses the same lookup-table scheme as the channel enum.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NativeEnvelopeType(val value: String) {
    BRIDGE_READY("BRIDGE_READY"),
    NOTIFICATION("NOTIFICATION"),
    REQUEST("REQUEST"),
    RESPONSE_SUCCESS("RESPONSE_SUCCESS"),
    RESPONSE_ERROR("RESPONSE_ERROR");

    companion object {
        /**
         * Lazily filled map from wire string to constant. A duplicate string would keep only the
         * last constant, but each value here is distinct.
         */
        private val valueMapper: HashMap<String, NativeEnvelopeType> by lazy {
            val map = HashMap<String, NativeEnvelopeType>()
            for (enumValue in values()) {
                map.put(enumValue.value, enumValue)
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeEnvelopeType {
            // Unknown text, such as a misspelled kind, throws IOException that includes the raw
            // node.
            val enumValue = valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for NativeEnvelopeType: '$node'")
            return enumValue
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
