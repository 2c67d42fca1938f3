/*
 * Names the kinds of event target object and converts each one to and from its JSON string form,
 * defaulting elsewhere to ENGINE_EVENT_TARGET.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

public enum class EngineEventTargetObjectType (val value: String){
    ENGINE_EVENT_TARGET("ENGINE_EVENT_TARGET"),
    SYNC_MEDIA_SEGMENT_TARGET("SYNC_MEDIA_SEGMENT_TARGET")
    ;

    /**
     * Writes only the string value, so the field name must already have been written by the
     * caller.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        /**
         * Built lazily on first use, as a map from each wire string to its constant; each value
         * equals its constant's name.
         */
        private val valueMapper: HashMap<String, EngineEventTargetObjectType> by lazy {
            val map = HashMap<String, EngineEventTargetObjectType>()
            EngineEventTargetObjectType.values().forEach {
                map.set(it.value, it)
            }
            return@lazy map
        }

        /**
         * The match is exact: an unknown or lowercase string, or a JSON null read as "null",
         * throws IOException.
         */
        public fun parse(node: JsonNode): EngineEventTargetObjectType {
            val value = valueMapper.get(node.asText())
            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for EngineEventTargetObjectType: '${node}'")
            }
            return value
        }
    }
}
