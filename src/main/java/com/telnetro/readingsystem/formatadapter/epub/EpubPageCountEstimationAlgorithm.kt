/*
 * Models page-count estimation as a sealed hierarchy in which each subclass fixes its type tag.
 * Every serialize first writes a "type" field through the type enum, and the character-based
 * variant follows it with a nested options object. The serializers write fields only, so the
 * caller opens the enclosing object. The per-subclass parse functions do not read the type field
 * themselves.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class EpubPageCountEstimationAlgorithm(
    val type: EpubPageCountEstimationAlgorithmType,
) {
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }
    class Character constructor(
        val options: EpubCharacterPageCountEstimationOptions = EpubCharacterPageCountEstimationOptions(),
    ) : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.CHARACTERS) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Calling super first keeps "type" ahead of "options" in the output.
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Character {
                return Character(
                    options = node["options"]?.let {
                        if (it is ObjectNode) {
                            EpubCharacterPageCountEstimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing EpubCharacterPageCountEstimationOptions. Actual: $it")
                        }
                    } ?: EpubCharacterPageCountEstimationOptions(),
                )
            }
        }
    }

    class FileSize constructor() : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.FILE_SIZE) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Adds no fields of its own, so the output is only the type tag.
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): FileSize {
                // FileSize carries no state, so the node is never read.
                return FileSize()
            }
        }
    }
}
