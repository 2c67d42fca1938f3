/*
 * Holds one attribute (local name, optional namespace URI and prefix, and value) and maps it to
 * and from JSON fields with Jackson. serialize writes the four fields into an object the caller
 * has opened, and parse reads them back from an ObjectNode. parse requires all four keys, so
 * serialize writes namespaceURI and prefix as explicit JSON nulls when they are absent, letting
 * its output parse back.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class AttributeData(val localName: String, val namespaceURI: String?, val prefix: String?, val value: String) {

    /**
     * Emits only field names and values; the caller must start and end the enclosing object.
     */
    fun serialize(generator: JsonGenerator) {
        // localName
        generator.writeFieldName("localName")
        generator.writeString(this.localName)

        // namespaceURI
        if (this.namespaceURI != null) {
            generator.writeFieldName("namespaceURI")
            generator.writeString(this.namespaceURI)
        } else {
            generator.writeNullField("namespaceURI")
        }

        // prefix
        if (this.prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(this.prefix)
        } else {
            generator.writeNullField("prefix")
        }

        // value
        generator.writeFieldName("value")
        generator.writeString(this.value)
    }

    companion object {

        fun parse(node: ObjectNode): AttributeData {
            val localNameNode = node.get("localName") ?: throw IOException(
                "JsonParser: Property missing when parsing AttributeData: 'localName'"
            )
            // asText also accepts non-text nodes, e.g. a number 5 reads as "5".
            val localName = localNameNode.asText()

            val namespaceURINode = node.get("namespaceURI") ?: throw IOException(
                "JsonParser: Property missing when parsing AttributeData: 'namespaceURI'"
            )
            val namespaceURI = let {
                // JSON null maps to Kotlin null; calling asText on it would give the string
                // "null".
                if (namespaceURINode.isNull == true) {
                    null
                } else {
                    namespaceURINode.asText()
                }
            }

            val prefixNode = node.get("prefix") ?: throw IOException(
                "JsonParser: Property missing when parsing AttributeData: 'prefix'"
            )
            val prefix = let {
                if (prefixNode.isNull == true) {
                    null
                } else {
                    prefixNode.asText()
                }
            }

            val valueNode = node.get("value") ?: throw IOException(
                "JsonParser: Property missing when parsing AttributeData: 'value'"
            )
            val value = valueNode.asText()

            return AttributeData(localName = localName, namespaceURI = namespaceURI, prefix = prefix, value = value)
        }
    }

}
