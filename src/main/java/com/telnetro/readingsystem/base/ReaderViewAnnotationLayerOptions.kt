/*
 * Holds display options for an annotation layer and converts them to and from JSON with Jackson.
 * Both directions use the same defaults. serialize leaves out layerClassName and layerStyle when
 * they are null, but always writes the boolean and zIndex. parse fills absent keys back in with
 * null, false and 0, so a round trip keeps the values.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Options for the Reader View Annotation Layer.
 * */
data class ReaderViewAnnotationLayerOptions(val layerClassName: String? = null, val layerStyle: Map<String, String>? = null, val annotationInputEngineEventsEnabled: Boolean = false, val zIndex: Int = 0) {
    /**
     * Emits field/value pairs only, so the caller opens and closes the surrounding object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (layerClassName != null) {
            generator.writeFieldName("layerClassName")
            generator.writeString(layerClassName)
        }

        if (layerStyle != null) {
            generator.writeFieldName("layerStyle")
            generator.writeStartObject()

            // Style entries become a nested object in map iteration order; for example,
            // mapOf("color" to "red") writes "layerStyle":{"color":"red"}.
            for ((key, value) in layerStyle) {
                generator.writeFieldName(key)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }

        generator.writeFieldName("annotationInputEngineEventsEnabled")
        generator.writeBoolean(annotationInputEngineEventsEnabled)

        generator.writeFieldName("zIndex")
        generator.writeNumber(zIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewAnnotationLayerOptions {
            val layerClassNameNode = node.get("layerClassName")
            val layerClassName = layerClassNameNode?.asText()

            val layerStyleNode = node.get("layerStyle")
            var layerStyle: MutableMap<String, String>? = null
            if (layerStyleNode != null) {
                // A layerStyle that is present but is not an object, including an explicit JSON
                // null, is rejected rather than treated as absent.
                if (layerStyleNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing layerStyleNode. Actual: $layerStyleNode");
                }

                layerStyle = mutableMapOf()
                for (dictionaryEntry in layerStyleNode.fields()) {
                    val key = dictionaryEntry.key
                    // asText turns non-string values into text, so {"width": 2} stores "2".
                    val value = dictionaryEntry.value.asText()
                    layerStyle[key] = value
                }
            }

            val annotationInputEngineEventsEnabledNode = node.get("annotationInputEngineEventsEnabled")
            // An absent key falls back to false. A present non-boolean value goes through
            // asBoolean, so the string "true" gives true.
            val annotationInputEngineEventsEnabled = annotationInputEngineEventsEnabledNode?.asBoolean() ?: false

            val zIndexNode = node.get("zIndex")
            val zIndex = zIndexNode?.asInt() ?: 0

            return ReaderViewAnnotationLayerOptions(
                layerClassName = layerClassName,
                layerStyle = layerStyle,
                annotationInputEngineEventsEnabled = annotationInputEngineEventsEnabled,
                zIndex = zIndex,
            )
        }
    }
}
