/*
 * Lists the comparison kinds a numeric condition may use, each written to JSON as its own string.
 * parse maps a text node back to a constant through a lookup table that is built on first use.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * A comparator which is used as a part of a [CustomCssValuePenalizerNumericCondition]
 */
enum class CustomCssValuePenalizerNumericConditionComparator(val value: String) {
    GREATER_THAN("GREATER_THAN"),

    LESS_THAN("LESS_THAN"),

    EQUAL("EQUAL");

    /**
     * @suppress
     */
    fun serialize(generator: JsonGenerator) = generator.writeString(value)

    companion object {
        /**
         * @suppress
         */
        private val valueMapper by lazy {
            HashMap<String, CustomCssValuePenalizerNumericConditionComparator>().apply {
                values().forEach {
                    put(it.value, it)
                }
            }
        }

        /**
         * @suppress
         */
        fun parse(node: JsonNode): CustomCssValuePenalizerNumericConditionComparator {
            // Matching is exact and case-sensitive: "less_than", or a number node such as 5 (read
            // as "5"), finds no entry and throws with the node quoted.
            val value = valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for CustomCssValuePenalizerNumericConditionComparator: '$node'")
            return value
        }
    }
}
