/*
 * Lists the framework components an event target can belong to and maps each one to and from its
 * JSON string form.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

public enum class EngineEventTargetFrameworkComponent (val value: String){
    APP_WINDOW("APP_WINDOW"),
    READER_DOCUMENT("READER_DOCUMENT"),
    READER_VIEW("READER_VIEW"),
    READER_VIEW_ANNOTATION("READER_VIEW_ANNOTATION")
    ;

    /**
     * Writes only the bare string value, so the caller must write the field name first, as
     * EngineEventTargetData.serialize does.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        /**
         * Built once, on the first parse, as a map from each wire string to its constant; the
         * values are distinct, so no entry overwrites another.
         */
        private val valueMapper: HashMap<String, EngineEventTargetFrameworkComponent> by lazy {
            val map = HashMap<String, EngineEventTargetFrameworkComponent>()
            EngineEventTargetFrameworkComponent.values().forEach {
                map.set(it.value, it)
            }
            return@lazy map
        }

        /**
         * The lookup is exact and case-sensitive: "APP_WINDOW" matches, but "app_window" throws
         * IOException.
         */
        public fun parse(node: JsonNode): EngineEventTargetFrameworkComponent {
            val value = valueMapper.get(node.asText())
            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for EngineEventTargetFrameworkComponent: '${node}'")
            }
            return value
        }
    }
}
