/*
 * Maps the publication type to and from a JSON string through a lazily built text-to-constant map.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Identify the type of the publication
 */
public enum class PublicationType(public val value: String) {
  EPUB("EPUB"),
  PDF("PDF"),
  WP("WP");

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    private val valueMapper: HashMap<String, PublicationType> by lazy {
      val mapper = HashMap<String, PublicationType>()
      values().forEach {
        mapper[it.value] = it
      }
      mapper
    }

    public fun parse(node: JsonNode): PublicationType {
      // Matching is exact on the node's asText value: "EPUB" gives EPUB, while a number such as 1
      // becomes "1" and throws IOException.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationType: '$node'")
    }
  }
}
