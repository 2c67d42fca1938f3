/*
 * Converts the three lists of navigation item references, split around the owner reader's reading
 * position, to and from JSON with Jackson. serialize streams the lists as named array fields into
 * an object the caller has already opened. parse rebuilds the data from an ObjectNode and hands
 * each element to ReaderPublicationNavigationItemReferenceData for its own fields. serialize
 * always writes all three fields, and parse requires all three.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FetchNavigationItemReferencesResultData (
    /**
     * The navigation item references after the owner reader's current reading position.
     */
    val itemsAfter: List<ReaderPublicationNavigationItemReferenceData>,

    /**
     * The navigation item references before the owner reader's current reading position.
     */
    val itemsBefore: List<ReaderPublicationNavigationItemReferenceData>,

    /**
     * The navigation item references within the owner reader's current reading position.
     */
    val itemsInRange: List<ReaderPublicationNavigationItemReferenceData>,
){

    /**
     * Writes field names only, so it must be called between the caller's writeStartObject and
     * writeEndObject; the fields come out in the order itemsAfter, itemsBefore, itemsInRange, and
     * an empty list still writes an empty array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("itemsAfter")
        generator.writeStartArray()
        for (value in this.itemsAfter) {
            // The element's serialize writes only its fields, so the braces of each array element
            // are opened and closed here.
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("itemsBefore")
        generator.writeStartArray()
        for (value in this.itemsBefore) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("itemsInRange")
        generator.writeStartArray()
        for (value in this.itemsInRange) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): FetchNavigationItemReferencesResultData {
            // This relies on Jackson's node iteration: a JSON null value gives an empty list
            // rather than the missing-property error, which is raised only when the key is absent.
            val itemsAfter = node["itemsAfter"]?.let {
                it.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $item")
                    }
                    ReaderPublicationNavigationItemReferenceData.parse(item)
                }
            } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsAfter'")

            val itemsBefore = node["itemsBefore"]?.let {
                it.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $item")
                    }
                    ReaderPublicationNavigationItemReferenceData.parse(item)
                }
            } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsBefore'")

            val itemsInRange = node["itemsInRange"]?.let {
                it.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $item")
                    }
                    ReaderPublicationNavigationItemReferenceData.parse(item)
                }
            } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsInRange'")

            return FetchNavigationItemReferencesResultData(itemsAfter, itemsBefore, itemsInRange)
        }
    }
}
