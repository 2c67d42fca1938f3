/*
 * Converts a metadata item, and the tree of items that refine it, to and from JSON through
 * Jackson. serialize writes the item's four fields into an object the caller has already opened,
 * and wraps each nested value in its own object and each refining item in an array element, so the
 * nested serialize methods only write fields. parse does the reverse from an ObjectNode and throws
 * IOException for any missing key, so text written by serialize reads back as an equal item.
 */
package com.telnetro.core.publication.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The key-value pairs that identify structured machine-readable metadata used in the publication.
 */
public data class PublicationMetadataItem(
  val content: LocalizableString,
  val contentScheme: RdfaProperty?,
  val property: RdfaProperty,
  val refinedBy: List<PublicationMetadataItem>,
) {
  /**
   * Writes fields only; the caller must call writeStartObject before and writeEndObject after, as
   * the refinedBy loop below does for each child.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("content")
    generator.writeStartObject()
    content.serialize(generator)
    generator.writeEndObject()
    if (contentScheme != null) {
      generator.writeFieldName("contentScheme")
      generator.writeStartObject()
      contentScheme.serialize(generator)
      generator.writeEndObject()
    } else {
      // An absent scheme is written as an explicit null rather than left out, because parse
      // rejects a missing contentScheme key.
      generator.writeNullField("contentScheme")
    }

    generator.writeFieldName("property")
    generator.writeStartObject()
    property.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("refinedBy")
    generator.writeStartArray()
    // Recurses into each refining item in list order; an empty list gives an empty array.
    this.refinedBy.forEach {
      generator.writeStartObject()
      it.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }

  public companion object {
    public fun parse(node: ObjectNode): PublicationMetadataItem {
      val contentField = node["content"]
      if (contentField == null)  {
        throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'content'")
      }
      val contentValue = if (contentField is ObjectNode) {
        LocalizableString.parse(contentField)
      } else {
        throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $contentField")
      }
      val contentSchemeField = node["contentScheme"]
      if (contentSchemeField == null)  {
        throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'contentScheme'")
      }
      // A JSON null is accepted here and becomes a null scheme, while content and property must be
      // objects.
      val contentSchemeValue = if (contentSchemeField.isNull) {
        null
      } else if (contentSchemeField is ObjectNode) {
        RdfaProperty.parse(contentSchemeField)
      } else {
        throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: $contentSchemeField")
      }
      val propertyField = node["property"]
      if (propertyField == null)  {
        throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'property'")
      }
      val propertyValue = if (propertyField is ObjectNode) {
        RdfaProperty.parse(propertyField)
      } else {
        throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: $propertyField")
      }
      val refinedByField = node["refinedBy"]
      if (refinedByField == null)  {
        throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'refinedBy'")
      }
      // Every element must be an object, so [{...}, 3] fails on the 3 and no item is returned.
      val refinedByValue = refinedByField.map { refinedByValueItem ->
        if (refinedByValueItem is ObjectNode) {
          PublicationMetadataItem.parse(refinedByValueItem)
        } else {
          throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $refinedByValueItem")
        }
      }
      return PublicationMetadataItem(
        content = contentValue,
        contentScheme = contentSchemeValue,
        property = propertyValue,
        refinedBy = refinedByValue,
      )
    }
  }
}
