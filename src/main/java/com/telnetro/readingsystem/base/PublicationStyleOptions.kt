/*
 * Holds reading style options and converts them to and from JSON: default font family, font set,
 * font size and line height scale factors, page margins, palette and text alignment. On parse
 * every key is optional, and absent keys fall back to the constructor defaults (SERIF, 1.0 or
 * null). serialize writes fields into an object the caller opens. Each nested object is bracketed
 * here because the nested serializers write only fields. Null fontSet, palette and textAlignment
 * are written as explicit JSON null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.RectMargins
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleOptions(
    val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SERIF,
    val fontSet: PublicationStyleFontSet? = null,
    val fontSizeScaleFactor: Double = 1.0,
    val lineHeightScaleFactor: Double = 1.0,
    val pageMargins: RectMargins? = null,
    val palette: PublicationStylePalette? = null,
    val textAlignment: PublicationStyleTextAlignmentOptions? = null
) { 
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultFontFamily")
        // This call comes straight after the field name, so the enum's serializer must emit
        // exactly one value.
        defaultFontFamily.serialize(generator)
        if (fontSet != null) {
            generator.writeFieldName("fontSet")
            generator.writeStartObject()
            fontSet.serialize(generator)
            generator.writeEndObject()
        } else {
            // An explicit null keeps the key present; parse maps a JSON null here back to a null
            // fontSet.
            generator.writeNullField("fontSet")
        }
        generator.writeFieldName("fontSizeScaleFactor")
        generator.writeNumber(fontSizeScaleFactor)
        generator.writeFieldName("lineHeightScaleFactor")
        generator.writeNumber(lineHeightScaleFactor)
        // A null pageMargins writes no key at all, which parse reads back as null through the
        // missing-key path.
        if (pageMargins != null) {
            generator.writeFieldName("pageMargins")
            generator.writeStartObject()
            pageMargins.serialize(generator)
            generator.writeEndObject()
        }
        if (palette != null) {
            generator.writeFieldName("palette")
            generator.writeStartObject()
            palette.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("palette")
        }
        if (textAlignment != null) {
            generator.writeFieldName("textAlignment")
            generator.writeStartObject()
            textAlignment.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("textAlignment")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleOptions {
            var defaultFontFamilyVal: PublicationStyleOptionsDefaultFontFamily? = null
            var fontSetVal: PublicationStyleFontSet? = null
            var fontSizeScaleFactorVal: Double? = null
            var lineHeightScaleFactorVal: Double? = null
            var pageMarginsVal: RectMargins? = null
            var paletteVal: PublicationStylePalette? = null
            var textAlignmentVal: PublicationStyleTextAlignmentOptions? = null

            // A missing key gives SERIF. A present key, even a JSON null, is passed to the enum's
            // own parse, which decides how to handle it.
            defaultFontFamilyVal = node.get("defaultFontFamily")?.let { value ->
                PublicationStyleOptionsDefaultFontFamily.parse(value)
            } ?: PublicationStyleOptionsDefaultFontFamily.SERIF
            // There are four outcomes: a missing key or a JSON null gives null, an object is
            // parsed into a font set, and any other node type throws.
            fontSetVal = node.get("fontSet")?.let { value ->
                if (value.isNull) {
                    null
                } else {
                    if (value is ObjectNode) {
                            PublicationStyleFontSet.parse(value)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: $value")
                    }
                }
            }
            // asDouble returns 0.0 for nodes it cannot convert, so only a missing key gets 1.0.
            // For example, "1.5" as a string yields 1.5, while "abc" or a JSON null yields 0.0.
            fontSizeScaleFactorVal = node.get("fontSizeScaleFactor")?.asDouble() ?: 1.0
            lineHeightScaleFactorVal = node.get("lineHeightScaleFactor")?.asDouble() ?: 1.0
            // This branch has no isNull check, so a JSON null for pageMargins is not an ObjectNode
            // and throws. palette and textAlignment instead map null to null.
            pageMarginsVal = node.get("pageMargins")?.let { value ->
                if (value is ObjectNode) {
                        RectMargins.parse(value)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing RectMargins. Actual: $value")
                }
            }
            paletteVal = node.get("palette")?.let { value ->
                if (value.isNull) {
                    null
                } else {
                    if (value is ObjectNode) {
                            PublicationStylePalette.parse(value)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: $value")
                    }
                }
            }
            textAlignmentVal = node.get("textAlignment")?.let { value ->
                if (value.isNull) {
                    null
                } else {
                    if (value is ObjectNode) {
                            PublicationStyleTextAlignmentOptions.parse(value)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStyleTextAlignmentOptions. Actual: $value")
                    }
                }
            }

            // defaultFontFamilyVal and both scale factors were resolved with elvis defaults above,
            // so they are non-null here and fit the non-nullable parameters.
            return PublicationStyleOptions(
                defaultFontFamily = defaultFontFamilyVal,
                fontSet = fontSetVal,
                fontSizeScaleFactor = fontSizeScaleFactorVal,
                lineHeightScaleFactor = lineHeightScaleFactorVal,
                pageMargins = pageMarginsVal,
                palette = paletteVal,
                textAlignment = textAlignmentVal
            )
        }
    }
}
