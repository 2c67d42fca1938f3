/*
 * Holds a rectangle as origin x and y plus width and height, all doubles, mapped to a JSON object
 * with those four numeric fields in that order.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class Rect(val x: Double, val y: Double, val width: Double, val height: Double) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Field entries only; the caller writes the enclosing object's start and end.
        generator.writeFieldName("x")
        generator.writeNumber(this.x)
        generator.writeFieldName("y")
        generator.writeNumber(this.y)
        generator.writeFieldName("width")
        generator.writeNumber(this.width)
        generator.writeFieldName("height")
        generator.writeNumber(this.height)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): Rect {
            // Each key must be present or parse throws, but asDouble does not check the type, so a
            // present value that is null, an object, an array or non-numeric text reads as 0.0
            // instead of failing.
            val propX = node.get("x") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'x'")
            val x = propX.asDouble()

            val propY = node.get("y") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'y'")
            val y = propY.asDouble()

            val propWidth = node.get("width") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'width'")
            val width = propWidth.asDouble()

            val propHeight = node.get("height") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'height'")
            val height = propHeight.asDouble()
          
            // No check relates the values, so a negative width or height passes through unchanged.
            return Rect(x, y, width, height)
        }
    }
}
