/*
 * Describes how an annotation is styled in the reader view and converts those settings to and from
 * JSON. There are three parts: the container, the position marker and the highlighted range, and
 * each has an optional class name and an optional string-to-string style map. serialize and parse
 * mirror each other: each property maps to a JSON key of the same name, null properties are left
 * out on output, and absent keys become null on input. Both methods repeat the same code for each
 * of the three parts, so a change to one part's handling must be made in all three.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * All six properties are optional. A null property is dropped from the JSON entirely, so a default
 * instance serializes to no fields at all.
 */
data class ReaderViewAnnotationOptions(

    /**
     * The class name to apply to the container displaying the annotation.
     */
     val containerClassName: String? = null,


    /**
     * The style to apply to the container displaying the annotation.
     */
     val containerStyle: Map<String, String>? = null,


    /**
     * The class name to apply to the position marker.
     */
     val positionClassName: String? = null,


    /**
     * The style to apply to the position marker.
     */
     val positionStyle: Map<String, String>? = null,


    /**
     * The class name to apply to the highlighted range.
     */
     val rangeClassName: String? = null,


    /**
     * The style to apply to the highlighted range.
     */
     val rangeStyle: Map<String, String>? = null,


    ) {
    /**
     * Writes only name/value pairs into an object the caller has already opened with
     * writeStartObject and must close afterwards. Each style map gets its own start/end object
     * pair. The output order is fixed: container, then position, then range, with each class name
     * written before its style.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (containerClassName != null) {
            generator.writeFieldName("containerClassName")
            generator.writeString(containerClassName)
        }
        if (containerStyle != null) {
            generator.writeFieldName("containerStyle")
            generator.writeStartObject()
            // Entries are written in the map's iteration order. A map built by parse comes from
            // mutableMapOf, which keeps insertion order, so {"color":"red","top":"0"} is written
            // back in that same order.
            for (entry in containerStyle.asIterable()) {
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }
        if (positionClassName != null) {
            generator.writeFieldName("positionClassName")
            generator.writeString(positionClassName)
        }
        if (positionStyle != null) {
            generator.writeFieldName("positionStyle")
            generator.writeStartObject()
            for (entry in positionStyle.asIterable()) {
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }
        if (rangeClassName != null) {
            generator.writeFieldName("rangeClassName")
            generator.writeString(rangeClassName)
        }
        if (rangeStyle != null) {
            generator.writeFieldName("rangeStyle")
            generator.writeStartObject()
            for (entry in rangeStyle.asIterable()) {
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }
    }
    companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ReaderViewAnnotationOptions {
                    val containerClassNameNode = node.get("containerClassName")
                    val containerClassName = if (containerClassNameNode != null) containerClassNameNode.asText() else null
                    val containerStyleNode = node.get("containerStyle")
                    val containerStyle = if (containerStyleNode != null) (
                            if (containerStyleNode is ObjectNode) {
    val styles: MutableMap<String, String> = mutableMapOf()
    val it = containerStyleNode.fields()
    while (it.hasNext()) {
        val entry = it.next()
        // Every style value is flattened to text, so {"opacity": 0.5} is stored as the string
        // "0.5".
        val value = entry.value.asText()
        styles[entry.key] = value
    }
    styles
} else {
                                throw IOException("JsonParser: Expected an object when parsing containerStyleNode. Actual: " + containerStyleNode)
                            }
                    ) else null
                    val positionClassNameNode = node.get("positionClassName")
                    val positionClassName = if (positionClassNameNode != null) positionClassNameNode.asText() else null
                    val positionStyleNode = node.get("positionStyle")
                    val positionStyle = if (positionStyleNode != null) (
                            if (positionStyleNode is ObjectNode) {
    val styles: MutableMap<String, String> = mutableMapOf()
    val it = positionStyleNode.fields()
    while (it.hasNext()) {
        val entry = it.next()
        val value = entry.value.asText()
        styles[entry.key] = value
    }
    styles
} else {
                                throw IOException("JsonParser: Expected an object when parsing positionStyleNode. Actual: " + positionStyleNode)
                            }
                    ) else null
                    val rangeClassNameNode = node.get("rangeClassName")
                    val rangeClassName = if (rangeClassNameNode != null) rangeClassNameNode.asText() else null
                    val rangeStyleNode = node.get("rangeStyle")
                    val rangeStyle = if (rangeStyleNode != null) (
                            if (rangeStyleNode is ObjectNode) {
    val styles: MutableMap<String, String> = mutableMapOf()
    val it = rangeStyleNode.fields()
    while (it.hasNext()) {
        val entry = it.next()
        val value = entry.value.asText()
        styles[entry.key] = value
    }
    styles
} else {
                                throw IOException("JsonParser: Expected an object when parsing rangeStyleNode. Actual: " + rangeStyleNode)
                            }
                    ) else null
                return ReaderViewAnnotationOptions(
                        containerClassName = containerClassName,
                        containerStyle = containerStyle,
                        positionClassName = positionClassName,
                        positionStyle = positionStyle,
                        rangeClassName = rangeClassName,
                        rangeStyle = rangeStyle,
   )

            }

    }
}
