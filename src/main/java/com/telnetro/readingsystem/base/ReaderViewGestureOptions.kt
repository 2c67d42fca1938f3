/*
 * Groups the pan/zoom and swipe-navigation gesture settings and converts them to and from JSON.
 * Both members are set after construction or parsing, since each one falls back to its own default
 * instance. serialize writes each member as a nested object whose body is filled by that member's
 * own serialize. parse hands each nested ObjectNode to the member's parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewGestureOptions(
    val panZoom: ReaderViewPanZoomGestureOptions = ReaderViewPanZoomGestureOptions(),
    val swipeNavigation: ReaderViewSwipeNavigationGestureOptions = ReaderViewSwipeNavigationGestureOptions(),
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {

        // Both keys are always written here, unlike the optional fields of the other options
        // classes. This method writes only fields, so the caller must have opened the enclosing
        // object.
        generator.writeFieldName("panZoom")
        generator.writeStartObject()
        panZoom.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("swipeNavigation")
        generator.writeStartObject()
        swipeNavigation.serialize(generator)
        generator.writeEndObject()
    }
    companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ReaderViewGestureOptions {
                    val panZoomNode = node.get("panZoom")
                    // An absent key gives the default settings, but a value that is present and is
                    // not an object throws.
                    val panZoom = if (panZoomNode != null) (
                            if (panZoomNode is ObjectNode) {
    ReaderViewPanZoomGestureOptions.parse(panZoomNode)
}
else {
                                throw IOException("JsonParser: Expected an object when parsing ReaderViewPanZoomGestureOptions. Actual: " + panZoomNode)
                            }
                    ) else ReaderViewPanZoomGestureOptions()
                    val swipeNavigationNode = node.get("swipeNavigation")
                    val swipeNavigation = if (swipeNavigationNode != null) (
                            if (swipeNavigationNode is ObjectNode) {
    ReaderViewSwipeNavigationGestureOptions.parse(swipeNavigationNode)
}
else {
                                throw IOException("JsonParser: Expected an object when parsing ReaderViewSwipeNavigationGestureOptions. Actual: " + swipeNavigationNode)
                            }
                    ) else ReaderViewSwipeNavigationGestureOptions()
                return ReaderViewGestureOptions(
                        panZoom = panZoom,
                        swipeNavigation = swipeNavigation,
   )

            }

    }
}
