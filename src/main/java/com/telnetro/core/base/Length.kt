/*
 * Holds a numeric length paired with a LengthUnit and converts it to and from JSON fields named
 * value and unit, passing the unit to LengthUnit's own serialize and parse.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class Length(val value: Double, val unit: LengthUnit) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes only field entries and no braces, so the caller must open and close the enclosing
        // object around this call.
        generator.writeFieldName("value")
        generator.writeNumber(this.value)
        generator.writeFieldName("unit")
        this.unit.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): Length {
            val propValue = node.get("value") ?: throw IOException("JsonParser: Property missing when parsing Length: 'value'")
            val value = propValue.asDouble()

            val propUnit = node.get("unit") ?: throw IOException("JsonParser: Property missing when parsing Length: 'unit'")
            val unit = LengthUnit.parse(propUnit)

            return Length(value, unit)
        }
    }
}
