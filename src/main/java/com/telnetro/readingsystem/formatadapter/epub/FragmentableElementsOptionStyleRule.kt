package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Describes a style rule used to determine what HTML elements are fragmentable when paginating content.
 *
 * @property property Describes the HTML element style property.
 * @property values Describes the style value of the property.
 */
data class FragmentableElementsOptionStyleRule(
    val property: FragmentableElementsOptionStyleRuleProperty,
    val values: List<String>
) {
    /**
     * The caller writes the enclosing object. Values are written in list order, and an empty list
     * gives an empty array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("property")
        property.serialize(generator)
        generator.writeFieldName("values")
        generator.writeStartArray()
        values.forEach { value ->
            generator.writeString(value)
        }
        generator.writeEndArray()
    }
    companion object {
        fun parse(node: ObjectNode): FragmentableElementsOptionStyleRule {
            // Both property and values are required; a missing field throws instead of defaulting.
            val propertyValue = node.get("property")?.let {
                FragmentableElementsOptionStyleRuleProperty.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'property'")
            // Mapping works on any node with children: for an object the field values are taken.
            // Non-text elements become their text form through asText, so 5 becomes "5".
            val valuesValue = node.get("values")?.map {
                it.asText()
            } ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'values'")
            return FragmentableElementsOptionStyleRule(
                propertyValue,
                valuesValue
            )
        }
    }
}
