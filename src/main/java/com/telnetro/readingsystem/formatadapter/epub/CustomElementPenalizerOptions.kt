/*
 * Holds three lists of element penalizer rules under the keys fragmentation, orphans and widows,
 * and maps them to and from JSON. serialize writes each list as an array of objects into an object
 * the caller has opened. parse reverses this by calling CustomElementPenalizerRule.parse on each
 * element. Both methods treat the three keys identically, so a change to one list belongs in all
 * three blocks of each method.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOptions(
    val fragmentation: List<CustomElementPenalizerRule> = listOf(),
    val orphans: List<CustomElementPenalizerRule> = listOf(),
    val widows: List<CustomElementPenalizerRule> = listOf(),
) {
    /**
     * All three arrays are always written, even when they are empty, so the output never omits a
     * key. Each element is wrapped in its own start and end object around the fields that the
     * rule's serialize writes.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        for (rule in fragmentation) {
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("orphans")
        generator.writeStartArray()
        for (rule in orphans) {
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("widows")
        generator.writeStartArray()
        for (rule in widows) {
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerOptions {
            // A missing key yields an empty list, so input without it parses the same as an empty
            // array. Any element that is not a JSON object aborts the whole parse with
            // IOException. A JSON null or a scalar value iterates as no elements and also gives an
            // empty list.
            val fragmentation = node.get("fragmentation")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $it")
                }

                CustomElementPenalizerRule.parse(it)
            } ?: listOf()

            val orphans = node.get("orphans")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $it")
                }

                CustomElementPenalizerRule.parse(it)
            } ?: listOf()

            val widows = node.get("widows")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $it")
                }

                CustomElementPenalizerRule.parse(it)
            } ?: listOf()

            return CustomElementPenalizerOptions(fragmentation, orphans, widows)
        }
    }
}
