/*
 * Maps the declared orientation to and from a JSON string, with the lookup map built lazily on
 * first parse.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Identify the orientation declared for the publication.
 */
public enum class PublicationOrientation(public val value: String) {
  LANDSCAPE("LANDSCAPE"),
  PORTRAIT("PORTRAIT"),
  AUTO("AUTO");

  /**
   * Writes a bare string value, so the caller must already have written the field name or be
   * inside an array.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    private val valueMapper: HashMap<String, PublicationOrientation> by lazy {
      val mapper = HashMap<String, PublicationOrientation>()
      values().forEach {
        mapper[it.value] = it
      }
      mapper
    }

    public fun parse(node: JsonNode): PublicationOrientation {
      // Text "AUTO" gives AUTO, while "auto" or any other text throws IOException.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationOrientation: '$node'")
    }
  }
}
