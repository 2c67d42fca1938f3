package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options that are used to control when a certain content should or should not be laid out on a page
 * @property fragmentation Avoid laying out content split between fragments (one over the break and one
 * after the break)
 * @property orphans Avoid laying out content causing the "breaking" line segment to be the last to appear
 * on the previous fragment
 * @property widows Avoid laying out content causing the "breaking" line segment to be the first to appear
 * on the next fragment
 */
data class CustomCssValuePenalizerOptions(val fragmentation: List<CustomCssValuePenalizerRule> = emptyList(), val orphans: List<CustomCssValuePenalizerRule> = emptyList(), val widows: List<CustomCssValuePenalizerRule> = emptyList()) {
    /**
     * @suppress
     */
    fun serialize(generator: JsonGenerator) {
        // All three arrays are always written, empty ones included, so the output never omits a
        // key.
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        fragmentation.forEach {
            // Each rule writes only its fields, so the object braces are added here around it.
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        // Same array layout as fragmentation; the three blocks must stay in step with the parse
        // side.
        generator.writeFieldName("orphans")
        generator.writeStartArray()
        orphans.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        // Widows follow the same per-rule object wrapping as the other two lists.
        generator.writeFieldName("widows")
        generator.writeStartArray()
        widows.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        /**
         * @suppress
         */
        fun parse(node: ObjectNode): CustomCssValuePenalizerOptions {
            // An absent key yields an empty list, matching the constructor default; an explicit
            // JSON null is a present node and iterates as empty.
            val fragmentation = node.get("fragmentation")?.let {
                val result = mutableListOf<CustomCssValuePenalizerRule>()

                // Any non-object element aborts the whole parse with IOException rather than being
                // skipped.
                it.forEach { node ->
                    result.add((if (node is ObjectNode) CustomCssValuePenalizerRule.parse(node) else throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $node")))
                }

                result
            } ?: emptyList()

            // Parsed exactly like fragmentation: missing key means empty list, non-object entries
            // throw.
            val orphans = node.get("orphans")?.let {
                val result = mutableListOf<CustomCssValuePenalizerRule>()

                it.forEach { node ->
                    result.add((if (node is ObjectNode) CustomCssValuePenalizerRule.parse(node) else throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $node")))
                }

                result
            } ?: emptyList()

            // Same rules as the other lists; order of entries in the JSON array is preserved.
            val widows = node.get("widows")?.let {
                val result = mutableListOf<CustomCssValuePenalizerRule>()

                it.forEach { node ->
                    result.add((if (node is ObjectNode) CustomCssValuePenalizerRule.parse(node) else throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $node")))
                }

                result
            } ?: emptyList()

            return CustomCssValuePenalizerOptions(fragmentation, orphans, widows)
        }
    }
}
