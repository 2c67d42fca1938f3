package com.telnetro.readingsystem.engine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for text changes made before TTS, written to and read from JSON.
 */
public data class SyncMediaTtsTimelineContentTransformationOptions(
    /**
     *  Text to prepend to the alternative text for any image on the page.
     *
     *  Note that this doesn't prevent the image from being read from TTS, but only allows modifying the image alternative text.
     *  If the image does not have an alternative text it won't be read by TTS, even if a prefix is set using this option.
     *
     *  Example:
     *  Given the an image with the following image alternative text: "Golden Gate Bridge"
     *  And if the value of imageAltTextPrefix is: "Chart: ".
     *  Then the image alternative text used by TTS will be: "Chart: Golden Gate Bridge"
     */
    public val imageAltTextPrefix: String? = null,

    /**
     *  Replaces quotation marks inside of the text into normal quotation marks.
     *
     *  Default is `true`.
     */
    public val normalizeQuotationMarks: Boolean = true,

    ) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {

        // imageAltTextPrefix: String?
        if (imageAltTextPrefix != null) {
            generator.writeFieldName("imageAltTextPrefix")
            generator.writeString(imageAltTextPrefix)
        }
        // normalizeQuotationMarks: Boolean
        generator.writeFieldName("normalizeQuotationMarks")
        generator.writeBoolean(normalizeQuotationMarks)

    }

    public companion object {

        /**
         * A missing prefix gives null and a missing normalizeQuotationMarks gives true, as in the
         * constructor.
         */
        fun parse(node: ObjectNode): SyncMediaTtsTimelineContentTransformationOptions {
            // imageAltTextPrefix: String?
            val imageAltTextPrefixField = node.get("imageAltTextPrefix")
            val imageAltTextPrefixVar = if (imageAltTextPrefixField == null) {
            null
            } else {
            // Only a missing field is checked here, not JSON null; asText on a null node returns
            // the text "null", so an explicit null becomes a prefix of that text rather than null.
            imageAltTextPrefixField.asText()
            }
            // normalizeQuotationMarks: Boolean
            val normalizeQuotationMarksField = node.get("normalizeQuotationMarks")
            val normalizeQuotationMarksVar = if (normalizeQuotationMarksField == null) {
            true
            } else {
            normalizeQuotationMarksField.asBoolean()
            }
        
            return SyncMediaTtsTimelineContentTransformationOptions(
                imageAltTextPrefix = imageAltTextPrefixVar,
                normalizeQuotationMarks = normalizeQuotationMarksVar,
            )

        }
    }

}
