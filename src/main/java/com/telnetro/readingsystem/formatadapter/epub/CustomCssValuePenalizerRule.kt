/*
 * Converts one CSS value penalty rule to and from JSON. serialize writes its fields into an object
 * the caller has already opened. parse rebuilds the rule from an ObjectNode and throws IOException
 * when penalty or properties is missing. The optional condition and values are written only when
 * non-null, and they come back as null when the keys are absent.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerRule (
    val numericValueCondition: CustomCssValuePenalizerNumericCondition? = null,
    val penalty: Int,
    val properties: List<CustomCssValuePenalizerRuleProperties>,
    val values: List<String>? = null,
) {
    /**
     * Only field names and values are written here, with no enclosing braces. The caller must call
     * writeStartObject before this and writeEndObject after it. The nested condition gets its own
     * braces here, while each properties entry is left to its own serialize.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {

        if (numericValueCondition != null) {
            generator.writeFieldName("numericValueCondition")
            generator.writeStartObject()
            numericValueCondition.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)

        generator.writeFieldName("properties")
        generator.writeStartArray()
        for (rule in properties) {
            rule.serialize(generator)
        }
        generator.writeEndArray()

        if (values != null) {
            generator.writeFieldName("values")
            generator.writeStartArray()
            for (rule in values) {
                generator.writeString(rule)
            }
            generator.writeEndArray()
        }

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomCssValuePenalizerRule {
            // Jackson's get returns a NullNode rather than Kotlin null for an explicit JSON null.
            // Such a value fails the ObjectNode check and throws instead of giving no condition.
            val numericValueCondition = node.get("numericValueCondition").let {
                when (it) {
                    null -> null
                    !is ObjectNode -> throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerNumericCondition. Actual: $it")
                    else -> CustomCssValuePenalizerNumericCondition.parse(it)
                }
            }
            // asInt converts rather than validates, so a non-numeric value gives 0 instead of
            // throwing.
            val penalty = node.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'penalty'")
            val properties = node.get("properties")?.map { CustomCssValuePenalizerRuleProperties.parse(it) } ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'properties'")
            val values = node.get("values")?.map { it.asText() }
            return CustomCssValuePenalizerRule(numericValueCondition, penalty, properties, values)
        }
    }
}
