/*
 * Maps the two layout names to enum constants and back for Jackson: parse looks up a node's text
 * in a lazily built table, and serialize writes the constant's string.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentDocumentLayout(val value: String) {
    REFLOWABLE("REFLOWABLE"), PRE_PAGINATED("PRE_PAGINATED");

    companion object {
        private val valueMapper by lazy {
            val map = HashMap<String, ContentDocumentLayout>()
            ContentDocumentLayout.values().forEach { it -> map[it.value] = it }
            map
        }

        @Throws(IOException::class)
        fun parse(jsonNode: JsonNode): ContentDocumentLayout {
            // Lookup is exact and case-sensitive, so "reflowable" throws IOException.
            valueMapper[jsonNode.asText()]?.let { return it }
            throw IOException("JsonParser: Unexpected enum value for ContentDocumentLayout: '${jsonNode}'")
        }
    }

    @Throws(IOException::class)
    fun serialize(gen: JsonGenerator) {
        gen.writeString(value)
    }
}
