/*
 * Holds the top-level list of a publication's navigation collections and converts it to and from
 * JSON. The required navigationCollections array is parsed element by element through
 * ReaderPublicationNavigationCollectionData.parse. serialize writes the list back as an array of
 * objects, opening and closing each element's object around its field-only serialize call.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationData(
    val navigationCollections: List<ReaderPublicationNavigationCollectionData>
) {
    companion object {
        fun parse(node: ObjectNode): ReaderPublicationNavigationData {
            val navigationCollections: List<ReaderPublicationNavigationCollectionData> = node.get("navigationCollections")?.let {
                // A missing property throws, whereas an empty array gives an empty list. An
                // element that is not an object stops the parse with an IOException.
                it.map { child ->
                    if (child is ObjectNode) {
                        ReaderPublicationNavigationCollectionData.parse(child)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationCollectionData. Actual: $child")
                    }
                }
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationData: 'navigationCollections'")
            }

            return ReaderPublicationNavigationData(navigationCollections)
        }
    }

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("navigationCollections")
        generator.writeStartArray()
        this.navigationCollections.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
}
