/*
 * Holds one penalizer rule and converts it to and from Jackson JSON. The rule has a selector, an
 * integer penalty, optional override rules and an optional fragmentation flag. serialize writes
 * the fields into an object the caller has already opened, and parse reads them back from an
 * ObjectNode by name, so field order in the input does not matter. Optional fields that are absent
 * stay null on parse and are left out on serialize, so they survive a round trip.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerRule(
    val overrides: List<CustomElementPenalizerOverrideRule>? = null,
    val penalty: Int,
    val selector: String,
    val skipIfFragmented: Boolean? = null,
) {

    /**
     * Writes only field names and values, so the caller must open and close the enclosing object,
     * as the loop below does for each override.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (this.overrides != null) {
            generator.writeFieldName("overrides")
            generator.writeStartArray()

            for (rule in this.overrides) {
                generator.writeStartObject()
                rule.serialize(generator)
                generator.writeEndObject()
            }

            generator.writeEndArray()
        }

        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)

        generator.writeFieldName("selector")
        generator.writeString(this.selector)

        // A null flag writes nothing, which matches parse: parse leaves the flag null when the
        // field is absent.
        if (this.skipIfFragmented != null) {
            generator.writeFieldName("skipIfFragmented")
            generator.writeBoolean(this.skipIfFragmented)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerRule {
            val overridesNode = node.get("overrides")

            val overridesProp: List<CustomElementPenalizerOverrideRule>?
            if (overridesNode == null) {
                overridesProp = null
            } else {
                val parsedOverrides = ArrayList<CustomElementPenalizerOverrideRule>(10)

                // Each element must be an object, and the first element that is not one aborts the
                // whole parse with an IOException.
                for (overrideNode in overridesNode) {
                    if (overrideNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerOverrideRule. Actual: $overrideNode")
                    }

                    // Each override parses its own fields from the element object.
                    parsedOverrides.add(CustomElementPenalizerOverrideRule.parse(overrideNode))
                }

                overridesProp = parsedOverrides
            }

            val penaltyNode = node.get("penalty") ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerRule: 'penalty'")
            // asInt coerces rather than validates: the number 12 and the text "12" both give 12,
            // while text such as "abc" gives 0.
            val penaltyProp = penaltyNode.asInt()

            val selectorNode = node.get("selector") ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerRule: 'selector'")
            val selectorProp = selectorNode.asText()

            val skipIfFragmentedNode = node.get("skipIfFragmented")

            val skipIfFragmentedProp: Boolean?
            if (skipIfFragmentedNode != null) {
                // asBoolean also coerces: the text "true" or a nonzero number gives true, and most
                // other values give false.
                skipIfFragmentedProp = skipIfFragmentedNode.asBoolean()
            } else {
                skipIfFragmentedProp = null
            }

            return CustomElementPenalizerRule(overridesProp, penaltyProp, selectorProp, skipIfFragmentedProp)
        }
    }

}
