/*
 * Converts a font set of defaults, font faces and selectors between this data class and JSON.
 * serialize writes three fields into an object opened by the caller, and wraps each nested value
 * in start/end object calls because the nested serializers write fields only. parse mirrors that
 * layout. defaults and fontFaces are required and raise IOException when they are absent or not
 * objects. A missing selectors key becomes an empty list, matching the constructor default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontSet(
    val defaults: PublicationStyleFontDefaults,
    val fontFaces: List<PublicationStyleFontFace>,
    val selectors: List<PublicationStyleFontSelector> = listOf()
) { 
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaults")
        // The nested writer emits only fields, so the braces around it are written here; leaving
        // them out would put bare fields inside this object.
        generator.writeStartObject()
        defaults.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("fontFaces")
        generator.writeStartArray()
        for (value in fontFaces) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // selectors is written even when empty, as [], so a round trip through parse gives back
        // the same empty list.
        generator.writeFieldName("selectors")
        generator.writeStartArray()
        for (value in selectors) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontSet {
            var defaultsVal: PublicationStyleFontDefaults? = null
            var fontFacesVal: List<PublicationStyleFontFace>? = null
            var selectorsVal: List<PublicationStyleFontSelector>? = null

            defaultsVal = run {
                // Only this check separates a missing key from a present one; a JSON null is
                // present but is not an ObjectNode, so it fails in the else branch.
                val objNode = node.get("defaults") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'defaults'")
                if (objNode is ObjectNode) {
                        PublicationStyleFontDefaults.parse(objNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontDefaults. Actual: $objNode")
                }
            }

            fontFacesVal = run {
                val arr = node.get("fontFaces") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFaces'")
                // Elements are parsed in order, and the first element that is not an object aborts
                // the whole parse. An empty array yields an empty list.
                arr.asSequence().map {
                it as? ObjectNode
                    ?: throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontFace. Actual: $it")
                    PublicationStyleFontFace.parse(it)
                }
                .toList()
            }

            // Unlike fontFaces, a missing selectors key falls back to an empty list instead of
            // throwing.
            selectorsVal = node.get("selectors")?.let { arr ->
                arr.asSequence().map {
                it as? ObjectNode
                    ?: throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSelector. Actual: $it")
                    PublicationStyleFontSelector.parse(it)
                }
                .toList()
            } ?: listOf()

            return PublicationStyleFontSet(
                defaults = defaultsVal,
                fontFaces = fontFacesVal,
                selectors = selectorsVal
            )
        }
    }
}
