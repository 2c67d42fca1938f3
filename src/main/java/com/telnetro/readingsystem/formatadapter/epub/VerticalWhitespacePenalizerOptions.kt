/*
 * Converts a list of vertical whitespace penalty stops to and from Jackson JSON, as a "stops"
 * array holding one object per stop.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class VerticalWhitespacePenalizerOptions(
    public val stops: List<VerticalWhiteSpacePenaltyStop> = emptyList(),
) {
    /**
     * Emits a field rather than a whole object, so the caller must open and close the enclosing
     * object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("stops")

        generator.writeStartArray()

        for (entry in stops) {
            generator.writeStartObject()
            entry.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    public companion object {
        public fun parse(node: ObjectNode): VerticalWhitespacePenalizerOptions {
            // A missing field yields an empty list, and any element that is not an object aborts
            // the parse with IOException.
            val stops = node["stops"]?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing VerticalWhiteSpacePenaltyStop. Actual: $it")
                }

                VerticalWhiteSpacePenaltyStop.parse(it)
            } ?: emptyList()

            return VerticalWhitespacePenalizerOptions(
                stops = stops,
            )
        }
    }
}
