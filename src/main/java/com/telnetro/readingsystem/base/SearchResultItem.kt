/*
 * Converts one search hit to and from JSON: its locator, the matched text, the text before and
 * after it, and an index into the spine. serialize writes the five fields in a fixed order into an
 * object the caller has already opened. parse reads them back from a Jackson ObjectNode and throws
 * IOException on any missing key, so both sides must use the same five field names.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SearchResultItem(
    val locator: SimpleLocatorData,
    val matchingText: String,
    val readerDocumentIndexInSpine: Int,
    val textAfter: String,
    val textBefore: String
) {
    /**
     * Writes only field/value pairs and no enclosing braces, so the caller must call
     * writeStartObject before this and writeEndObject after it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("locator")
        run {
            // The locator's own serialize is wrapped in start/end calls here, so its fields land
            // inside a nested object under the "locator" key.
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("matchingText")
        generator.writeString(matchingText)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)
        generator.writeFieldName("textAfter")
        generator.writeString(textAfter)
        generator.writeFieldName("textBefore")
        generator.writeString(textBefore)
    }
    
    companion object {
        fun parse(node: ObjectNode): SearchResultItem {
            val locatorRaw = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'locator'")
            val locator: SimpleLocatorData
            // A locator that is present but is JSON null, a string or an array fails here with
            // IOException; only an object is accepted.
            if (locatorRaw is ObjectNode) {
                locator = SimpleLocatorData.parse(locatorRaw)
            } else {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorRaw)
            }
            
            val matchingTextRaw = node.get("matchingText") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'matchingText'")
            val matchingText = matchingTextRaw.asText()
            
            val readerDocumentIndexInSpineRaw = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'readerDocumentIndexInSpine'")
            // Jackson's asInt coerces rather than checks: the text "12" gives 12, and text that is
            // not a number gives 0 instead of throwing.
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineRaw.asInt()
            
            val textAfterRaw = node.get("textAfter") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textAfter'")
            val textAfter = textAfterRaw.asText()
            
            val textBeforeRaw = node.get("textBefore") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textBefore'")
            val textBefore = textBeforeRaw.asText()
            
            return SearchResultItem(locator = locator, matchingText = matchingText, readerDocumentIndexInSpine = readerDocumentIndexInSpine, textAfter = textAfter, textBefore = textBefore)
        }
    }
}
