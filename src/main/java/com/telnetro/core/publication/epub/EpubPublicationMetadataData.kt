/*
 * Holds EPUB publication metadata and converts it to and from Jackson JSON. The data is a list of
 * metadata items, three integer index lists for identifiers, languages and titles, and an optional
 * unique identifier. serialize adds the unique identifier after the base fields, inside an object
 * the caller has opened. parse reads each list and the identifier back, and it requires every key
 * to be present even when the value is null.
 */
package com.telnetro.core.publication.epub

import com.telnetro.core.publication.base.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The type tag passed to the base class is always EPUB_PUBLICATION_METADATA, and only
 * uniqueIdentifier is stored in this subclass.
 */
public class EpubPublicationMetadataData(all: List<PublicationMetadataItem>, identifierIndexes: List<Int>, languageIndexes: List<Int>, titleIndexes: List<Int>, public val uniqueIdentifier: PublicationMetadataItem?) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.EPUB_PUBLICATION_METADATA) {
  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // Fields go into an object the caller has opened, as EpubPublicationData.serialize does around
    // this call.
    super.serialize(generator)

    // An absent identifier is written as an explicit null, since parse throws if the
    // uniqueIdentifier key is missing.
    if (uniqueIdentifier != null) {
      generator.writeFieldName("uniqueIdentifier")
      generator.writeStartObject()
      uniqueIdentifier.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("uniqueIdentifier")
    }
  }

  companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): EpubPublicationMetadataData {
      val allNode = node.get("all") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'all'")
      // Items keep their JSON order. Any element that is not an object aborts the parse with
      // IOException.
      val all = mutableListOf<PublicationMetadataItem>()
      for (element in allNode) {
        if (element !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $element")
        all.add(PublicationMetadataItem.parse(element))
      }

      val identifierIndexesNode = node.get("identifierIndexes") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'identifierIndexes'")
      val identifierIndexes = mutableListOf<Int>()
      // Jackson's asInt converts each element and gives 0 for values it cannot read as a number.
      // The indexes are taken as given, with no check against the size of all. For example, [0, 2]
      // yields listOf(0, 2).
      for (element in identifierIndexesNode) {
        identifierIndexes.add(element.asInt())
      }

      val languageIndexesNode = node.get("languageIndexes") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'languageIndexes'")
      val languageIndexes = mutableListOf<Int>()
      for (element in languageIndexesNode) {
        languageIndexes.add(element.asInt())
      }

      val titleIndexesNode = node.get("titleIndexes") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'titleIndexes'")
      val titleIndexes = mutableListOf<Int>()
      for (element in titleIndexesNode) {
        titleIndexes.add(element.asInt())
      }

      val uniqueIdentifierNode = node.get("uniqueIdentifier") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'uniqueIdentifier'")
      // There are three cases: JSON null gives null, an object is parsed as a
      // PublicationMetadataItem, and anything else, such as a string, raises IOException.
      val uniqueIdentifier = if (uniqueIdentifierNode.isNull) null else if (uniqueIdentifierNode is ObjectNode) PublicationMetadataItem.parse(uniqueIdentifierNode) else throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $uniqueIdentifierNode")

      return EpubPublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, uniqueIdentifier)
    }
  }
}
