/*
 * Converts a source URL plus a list of selector strings to and from JSON fields with Jackson.
 * serialize writes only the two fields, so the caller must already have opened the enclosing
 * object and must close it afterwards; parse reads the same names back from an ObjectNode and
 * throws if either field is missing.
 */
package com.telnetro.core.locator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SimpleLocatorData(
    public val sourceUrl: String,
    public val selectors: List<String>,
) {

    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("sourceUrl")
        generator.writeString(sourceUrl)
        generator.writeFieldName("selectors")

        generator.writeStartArray();
        for (selectorsValue in selectors) {
             generator.writeString(selectorsValue)
        }
        generator.writeEndArray();
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SimpleLocatorData {
            val nodeSourceUrl = node["sourceUrl"] ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'sourceUrl'")
            val parsedSourceUrl = nodeSourceUrl.asText()

            val nodeSelectors = node["selectors"] ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'selectors'")
            // Each element is read as text, and an empty array yields an empty list.
            val parsedSelectors = nodeSelectors.map { value -> value.asText() }

            return SimpleLocatorData(sourceUrl = parsedSourceUrl, selectors = parsedSelectors,)
        }
    }
}
