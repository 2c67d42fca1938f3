/*
 * Maps the publication metadata kind to and from a JSON string, where each constant's text equals
 * its name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Identify the metadata type for the publication
 */
public enum class PublicationMetadataType(public val value: String) {
  EPUB_PUBLICATION_METADATA("EPUB_PUBLICATION_METADATA"),
  PUBLICATION_METADATA("PUBLICATION_METADATA"),
  PDF_PUBLICATION_METADATA("PDF_PUBLICATION_METADATA"),
  WP_PUBLICATION_METADATA("WP_PUBLICATION_METADATA");

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    /**
     * Built once on first use from all constants; lookup is by exact text, so
     * "PDF_PUBLICATION_METADATA" matches but the lowercase form does not.
     */
    private val valueMapper: HashMap<String, PublicationMetadataType> by lazy {
      val mapper = HashMap<String, PublicationMetadataType>()
      values().forEach {
        mapper[it.value] = it
      }
      mapper
    }

    /**
     * asText is used without a type check, so any node whose text is not in the map throws
     * IOException.
     */
    public fun parse(node: JsonNode): PublicationMetadataType {
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationMetadataType: '$node'")
    }
  }
}
