/*
 * Holds the CSS class names used for media overlay highlighting and converts them to and from JSON
 * inside an object the caller opens. The ancestor class is optional and is written as an explicit
 * JSON null when unset. The two fallback classes always carry a value, and parse uses the same
 * defaults as the constructor.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubMediaOverlayOptions(
    val activeElementAncestorClass: String? = null,
    val fallbackActiveElementClass: String = "-epub-media-overlay-active",
    val fallbackPlaybackActiveClass: String = "-epub-media-overlay-playing",
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writing null rather than skipping the field keeps the key present in the output, and
        // parse turns that null back into a Kotlin null.
        if (activeElementAncestorClass != null) {
            generator.writeFieldName("activeElementAncestorClass")
            generator.writeString(activeElementAncestorClass)
        } else {
            generator.writeNullField("activeElementAncestorClass")
        }
        generator.writeFieldName("fallbackActiveElementClass")
        generator.writeString(fallbackActiveElementClass)

        generator.writeFieldName("fallbackPlaybackActiveClass")
        generator.writeString(fallbackPlaybackActiveClass)
    }

    companion object {
        fun parse(node: ObjectNode): EpubMediaOverlayOptions {
            // The ancestor class is filtered with takeUnless on isNull because asText on a JSON
            // null node yields the text "null", not a Kotlin null.
            return EpubMediaOverlayOptions(
                activeElementAncestorClass = node["activeElementAncestorClass"]?.takeUnless { it.isNull }?.asText(),
                fallbackActiveElementClass = node["fallbackActiveElementClass"]?.asText() ?: "-epub-media-overlay-active",
                fallbackPlaybackActiveClass = node["fallbackPlaybackActiveClass"]?.asText() ?: "-epub-media-overlay-playing",
            )
        }
    }
}
