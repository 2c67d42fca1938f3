package com.telnetro.readingsystem.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The TtsUtteranceData is an object holding data related to a speech utterance for an external
 * speech synthesizer.
 *
 * @property charOffset increasing character offset for this utterance. This parameter will be an
 * integer corresponding to the offset that the word or sentence starts in the total speak
 * text.
 * @property id a unique id for this utterance.
 * @property nodeData an EngineEventTargetXmlElementNodeData describing the text content that is
 * about to be spoken. This parameter can be `null`.
 * @property text a LocalizableString describing the text that is spoken for the utterance.
 */
data class TtsUtteranceData(
    val charOffset: Int,
    val id: Int,
    val nodeData: EngineEventTargetXmlElementNodeData?,
    val text: LocalizableString,
) {
    companion object {
        fun parse(node: ObjectNode): TtsUtteranceData {
            val charOffsetPropertyValue = node.get("charOffset")
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'charOffset'")

            // Jackson's asInt() gives 0 for a value it cannot read as a number, so a malformed
            // charOffset parses as 0 instead of failing.
            val charOffset = charOffsetPropertyValue.asInt()

            val idPropertyValue = node.get("id")
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'id'")

            val id = idPropertyValue.asInt()

            // The key is required even when there is no node data: a missing key throws, while an
            // explicit JSON null gives a null nodeData.
            val nodeDataPropertyValue = node.get("nodeData")
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'nodeData'")

            val nodeData = if (nodeDataPropertyValue.isNull) {
                null
            } else if (nodeDataPropertyValue is ObjectNode) {
                EngineEventTargetXmlElementNodeData.parse(nodeDataPropertyValue)
            } else {
                throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $nodeDataPropertyValue")
            }

            val textPropertyValue = node.get("text")
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'text'")

            val text = if (textPropertyValue is ObjectNode) {
                LocalizableString.parse(textPropertyValue)
            } else {
                throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $textPropertyValue")
            }

            return TtsUtteranceData(
                charOffset = charOffset,
                id = id,
                nodeData = nodeData,
                text = text,
            )
        }
    }

    /**
     * Writes only the fields; the caller must open and close the enclosing object. Nested values
     * get their own braces here because their serialize also writes fields only.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // charOffset
        generator.writeFieldName("charOffset")
        generator.writeNumber(charOffset)

        // id
        generator.writeFieldName("id")
        generator.writeNumber(id)

        // nodeData
        if (nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            nodeData.serialize(generator)
            generator.writeEndObject()
        } else {
            // The key is written as null rather than left out, because parse rejects a missing
            // 'nodeData' key.
            generator.writeNullField("nodeData")
        }

        // text
        generator.writeFieldName("text")
        generator.writeStartObject()
        text.serialize(generator)
        generator.writeEndObject()
    }
}
