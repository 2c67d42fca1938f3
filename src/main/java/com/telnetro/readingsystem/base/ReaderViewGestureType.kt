/*
 * Maps the gesture kinds to their JSON string form and back. serialize writes the value string,
 * and parse looks the node's text up in a table keyed by each constant's value, which is built
 * lazily on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderViewGestureType(val value: String) {
    PAN_ZOOM("PAN_ZOOM"),
    SWIPE_NAVIGATION("SWIPE_NAVIGATION");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderViewGestureType {
            // The lookup is exact and case-sensitive: "PAN_ZOOM" resolves, while "pan_zoom"
            // throws.
            val valueOrNull = valueMapper[node.asText()]
            if (valueOrNull === null) {
                throw IOException("JsonParser: Unexpected enum value for ReaderViewGestureType: '" + node + "'")
            }
            return valueOrNull
        }
        private val valueMapper by lazy {
            val map = HashMap<String, ReaderViewGestureType>()
            values().forEach { map[it.value] = it }
            map
        }
    }
}
