/*
 * Names the four wildcard media type families and converts them to and from JSON text in the same
 * way as the exact media type enum: a lazily built string-to-constant map serves parse, and
 * serialize writes the stored string.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaTypeCategory(val value: String) {
    FONT("font/*"),
    IMAGE("image/*"),
    VIDEO("video/*"),
    AUDIO("audio/*");

    companion object {
        private val valueMapper: HashMap<String, MediaTypeCategory> by lazy {
            val valueMap = hashMapOf<String, MediaTypeCategory>()
            
            for (item in values()) {
                valueMap[item.value] = item
            }

            valueMap
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): MediaTypeCategory {
            // Only the wildcard strings match, so an exact type such as "image/png" throws here.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for MediaTypeCategory: '${node}'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
