/*
 * Holds a reference to one navigation item (its collection index and type, item id, spine document
 * index and default locator URL) and converts it to and from JSON with Jackson. serialize writes
 * the five fields in a fixed order and hands the collection type to
 * NavigationCollectionType.serialize. parse reads them back from an ObjectNode and requires every
 * field to be present.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class ReaderPublicationNavigationItemReferenceData(
    val collectionIndex: Int,
    val collectionType: NavigationCollectionType,
    val navigationItemId: Int,
    val readerDocumentIndexInSpine: Int,
    val readerPublicationDefaultLocatorUrl: String,
) {
    /**
     * Writes only field/value pairs, with no writeStartObject or writeEndObject, so the caller
     * must open the enclosing object before calling and close it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("collectionIndex")
        generator.writeNumber(collectionIndex)

        generator.writeFieldName("collectionType")
        // The collection type writes its own value, so NavigationCollectionType decides its JSON
        // shape.
        collectionType.serialize(generator)

        generator.writeFieldName("navigationItemId")
        generator.writeNumber(navigationItemId)

        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)

        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(readerPublicationDefaultLocatorUrl)
    }

    companion object {
        /**
         * A missing key throws IOException naming that property. A key that is present but holds
         * JSON null or a non-numeric value is not rejected: asInt turns it into 0, and asText on a
         * null node yields the text null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemReferenceData {
            val collectionIndexNode = node.get("collectionIndex") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionIndex'")
            val collectionIndex = collectionIndexNode.asInt()

            val collectionTypeNode = node.get("collectionType") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionType'")
            // The raw node is passed on unconverted, so NavigationCollectionType.parse decides
            // which shapes it accepts.
            val collectionType = NavigationCollectionType.parse(collectionTypeNode)

            val navigationItemIdNode = node.get("navigationItemId") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'navigationItemId'")
            val navigationItemId = navigationItemIdNode.asInt()

            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerDocumentIndexInSpine'")
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()

            val readerPublicationDefaultLocatorUrlNode = node.get("readerPublicationDefaultLocatorUrl") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerPublicationDefaultLocatorUrl'")
            val readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrlNode.asText()

            return ReaderPublicationNavigationItemReferenceData(
                collectionIndex = collectionIndex,
                collectionType = collectionType,
                navigationItemId = navigationItemId,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl,
            )
        }
    }
}
