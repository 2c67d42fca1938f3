/*
 * Holds the EPUB reflow settings and converts them to and from JSON with Jackson. serialize writes
 * this object's fields into a JSON object that the caller has already opened. The companion parse
 * rebuilds an instance from an ObjectNode. Each nested option is handed to its own type's
 * serialize or parse. On write this method wraps it in start and end object calls, and on read it
 * first checks that the node is an object. customForcedPageBreak, floatingOrphanPenalizer and
 * orphanTextPattern are written as explicit JSON nulls when absent, and a JSON null is read back
 * for them as null; the other nested options are simply left out when null.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Every constructor parameter has a default, so callers pass only the options they need and the
 * rest stay null, except cssForcedPageBreak, which starts as true.
 */
data class EpubReflowPluginOptions(val cssForcedPageBreak: Boolean = true,
                              val customCssValuePenalizer: CustomCssValuePenalizerOptions? = null,
                              val customElementPenalizer: CustomElementPenalizerOptions? = null,
                              val customForcedPageBreak: CustomForcedPageBreakOptions? = null,
                              val floatingOrphanPenalizer: FloatingOrphanPenalizerOptions? = null,
                              val fragmentableElements: FragmentableElementsOptions? = null,
                              val listBreak: ListBreakOptions? = null,
                              val mediaShrink: MediaShrinkReflowPluginOptions? = null,
                              val orphanTextPattern: OrphanTextPatternOptions? = null,
                              val unforcedTextBreak: UnforcedTextBreakOptions? = null,
                              val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions? = null) {

    /**
     * Writes only fields, never the enclosing braces, so the generator must already be inside an
     * open object and the caller must close it afterwards; each nested serialize is likewise
     * expected to write only fields, since this method opens and closes their objects.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Written on every call, so the output always contains at least this field and a false
        // value survives a round trip through parse.
        generator.writeBooleanField("cssForcedPageBreak", this.cssForcedPageBreak);

        // A null option produces no key at all, which parse reads back as null because a missing
        // key yields null.
        if (this.customCssValuePenalizer != null) {
            generator.writeFieldName("customCssValuePenalizer")
            generator.writeStartObject()
            this.customCssValuePenalizer.serialize(generator)
            generator.writeEndObject()
        }

        if (this.customElementPenalizer != null) {
            generator.writeFieldName("customElementPenalizer")
            generator.writeStartObject()
            this.customElementPenalizer.serialize(generator)
            generator.writeEndObject()
        }

        // Some options are written as explicit nulls when absent
        if (this.customForcedPageBreak != null) {
            generator.writeFieldName("customForcedPageBreak")
            generator.writeStartObject()
            this.customForcedPageBreak.serialize(generator)
            generator.writeEndObject()
        } else {
            // parse treats a JSON null for this key the same as a missing one, so writing null
            // here still round-trips to a null option.
            generator.writeNullField("customForcedPageBreak")
        }

        if (this.floatingOrphanPenalizer != null) {
            generator.writeFieldName("floatingOrphanPenalizer")
            generator.writeStartObject()
            this.floatingOrphanPenalizer.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("floatingOrphanPenalizer")
        }

        if (this.fragmentableElements != null) {
            generator.writeFieldName("fragmentableElements")
            generator.writeStartObject()
            this.fragmentableElements.serialize(generator)
            generator.writeEndObject()
        }

        if (this.listBreak != null) {
            generator.writeFieldName("listBreak")
            generator.writeStartObject()
            this.listBreak.serialize(generator)
            generator.writeEndObject()
        }

        if (this.mediaShrink != null) {
            generator.writeFieldName("mediaShrink")
            generator.writeStartObject()
            this.mediaShrink.serialize(generator)
            generator.writeEndObject()
        }

        if (this.orphanTextPattern != null) {
            generator.writeFieldName("orphanTextPattern")
            generator.writeStartObject()
            this.orphanTextPattern.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("orphanTextPattern")
        }

        if (this.unforcedTextBreak != null) {
            generator.writeFieldName("unforcedTextBreak")
            generator.writeStartObject()
            this.unforcedTextBreak.serialize(generator)
            generator.writeEndObject()
        }

        if (this.verticalWhitespacePenalizer != null) {
            generator.writeFieldName("verticalWhitespacePenalizer")
            generator.writeStartObject()
            this.verticalWhitespacePenalizer.serialize(generator)
            generator.writeEndObject()
        }
    }

    companion object {

        /**
         * Reads only the keys named below and ignores any others in the node; throws IOException
         * as soon as a present option is not a JSON object, and any nested parse may throw its
         * own.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubReflowPluginOptions {
            val cssForcedPageBreakNode: JsonNode? = node.get("cssForcedPageBreak")
            // Only a missing key falls back to true; a present value goes through Jackson's
            // asBoolean, so an explicit JSON null or an unrelated string gives false rather than
            // the default.
            val cssForcedPageBreak = if (cssForcedPageBreakNode == null) true else cssForcedPageBreakNode.asBoolean()

            val customCssValuePenalizerNode: JsonNode? = node.get("customCssValuePenalizer")
            val customCssValuePenalizer: CustomCssValuePenalizerOptions?
            if (customCssValuePenalizerNode == null) {
                customCssValuePenalizer = null
            } else {
                // For this key an explicit JSON null is not treated as absent: a NullNode is not
                // an ObjectNode, so "customCssValuePenalizer": null ends up here and throws.
                if (customCssValuePenalizerNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerOptions. Actual: " + customCssValuePenalizerNode)
                }

                // The type check above smart-casts the node to ObjectNode, which is what the
                // nested parse takes.
                customCssValuePenalizer = CustomCssValuePenalizerOptions.parse(customCssValuePenalizerNode)
            }

            val customElementPenalizerNode: JsonNode? = node.get("customElementPenalizer")
            val customElementPenalizer: CustomElementPenalizerOptions?
            if (customElementPenalizerNode == null) {
                customElementPenalizer = null
            } else {
                // Same rule as customCssValuePenalizer: only a missing key means null, and a JSON
                // null or any non-object value throws.
                if (customElementPenalizerNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerOptions. Actual: " + customElementPenalizerNode)
                }

                customElementPenalizer = CustomElementPenalizerOptions.parse(customElementPenalizerNode)
            }

            val customForcedPageBreakNode: JsonNode? = node.get("customForcedPageBreak")
            val customForcedPageBreak: CustomForcedPageBreakOptions?
            if (customForcedPageBreakNode == null || customForcedPageBreakNode.isNull()) {
                customForcedPageBreak = null
            } else {
                // Arrays, strings, numbers and booleans reach this point and are rejected, with
                // the offending node included in the message.
                if (customForcedPageBreakNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptions. Actual: " + customForcedPageBreakNode)
                }

                customForcedPageBreak = CustomForcedPageBreakOptions.parse(customForcedPageBreakNode)
            }

            val floatingOrphanPenalizerNode: JsonNode? = node.get("floatingOrphanPenalizer")
            val floatingOrphanPenalizer: FloatingOrphanPenalizerOptions?
            if (floatingOrphanPenalizerNode == null || floatingOrphanPenalizerNode.isNull()) {
                floatingOrphanPenalizer = null
            } else {
                if (floatingOrphanPenalizerNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FloatingOrphanPenalizerOptions. Actual: " + floatingOrphanPenalizerNode)
                }

                floatingOrphanPenalizer = FloatingOrphanPenalizerOptions.parse(floatingOrphanPenalizerNode)
            }

            val fragmentableElementsNode: JsonNode? = node.get("fragmentableElements")
            val fragmentableElements: FragmentableElementsOptions?
            if (fragmentableElementsNode == null) {
                fragmentableElements = null
            } else {
                if (fragmentableElementsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FragmentableElementsOptions. Actual: " + fragmentableElementsNode)
                }

                fragmentableElements = FragmentableElementsOptions.parse(fragmentableElementsNode)
            }

            val listBreakNode: JsonNode? = node.get("listBreak")
            val listBreak: ListBreakOptions?
            if (listBreakNode == null) {
                listBreak = null
            } else {
                if (listBreakNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ListBreakOptions. Actual: " + listBreakNode)
                }

                listBreak = ListBreakOptions.parse(listBreakNode)
            }

            val mediaShrinkNode: JsonNode? = node.get("mediaShrink")
            val mediaShrink: MediaShrinkReflowPluginOptions?
            if (mediaShrinkNode == null) {
                mediaShrink = null
            } else {
                if (mediaShrinkNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MediaShrinkReflowPluginOptions. Actual: " + mediaShrinkNode)
                }

                mediaShrink = MediaShrinkReflowPluginOptions.parse(mediaShrinkNode)
            }

            val orphanTextPatternNode: JsonNode? = node.get("orphanTextPattern")
            val orphanTextPattern: OrphanTextPatternOptions?
            if (orphanTextPatternNode == null || orphanTextPatternNode.isNull()) {
                orphanTextPattern = null
            } else {
                if (orphanTextPatternNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptions. Actual: " + orphanTextPatternNode)
                }

                orphanTextPattern = OrphanTextPatternOptions.parse(orphanTextPatternNode)
            }

            val unforcedTextBreakNode: JsonNode? = node.get("unforcedTextBreak")
            val unforcedTextBreak: UnforcedTextBreakOptions?
            if (unforcedTextBreakNode == null) {
                unforcedTextBreak = null
            } else {
                if (unforcedTextBreakNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptions. Actual: " + unforcedTextBreakNode)
                }

                unforcedTextBreak = UnforcedTextBreakOptions.parse(unforcedTextBreakNode)
            }

            val verticalWhitespacePenalizerNode: JsonNode? = node.get("verticalWhitespacePenalizer")
            val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions?
            if (verticalWhitespacePenalizerNode == null) {
                verticalWhitespacePenalizer = null
            } else {
                if (verticalWhitespacePenalizerNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing VerticalWhitespacePenalizerOptions. Actual: " + verticalWhitespacePenalizerNode)
                }

                verticalWhitespacePenalizer = VerticalWhitespacePenalizerOptions.parse(verticalWhitespacePenalizerNode)
            }

            // The arguments are positional and follow the constructor's declaration order. Each
            // nested option has a distinct type, so the compiler rejects a misordering among them.
            // Adding a new option means adding it here, in parse above, and in serialize.
            return EpubReflowPluginOptions(
                cssForcedPageBreak,
                customCssValuePenalizer,
                customElementPenalizer,
                customForcedPageBreak,
                floatingOrphanPenalizer,
                fragmentableElements,
                listBreak,
                mediaShrink,
                orphanTextPattern,
                unforcedTextBreak,
                verticalWhitespacePenalizer
            )
        }
    }
}
