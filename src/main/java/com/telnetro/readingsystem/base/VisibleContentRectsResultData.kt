/*
 * Converts a result of visible content rects to and from Jackson JSON. serialize writes only the
 * fields into an object the caller has already opened, and wraps each nested value's own fields in
 * a start/end object pair. parse reads the fields back from an ObjectNode by name, so field order
 * does not matter to it. Both sides treat boundingClientRect as nullable but required, and treat
 * locator and rects as required.
 */
package com.telnetro.readingsystem.base

import java.io.IOException

/**
 * Holds the visible content rects together with their bounding rect and locator.
 */
data class VisibleContentRectsResultData (
    /**
     * The bounding client rect of the visible content, or null.
     */
    val boundingClientRect: com.telnetro.core.base.Rect?,

    /**
     * The locator that specifies the position and range that has been processed.
     */
    val locator: com.telnetro.core.locator.SimpleLocatorData,

    /**
     * A list of visible content rect objects covering the visible content.
     */
    val rects: List<VisibleContentRectData>,
) {
    /**
     * Must be called while the generator is inside an open object, because it begins with field
     * names. For a null bounding rect and two rects, it emits boundingClientRect: null, then the
     * locator object, then a rects array of two objects.
     */
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        generator.run {
            // also returns the non-null rect itself, so the elvis branch runs only when the rect
            // is null and never after the rect has been written.
            boundingClientRect?.also { boundingClientRect ->
                writeFieldName("boundingClientRect")
                writeStartObject()
                boundingClientRect.serialize(this)
                writeEndObject()
            } ?: writeNullField("boundingClientRect")
            writeFieldName("locator")
            writeStartObject()
            locator.serialize(this)
            writeEndObject()
            writeFieldName("rects")
            writeStartArray()
            rects.forEach { rects ->
                writeStartObject()
                rects.serialize(this)
                writeEndObject()
            }
            writeEndArray()
        }
    }

    companion object {
        fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): VisibleContentRectsResultData {
            // A JSON null is allowed here; only an absent property is an error.
            val boundingClientRect = (node.get("boundingClientRect")
                    ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'boundingClientRect'")).let { node ->
                when (node) {
                    is com.fasterxml.jackson.databind.node.NullNode -> null
                    is com.fasterxml.jackson.databind.node.ObjectNode -> com.telnetro.core.base.Rect.parse(node)
                    else -> throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $node")
                }
            }
            // Unlike the bounding rect, a null or non-object locator is rejected with an
            // IOException, because a NullNode fails the ObjectNode check.
            val locator = node.get("locator")?.let { node ->
                when (node) {
                    is com.fasterxml.jackson.databind.node.ObjectNode -> com.telnetro.core.locator.SimpleLocatorData.parse(node)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                }
            } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'locator'")
            val rects = node.get("rects")?.let { node ->
                val array = mutableListOf<VisibleContentRectData>()
                // Items are added in array order, and the first item that is not an object aborts
                // the whole parse with an IOException. An empty array gives an empty list.
                node.forEach { item ->
                    var result: VisibleContentRectData?
                    when (item) {
                        is com.fasterxml.jackson.databind.node.ObjectNode -> result = VisibleContentRectData.parse(item)
                        else -> throw IOException("JsonParser: Expected an object when parsing VisibleContentRectData. Actual: $item")
                    }
                    result.let(array::add)
                }
                array
            } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'rects'")
            return VisibleContentRectsResultData(
                    boundingClientRect = boundingClientRect,
                    locator = locator,
                    rects = rects,
            )
        }
    }
}
