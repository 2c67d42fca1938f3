package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Describes the text node splitting options.
 *
 * @property enableTextSplit Enable text node splitting. Default value is `false`.
 * @property maxTextNodeLength Paragraphs that are longer than this value will be split into multiple text nodes.
 * Default value is `5000`.
 */
data class EpubTextNodeSplitOptions(
    val enableTextSplit: Boolean = false,
    val maxTextNodeLength: Int = 5000
)  {
    /**
     * Writes only the two fields, without start or end object, so the caller must already have
     * opened the enclosing JSON object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enableTextSplit")
        generator.writeBoolean(enableTextSplit)
        generator.writeFieldName("maxTextNodeLength")
        generator.writeNumber(maxTextNodeLength)
    }
    companion object {
        fun parse(node: ObjectNode): EpubTextNodeSplitOptions {
            // A missing field falls back to the same defaults as the constructor, so parsing an
            // empty object gives the default options.
            val enableTextSplitValue = node.get("enableTextSplit")?.asBoolean() ?: false
            val maxTextNodeLengthValue = node.get("maxTextNodeLength")?.asInt() ?: 5000
            return EpubTextNodeSplitOptions(
                enableTextSplitValue,
                maxTextNodeLengthValue
            )
        }
    }
}
