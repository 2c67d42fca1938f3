/*
 * Holds two fixed-layout customization flags and converts them to and from JSON. Both are written
 * as boolean fields inside an object the caller opens.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubFixedLayoutStyleOptions(
    val allowFontSetCustomization: Boolean = false,
    val allowPaletteCustomization: Boolean = false,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowFontSetCustomization")
        generator.writeBoolean(allowFontSetCustomization)
        generator.writeFieldName("allowPaletteCustomization")
        generator.writeBoolean(allowPaletteCustomization)
    }

    companion object {
        /**
         * Missing fields default to false. asBoolean coerces non-boolean nodes to a boolean
         * instead of failing.
         */
        fun parse(node: ObjectNode): EpubFixedLayoutStyleOptions {
            return EpubFixedLayoutStyleOptions(
                allowFontSetCustomization = node["allowFontSetCustomization"]?.asBoolean() ?: false,
                allowPaletteCustomization = node["allowPaletteCustomization"]?.asBoolean() ?: false,
            )
        }
    }
}
