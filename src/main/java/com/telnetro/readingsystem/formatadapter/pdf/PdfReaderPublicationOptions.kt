/*
 * Carries the PDF reader's publication settings and converts them to and from Jackson JSON.
 * serialize writes every field into an object the caller has already opened. It nests the
 * clipboard options in their own object and leaves out defaultLocatorUrl when it is null. parse
 * reads the same fields back and uses the constructor's defaults for absent ones.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The defaults here are repeated as literal fallbacks in parse, so changing one without the other
 * makes an empty JSON object parse differently from a default-constructed instance.
 */
public data class PdfReaderPublicationOptions(
    public val highResScaleThreshold: Double = 1.1,
    public val includeContentLocationInPointerMoveEvents: Boolean = false,
    public val maxCanvasPixels: Int = 8388608,
    public val additionalLocatorUrls: List<String> = emptyList(),
    public val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
    public val defaultLocatorUrl: String? = null,
    public val preventDefaultContextMenu: Boolean = false,
    public val preventDragAndDropActions: Boolean = true,
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("highResScaleThreshold")
        generator.writeNumber(highResScaleThreshold)

        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(includeContentLocationInPointerMoveEvents)

        generator.writeFieldName("maxCanvasPixels")
        generator.writeNumber(maxCanvasPixels)

        generator.writeFieldName("additionalLocatorUrls")

        generator.writeStartArray()

        for (entry in additionalLocatorUrls) {
            generator.writeString(entry)
        }

        generator.writeEndArray()

        generator.writeFieldName("clipboardOptions")
        generator.writeStartObject()
        clipboardOptions.serialize(generator)
        generator.writeEndObject()

        // Leaving the field out keeps a round trip intact, because parse turns an absent field
        // back into null.
        if (defaultLocatorUrl !== null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(defaultLocatorUrl)
        }

        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(preventDefaultContextMenu)

        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(preventDragAndDropActions)
    }

    public companion object {
        public fun parse(node: ObjectNode): PdfReaderPublicationOptions {
            // Fallbacks apply only when a field is absent. A present value is converted by
            // Jackson's asDouble, asBoolean or asInt rather than rejected, so a non-numeric
            // highResScaleThreshold becomes 0.0.
            val highResScaleThreshold = node["highResScaleThreshold"]?.asDouble() ?: 1.1
            val includeContentLocationInPointerMoveEvents = node["includeContentLocationInPointerMoveEvents"]?.asBoolean() ?: false
            val maxCanvasPixels = node["maxCanvasPixels"]?.asInt() ?: 8388608

            // Each element is read as text, and a missing field gives an empty list.
            val additionalLocatorUrls = node["additionalLocatorUrls"]?.map { it.asText() } ?: emptyList()

            // Absent clipboard options fall back to their defaults, an object is parsed, and any
            // other node type aborts with IOException.
            val clipboardOptions = when (val options = node["clipboardOptions"]) {
                null -> ReaderPublicationClipboardOptions()
                is ObjectNode -> ReaderPublicationClipboardOptions.parse(options)
                else -> throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $options")
            }

            val defaultLocatorUrl = node["defaultLocatorUrl"]?.asText()

            val preventDefaultContextMenu = node["preventDefaultContextMenu"]?.asBoolean() ?: false
            val preventDragAndDropActions = node["preventDragAndDropActions"]?.asBoolean() ?: true

            return PdfReaderPublicationOptions(
                highResScaleThreshold = highResScaleThreshold,
                includeContentLocationInPointerMoveEvents = includeContentLocationInPointerMoveEvents,
                maxCanvasPixels = maxCanvasPixels,
                additionalLocatorUrls = additionalLocatorUrls,
                clipboardOptions = clipboardOptions,
                defaultLocatorUrl = defaultLocatorUrl,
                preventDefaultContextMenu = preventDefaultContextMenu,
                preventDragAndDropActions = preventDragAndDropActions,
            )
        }
    }
}
