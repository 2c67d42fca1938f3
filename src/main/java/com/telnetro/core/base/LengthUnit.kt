/*
 * Lists length units whose JSON form is a string, writing that string on output and resolving it
 * back through a lookup map on input.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class LengthUnit(val value: String) {
     CSS_PIXELS("CSS_PIXELS"),
     PERCENT("PERCENT"),
     DEVICE_PIXELS("DEVICE_PIXELS");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): LengthUnit {
            // Any node is read as text, so a number fails the lookup and throws, and the message
            // quotes the whole node.
            return valueMapper[node.asText()] as? LengthUnit ?: throw IOException("JsonParser: Unexpected enum value for LengthUnit: '$node'")
        }

        /**
         * Built once on first use, keyed by each constant's string.
         */
        private val valueMapper by lazy {
            val valueMap = HashMap<String, LengthUnit>()
            for (value in LengthUnit.values()) {
                valueMap[value.value] = value
            }
            valueMap
        }
    }
}
