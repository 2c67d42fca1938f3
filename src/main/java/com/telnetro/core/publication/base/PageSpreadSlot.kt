/*
 * Reads and writes page spread slots as JSON strings: the first parse call fills a
 * value-to-constant table, later calls reuse it, and serialize writes the constant's value.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageSpreadSlot(val value: String) {
    LEFT("LEFT"), RIGHT("RIGHT"), CENTER("CENTER"), AUTO("AUTO");

    companion object {
        private val valueMapper by lazy {
            val map = HashMap<String, PageSpreadSlot>()
            PageSpreadSlot.values().forEach { it -> map[it.value] = it }
            map
        }

        @Throws(IOException::class)
        fun parse(jsonNode: JsonNode): PageSpreadSlot {
            // Text such as "Left" matches no key, so parse throws IOException naming the node.
            valueMapper[jsonNode.asText()]?.let { return it }
            throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '${jsonNode}'")
        }
    }

    @Throws(IOException::class)
    fun serialize(gen: JsonGenerator) {
        gen.writeString(value)
    }
}
