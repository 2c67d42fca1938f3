/*
 * Maps the two whitespace handling modes of a text search query to upper-case JSON strings, which
 * serialize writes bare and parse reads back through a lazily built lookup map.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class TextSearchQueryWhitespaceMode(
  val value: String
) {
  COLLAPSE("COLLAPSE"),
  IGNORE("IGNORE");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    private val valueMapper: HashMap<String, TextSearchQueryWhitespaceMode> by lazy {
      val map = HashMap<String, TextSearchQueryWhitespaceMode>()
      for (value in values()) {
        map.put(value.value, value)
      }
      map
    }

    /**
     * Matching is case-sensitive, so "collapse" in lower case throws IOException.
     */
    fun parse(node: JsonNode): TextSearchQueryWhitespaceMode {
      val value = this.valueMapper.get(node.asText())
      if (value == null) {
        throw IOException("JsonParser: Unexpected enum value for TextSearchQueryWhitespaceMode: '$node'")
      }
      return value
    }
  }
}
