/*
 * Holds lists of allowed attribute and tag names and converts them to and from JSON. serialize
 * writes two array fields into an object the caller has already opened, and parse reads them back.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubElementWhitelistOptions(
    val attributeNames: List<String> = emptyList(),
    val tagNames: List<String> = emptyList(),
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes fields only, so the caller must open and close the enclosing object. Empty lists
        // still produce empty arrays.
        generator.writeFieldName("attributeNames")
        generator.writeStartArray()
        for (value in attributeNames) {
            generator.writeString(value)
        }
        generator.writeEndArray()
        generator.writeFieldName("tagNames")
        generator.writeStartArray()
        for (value in tagNames) {
            generator.writeString(value)
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubElementWhitelistOptions {
            // Absent fields default to empty lists. Each element is read with asText, so
            // non-string items become their text form.
            return EpubElementWhitelistOptions(
                attributeNames = node["attributeNames"]?.map { it.asText() } ?: emptyList(),
                tagNames = node["tagNames"]?.map { it.asText() } ?: emptyList(),
            )
        }
    }
}
