/*
 * Holds four margins, each a Length, and maps them to a JSON object whose left, top, right and
 * bottom fields are each a nested Length object. serialize wraps every Length.serialize call in
 * its own object because Length writes only bare fields. parse checks that each property is an
 * object before passing it to Length.parse, so the two directions mirror each other.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class RectMargins(val left: Length, val top: Length, val right: Length, val bottom: Length) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("left")
        // Length.serialize writes just value and unit entries, so this start and end pair nests
        // them; for example, left becomes "left":{"value":4.0,"unit":"CSS_PIXELS"}.
        generator.writeStartObject()
        this.left.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("top")
        generator.writeStartObject()
        this.top.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("right")
        generator.writeStartObject()
        this.right.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("bottom")
        generator.writeStartObject()
        this.bottom.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RectMargins {
            val propLeft = node.get("left") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'left'")
            // Length.parse takes an ObjectNode, so a number or string here throws first; the
            // message names Length rather than the margin side and includes the offending node.
            if (propLeft !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + propLeft)
            }
            val left = Length.parse(propLeft)

            val propTop = node.get("top") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'top'")
            if (propTop !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + propTop)
            }
            val top = Length.parse(propTop)

            val propRight = node.get("right") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'right'")
            if (propRight !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + propRight)
            }
            val right = Length.parse(propRight)

            val propBottom = node.get("bottom") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'bottom'")
            if (propBottom !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + propBottom)
            }
            val bottom = Length.parse(propBottom)

            return RectMargins(left, top, right, bottom)
        }
    }
}
