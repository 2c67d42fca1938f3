/*
 * Converts a description of one visible page to and from Jackson JSON. serialize writes the six
 * fields into an object the caller has opened, and wraps the rect and both locators in their own
 * start/end object pairs. parse reads each field by name from an ObjectNode and throws an
 * IOException when any property is absent. The bounding rect may be a JSON null, the two indices
 * are plain numbers, and the page spread slot is written and read as whatever single value its own
 * type produces.
 */
package com.telnetro.readingsystem.base

import java.io.IOException

/**
 * Contains information about a visible page.
 */
data class VisiblePageData (
    /**
     * The bounding client rect describing the position and dimension of the page, or null.
     */
    val boundingClientRect: com.telnetro.core.base.Rect?,

    /**
     * The page index inside the current reflowed document.
     */
    val pageIndexInReflowedDocument: Int,

    /**
     * The page spread slot of this page.
     */
    val pageSpreadSlot: com.telnetro.core.publication.base.PageSpreadSlot,

    /**
     * Describes the start and end position of the page range.
     */
    val rangeLocator: com.telnetro.core.locator.SimpleLocatorData,

    /**
     * The index in the spine of the reader document this page belongs to.
     */
    val readerDocumentIndexInSpine: Int,

    /**
     * Describes the start position of the page.
     */
    val startLocator: com.telnetro.core.locator.SimpleLocatorData,
) {
    /**
     * Field names are written first, so the generator must already be inside an object. A page
     * with no rect, index 3 and spine index 1 starts with boundingClientRect: null and
     * pageIndexInReflowedDocument: 3, and later writes readerDocumentIndexInSpine: 1.
     */
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        generator.run {
            boundingClientRect?.also { boundingClientRect ->
                writeFieldName("boundingClientRect")
                writeStartObject()
                boundingClientRect.serialize(this)
                writeEndObject()
            } ?: writeNullField("boundingClientRect")
            writeFieldName("pageIndexInReflowedDocument")
            writeNumber(pageIndexInReflowedDocument)
            writeFieldName("pageSpreadSlot")
            // No start or end object is written around the slot, so PageSpreadSlot.serialize has
            // to emit a complete JSON value by itself.
            pageSpreadSlot.serialize(this)
            writeFieldName("rangeLocator")
            writeStartObject()
            rangeLocator.serialize(this)
            writeEndObject()
            writeFieldName("readerDocumentIndexInSpine")
            writeNumber(readerDocumentIndexInSpine)
            writeFieldName("startLocator")
            writeStartObject()
            startLocator.serialize(this)
            writeEndObject()
        }
    }

    companion object {
        fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): VisiblePageData {
            // A JSON null is allowed here; only an absent property is an error.
            val boundingClientRect = (node.get("boundingClientRect")
                    ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'boundingClientRect'")).let { node ->
                when (node) {
                    is com.fasterxml.jackson.databind.node.NullNode -> null
                    is com.fasterxml.jackson.databind.node.ObjectNode -> com.telnetro.core.base.Rect.parse(node)
                    else -> throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $node")
                }
            }
            // asInt converts whatever node is present, so a JSON null or non-numeric text yields 0
            // instead of the missing-property IOException. Only an absent key throws.
            val pageIndexInReflowedDocument = node.get("pageIndexInReflowedDocument")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageIndexInReflowedDocument'")
            // The node is passed on without a type check, matching the unwrapped value that
            // serialize writes for the slot.
            val pageSpreadSlot = node.get("pageSpreadSlot")?.let { node ->
                com.telnetro.core.publication.base.PageSpreadSlot.parse(node)
            } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageSpreadSlot'")
            val rangeLocator = node.get("rangeLocator")?.let { node ->
                when (node) {
                    is com.fasterxml.jackson.databind.node.ObjectNode -> com.telnetro.core.locator.SimpleLocatorData.parse(node)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                }
            } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'rangeLocator'")
            val readerDocumentIndexInSpine = node.get("readerDocumentIndexInSpine")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'readerDocumentIndexInSpine'")
            // Both locators must be JSON objects. The same SimpleLocatorData parse handles the
            // range and the start position, so the two differ only in the data they hold.
            val startLocator = node.get("startLocator")?.let { node ->
                when (node) {
                    is com.fasterxml.jackson.databind.node.ObjectNode -> com.telnetro.core.locator.SimpleLocatorData.parse(node)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                }
            } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'startLocator'")
            return VisiblePageData(
                    boundingClientRect = boundingClientRect,
                    pageIndexInReflowedDocument = pageIndexInReflowedDocument,
                    pageSpreadSlot = pageSpreadSlot,
                    rangeLocator = rangeLocator,
                    readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                    startLocator = startLocator,
            )
        }
    }
}
