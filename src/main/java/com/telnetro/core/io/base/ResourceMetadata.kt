/*
 * Describes a resource located by a required path, with optional range support, media type and
 * size, and maps it to and from JSON with Jackson. parse throws only when "path" is absent.
 * serialize writes the path every time and each optional field only when it is set, inside an
 * object the caller opens and closes.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ResourceMetadata(
    val acceptsRanges: Boolean? = null,
    val mediaType: String? = null,
    val path: String,
    val size: Long? = null
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ResourceMetadata {
            // A key present as JSON null still yields a value here (false from asBoolean, the text
            // "null" from asText), unlike size, which filters nulls out.
            val acceptsRanges = node["acceptsRanges"]?.asBoolean()
            // Kept as a raw string rather than the MediaType enum, so any text is accepted.
            val mediaType = node["mediaType"]?.asText()
            val path = node["path"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'path'")
            val size = node["size"]?.takeUnless { it.isNull }?.asLong()
            return ResourceMetadata(
                acceptsRanges = acceptsRanges,
                mediaType = mediaType,
                path = path,
                size = size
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

        generator.writeFieldName("path")
        generator.writeString(path)

        if (size != null) {
            generator.writeFieldName("size")
            generator.writeNumber(size)
        }
    }
}
