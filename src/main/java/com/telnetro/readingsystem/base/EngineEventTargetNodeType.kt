/*
 * Lists the numeric node type codes used in node data JSON and converts each one to and from its
 * integer form.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

public enum class EngineEventTargetNodeType (val value: Int){
    UNKNOWN(0),
    XML_ELEMENT(1),
    SYNC_MEDIA_XML_ELEMENT(101)
    ;

    /**
     * Writes the bare integer code with no field name, so the caller writes the name first.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeNumber(this.value)
    }

    public companion object {
        /**
         * Built lazily on first use, as a map from each integer code to its constant.
         */
        private val valueMapper: HashMap<Int, EngineEventTargetNodeType> by lazy {
            val map = HashMap<Int, EngineEventTargetNodeType>()
            EngineEventTargetNodeType.values().forEach {
                map.set(it.value, it)
            }
            return@lazy map
        }

        public fun parse(node: JsonNode): EngineEventTargetNodeType {
            // asInt converts before the lookup: the text "101" gives SYNC_MEDIA_XML_ELEMENT, while
            // a JSON null or non-numeric text gives 0 and so UNKNOWN rather than an error. Only an
            // integer with no constant, such as 5, throws.
            val value = valueMapper.get(node.asInt())
            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for EngineEventTargetNodeType: '${node}'")
            }
            return value
        }
    }
}
