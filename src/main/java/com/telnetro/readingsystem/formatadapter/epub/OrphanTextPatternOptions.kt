/*
 * Converts a list of orphan text pattern rules to and from JSON through Jackson, under a single
 * required "rules" field that holds an array of rule objects. serialize writes only that field and
 * its array, so the caller must already have opened the enclosing object. parse hands each element
 * to OrphanTextPatternOptionsRule.parse and throws IOException when the field is missing or an
 * element is not an object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class OrphanTextPatternOptions(val rules: List<OrphanTextPatternOptionsRule>) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("rules")
        generator.writeStartArray()
        for (value in rules) {
            // Rule serialize writes bare fields, so the object braces around each rule are written
            // here.
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): OrphanTextPatternOptions {
            val rulesJsonNode = node.get("rules") ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptions: 'rules'")
            val rulesList = ArrayList<OrphanTextPatternOptionsRule>(10)
            val rulesListJsonNode = rulesJsonNode
            for (value in rulesListJsonNode) {
                if (value !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptionsRule. Actual: " + value)
                }

                val adaptedValue = OrphanTextPatternOptionsRule.parse(value)
                rulesList.add(adaptedValue)
            }

            return OrphanTextPatternOptions(rulesList)
        }
    }
}
