/*
 * Maps each kind of visible content to an integer code used in JSON. parse looks up the code in a
 * map built lazily from all constants on first use, and serialize writes the code back as a
 * number.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Enum describing the type of visible content
 */
enum class VisibleContentRectType(val value: Int) {
    LINE_BOX(1),

    ELEMENT(2);

    companion object {
        private val valueMapper: Map<Int, VisibleContentRectType> by lazy {
            val initialMap: MutableMap<Int, VisibleContentRectType> = HashMap()

            values().forEach {
                initialMap[it.value] = it
            }

            initialMap
        }

        fun parse(node: JsonNode): VisibleContentRectType {
            // For example, 2 gives ELEMENT; any code without a constant, such as 3, throws an
            // IOException.
            return valueMapper[node.asInt()] ?: throw IOException("JsonParser: Unexpected enum value for VisibleContentRectType: '$node'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeNumber(value)
    }
}
