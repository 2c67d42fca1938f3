/*
 * Holds one comparison of a number against a threshold and moves it to and from JSON. serialize
 * writes only the two fields, so the caller must open the JSON object before and close it after.
 * parse reads both fields back from an ObjectNode and throws if either is missing.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A numeric condition which is used to avoid or aim at a certain number range when laying out content into pages
 */
data class CustomCssValuePenalizerNumericCondition(
    val comparator: CustomCssValuePenalizerNumericConditionComparator,
    val value: Double
) {
    /**
     * @suppress
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("comparator")
        comparator.serialize(generator)

        generator.writeFieldName("value")
        generator.writeNumber(value)
    }

    companion object {
        /**
         * @suppress
         */
        fun parse(node: ObjectNode): CustomCssValuePenalizerNumericCondition {
            val comparator = CustomCssValuePenalizerNumericConditionComparator.parse(
                node.get("comparator")
                    ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'comparator'")
            )

            // Only an absent key throws here; an explicit JSON null or non-numeric text becomes
            // 0.0 through Jackson's asDouble default.
            val value = node.get("value")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'value'")

            return CustomCssValuePenalizerNumericCondition(comparator, value)
        }
    }
}
