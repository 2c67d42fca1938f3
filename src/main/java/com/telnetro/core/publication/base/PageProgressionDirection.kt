/*
 * Converts a page progression direction between JSON text and enum constants; parse resolves a
 * node's text through a lazily built table keyed by value, and serialize writes that value back as
 * a JSON string.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageProgressionDirection(val value: String) {
    LTR("LTR"), RTL("RTL"), AUTO("AUTO");

    companion object {
        private val valueMapper by lazy {
            val map = HashMap<String, PageProgressionDirection>()
            PageProgressionDirection.values().forEach { it -> map[it.value] = it }
            map
        }

        @Throws(IOException::class)
        fun parse(jsonNode: JsonNode): PageProgressionDirection {
            // Matching is exact; "rtl" or any unknown text throws IOException.
            valueMapper[jsonNode.asText()]?.let { return it }
            throw IOException("JsonParser: Unexpected enum value for PageProgressionDirection: '${jsonNode}'")
        }
    }

    @Throws(IOException::class)
    fun serialize(gen: JsonGenerator) {
        gen.writeString(value)
    }
}
