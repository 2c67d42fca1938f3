package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Splits nothing on its own; collectionTypes is optional, while greedy always has a value.
 */
data class FetchNavigationItemReferencesOptions (
    /**
     * The navigation collection type for which the navigation item references should be fetched.
     */
    val collectionTypes: List<NavigationCollectionType>? = null,

    /**
     * A boolean indicating whether the owner reader should include references before and after the reading position.
     */
    val greedy: Boolean = false,

    /**
     * A boolean indicating whether references nested below the matching navigation items are included.
     */
    val includeNestedReferences: Boolean = false,
){

    /**
     * Writes only the fields; the caller must have opened the enclosing JSON object and closes it
     * afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        // A null list omits the field entirely, while an empty list still writes an empty array.
        if (collectionTypes != null) {
            generator.writeFieldName("collectionTypes")
            generator.writeStartArray()
            for (value in this.collectionTypes) {
                value.serialize(generator)
            }

            generator.writeEndArray()
        }

        generator.writeFieldName("greedy")
        generator.writeBoolean(this.greedy)

        generator.writeFieldName("includeNestedReferences")
        generator.writeBoolean(this.includeNestedReferences)
    }

    companion object {
        fun parse(node: ObjectNode): FetchNavigationItemReferencesOptions {
            val collectionTypes = node["collectionTypes"]?.let {
                it.map { item ->
                    NavigationCollectionType.parse(item)
                }
            }

            // A missing greedy field falls back to false, matching the constructor default.
            val greedy = node["greedy"]?.asBoolean() ?: false

            val includeNestedReferences = node["includeNestedReferences"]?.asBoolean() ?: false

            return FetchNavigationItemReferencesOptions(collectionTypes, greedy, includeNestedReferences)
        }
    }
}
