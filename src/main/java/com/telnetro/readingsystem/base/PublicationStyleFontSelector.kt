/*
 * Converts a font family and CSS-style selector pair to and from JSON with Jackson. serialize
 * writes the two string fields into an object the caller has already opened. parse reads both
 * fields back and fails with IOException when either key is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontSelector(
    val family: String,
    val selector: String
) { 
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("family")
        generator.writeString(family)
        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontSelector {
            var familyVal: String? = null
            var selectorVal: String? = null

            // asText accepts any node that is present, so a numeric family comes back as its text
            // form; only a missing key raises the error.
            familyVal = node.get("family")?.asText() ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'family'")
            selectorVal = node.get("selector")?.asText() ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'selector'")

            return PublicationStyleFontSelector(
                family = familyVal,
                selector = selectorVal
            )
        }
    }
}
