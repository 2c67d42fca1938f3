/*
 * Converts the two text directions to and from their JSON string form. serialize writes the
 * constant's value string. parse looks the node's text up in a table keyed by those same strings,
 * so every value that serialize writes parses back to the same constant.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

public enum class TextDirection(public val value: String) {
    LTR("LTR"),
    RTL("RTL");

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: JsonNode): TextDirection {
            val valueFromString = TextDirection.valueMapper[node.asText()]
            return valueFromString ?: throw IOException(
                "JsonParser: Unexpected enum value for TextDirection: '" +
                        node + "'"
            )
        }

        /**
         * The table is built on the first parse. Lookup is exact and case-sensitive, so a node
         * with text 'ltr' finds no entry and parse throws IOException.
         */
        private val valueMapper: HashMap<String, TextDirection> by lazy {
            val mapper = HashMap<String, TextDirection>()
            for (enumType in TextDirection.values()) {
                mapper[enumType.value] = enumType
            }
            mapper
        }
    }

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
}
