/*
 * Lists the X and Y axes, written to JSON as their string values. They are read back by exact,
 * case-sensitive match through a lookup table built on first use, and any other value throws
 * IOException.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class Axis(val value: String) {

    X("X"),

    Y("Y");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {

        private val valueMapper by lazy {
            HashMap<String, Axis>().apply {
                Axis.values().forEach {
                    put(it.value, it)
                }
            }
        }

        fun parse(node: JsonNode): Axis {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for Axis: '$node'")
        }
    }

}
