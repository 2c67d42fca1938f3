/*
 * Holds a publication's custom CSS settings and converts them to and from JSON. serialize writes
 * three fields into an object that the caller has already opened and must close. parse reads the
 * same keys and falls back to the constructor defaults for any key that is missing.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class EpubReaderPublicationCustomCssOptions constructor(
    val enableNormalizeCss: Boolean = true,
    val injectionPointEnd: List<String> = emptyList(),
    val injectionPointStart: List<String> = emptyList()
)  {
    /**
     * Empty lists still produce an empty array, so every field appears in the output.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enableNormalizeCss")
        generator.writeBoolean(this.enableNormalizeCss)

        generator.writeFieldName("injectionPointEnd")
        generator.writeStartArray()
        for (injectionPointEnd in this.injectionPointEnd) {
            generator.writeString(injectionPointEnd)
        }
        generator.writeEndArray()

        generator.writeFieldName("injectionPointStart")
        generator.writeStartArray()
        for (injectionPointStart in this.injectionPointStart) {
            generator.writeString(injectionPointStart)
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions {
            // Only a missing key gives the default true; an explicit JSON null still reaches
            // asBoolean, which returns false.
            val enableNormalizeCss = node["enableNormalizeCss"]?.asBoolean() ?: true
            val injectionPointEnd = node["injectionPointEnd"]?.map { it.asText() } ?: emptyList()
            val injectionPointStart = node["injectionPointStart"]?.map { it.asText() } ?: emptyList()

            return EpubReaderPublicationCustomCssOptions(enableNormalizeCss, injectionPointEnd, injectionPointStart)
        }
    }
}
