/*
 * Describes a resource reached by a required URL, with an optional path relative to a base URL and
 * the same optional range, media type and size fields as the local resource metadata. It maps the
 * resource to and from JSON with Jackson. parse throws only when "url" is absent. serialize writes
 * url every time and each other field only when it is non-null, inside an object the caller opens
 * and closes.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WebResourceMetadata(
    val acceptsRanges: Boolean? = null,
    val mediaType: String? = null,
    val pathRelativeToBaseUrl: String? = null,
    val size: Long? = null,
    val url: String
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebResourceMetadata {
            // As in the local variant, an explicit JSON null for these three keys reads as a value
            // rather than null; only size skips nulls.
            val acceptsRanges = node["acceptsRanges"]?.asBoolean()
            val mediaType = node["mediaType"]?.asText()
            val pathRelativeToBaseUrl = node["pathRelativeToBaseUrl"]?.asText()
            val size = node["size"]?.takeUnless { it.isNull }?.asLong()
            val url = node["url"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing WebResourceMetadata: 'url'")
            return WebResourceMetadata(
                acceptsRanges = acceptsRanges,
                mediaType = mediaType,
                pathRelativeToBaseUrl = pathRelativeToBaseUrl,
                size = size,
                url = url
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (acceptsRanges != null) {
            generator.writeFieldName("acceptsRanges")
            generator.writeBoolean(acceptsRanges)
        }

        if (mediaType != null) {
            generator.writeFieldName("mediaType")
            generator.writeString(mediaType)
        }

        if (pathRelativeToBaseUrl != null) {
            generator.writeFieldName("pathRelativeToBaseUrl")
            generator.writeString(pathRelativeToBaseUrl)
        }

        if (size != null) {
            generator.writeFieldName("size")
            generator.writeNumber(size)
        }

        // Written last, so the output fields follow the constructor's order.
        generator.writeFieldName("url")
        generator.writeString(url)
    }
}
