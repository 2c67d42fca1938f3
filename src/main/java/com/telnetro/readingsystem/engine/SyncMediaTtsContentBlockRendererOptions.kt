package com.telnetro.readingsystem.engine

import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for TTS content block highlighting, written to and read from JSON. Defaults in parse
 * repeat the constructor defaults: segment highlighting on, word highlighting and first-word
 * highlighting off.
 */
public data class SyncMediaTtsContentBlockRendererOptions(
    /**
     *  Controls whether to highlight the first word in the segment if *word* highlighting is disabled,
     *  but *segment* highlighting is enabled when a new segment becomes active.
     *
     *  When this is set to `false`, the highlighting of the first word of the segment will not be
     *  done when the segment becomes active and only when the spoken word index changes.
     *
     *  Enabling this option might be needed in cases where the first spoken word index is some
     *  index that corresponds to a word that isn't the first, e.g. if the TTS voice is configured
     *  with a filler word that is used as output when the TTS engine is unable to synthesize the
     *  text for some reason.
     *
     *  When this is set to `true`, the highlighting of the first spoken word is done on the segment
     *  becoming active (the same word that the link field points to).
     *
     *  Default is `false`.
     */
    public val highlightFirstWordOnSegmentActive: Boolean = false,

    /**
     *  Controls the visual highlight used when a sync media segment becomes active.
     *
     *  When set to `null`, the default visual highlight is used.
     */
    public val segmentHighlightAnnotationOptions: ReaderViewAnnotationOptions? = null,

    /**
     *  Controls whether segment highlighting is enabled when a new segment becomes active.
     *
     *  When set to `false`, the visual highlight for segments will be disabled when they become active.
     *
     *  Default is `true`.
     */
    public val segmentHighlightEnabled: Boolean = true,

    /**
     *  Controls the visual highlight used when a *word* becomes active.
     *
     *  When set to `null`, the default visual highlight is used.
     */
    public val wordHighlightAnnotationOptions: ReaderViewAnnotationOptions? = null,

    /**
     *  Controls whether word highlighting is enabled when a new word inside the active segment becomes active.
     *
     *  When set to `false`, the visual highlight for words will be disabled when they become active.
     *
     *  Default is `false`.
     */
    public val wordHighlightEnabled: Boolean = false,

    ) {

    /**
     * Writes only the fields; the caller owns the enclosing start and end object. Nested
     * annotation options get their own object here because their serialize also writes fields
     * only.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {

        // highlightFirstWordOnSegmentActive: Boolean
        generator.writeFieldName("highlightFirstWordOnSegmentActive")
        generator.writeBoolean(highlightFirstWordOnSegmentActive)
        // segmentHighlightAnnotationOptions: ReaderViewAnnotationOptions?
        if (segmentHighlightAnnotationOptions != null) {
            generator.writeFieldName("segmentHighlightAnnotationOptions")
            // The braces must surround the nested serialize call, or its fields would merge into
            // this object.
            generator.writeStartObject()
            segmentHighlightAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        } else {
            // A null annotation option is written as an explicit JSON null, which parse reads back
            // as null.
            generator.writeNullField("segmentHighlightAnnotationOptions")
        }
        // segmentHighlightEnabled: Boolean
        generator.writeFieldName("segmentHighlightEnabled")
        generator.writeBoolean(segmentHighlightEnabled)
        // wordHighlightAnnotationOptions: ReaderViewAnnotationOptions?
        if (wordHighlightAnnotationOptions != null) {
            generator.writeFieldName("wordHighlightAnnotationOptions")
            generator.writeStartObject()
            wordHighlightAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("wordHighlightAnnotationOptions")
        }
        // wordHighlightEnabled: Boolean
        generator.writeFieldName("wordHighlightEnabled")
        generator.writeBoolean(wordHighlightEnabled)

    }

    public companion object {

        /**
         * Declared to throw because a nested annotation option that is present, not null and not a
         * JSON object raises an IOException. The boolean fields use asBoolean and never throw; for
         * example, a string "yes" reads as false.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTtsContentBlockRendererOptions {
            // highlightFirstWordOnSegmentActive: Boolean
            val highlightFirstWordOnSegmentActiveField = node.get("highlightFirstWordOnSegmentActive")
            val highlightFirstWordOnSegmentActiveVar = if (highlightFirstWordOnSegmentActiveField == null) {
            false
            } else {
            highlightFirstWordOnSegmentActiveField.asBoolean()
            }
            // segmentHighlightAnnotationOptions: ReaderViewAnnotationOptions?
            val segmentHighlightAnnotationOptionsField = node.get("segmentHighlightAnnotationOptions")
            val segmentHighlightAnnotationOptionsVar = if ((segmentHighlightAnnotationOptionsField == null) || segmentHighlightAnnotationOptionsField.isNull) {
            null
            } else {
            // The smart cast to ObjectNode after this check is what lets
            // ReaderViewAnnotationOptions.parse take the node.
            if (segmentHighlightAnnotationOptionsField !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: " + segmentHighlightAnnotationOptionsField)
            }
            ReaderViewAnnotationOptions.parse(segmentHighlightAnnotationOptionsField)
            }
            // segmentHighlightEnabled: Boolean
            val segmentHighlightEnabledField = node.get("segmentHighlightEnabled")
            // The fallback is true, unlike the other flags, to keep segment highlighting on when
            // the field is missing.
            val segmentHighlightEnabledVar = if (segmentHighlightEnabledField == null) {
            true
            } else {
            segmentHighlightEnabledField.asBoolean()
            }
            // wordHighlightAnnotationOptions: ReaderViewAnnotationOptions?
            val wordHighlightAnnotationOptionsField = node.get("wordHighlightAnnotationOptions")
            val wordHighlightAnnotationOptionsVar = if ((wordHighlightAnnotationOptionsField == null) || wordHighlightAnnotationOptionsField.isNull) {
            null
            } else {
            if (wordHighlightAnnotationOptionsField !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: " + wordHighlightAnnotationOptionsField)
            }
            ReaderViewAnnotationOptions.parse(wordHighlightAnnotationOptionsField)
            }
            // wordHighlightEnabled: Boolean
            val wordHighlightEnabledField = node.get("wordHighlightEnabled")
            val wordHighlightEnabledVar = if (wordHighlightEnabledField == null) {
            false
            } else {
            wordHighlightEnabledField.asBoolean()
            }
        
            return SyncMediaTtsContentBlockRendererOptions(
                highlightFirstWordOnSegmentActive = highlightFirstWordOnSegmentActiveVar,
                segmentHighlightAnnotationOptions = segmentHighlightAnnotationOptionsVar,
                segmentHighlightEnabled = segmentHighlightEnabledVar,
                wordHighlightAnnotationOptions = wordHighlightAnnotationOptionsVar,
                wordHighlightEnabled = wordHighlightEnabledVar,
            )

        }
    }

}
