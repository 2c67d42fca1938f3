/*
 * Maps the four text alignments to lower-case JSON strings, which serialize writes bare and parse
 * reads back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class TextAlignment(
  val value: String
) {
  CENTER("center"),
  JUSTIFY("justify"),
  LEFT("left"),
  RIGHT("right");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    private val valueMapper: HashMap<String, TextAlignment> by lazy {
      val map = HashMap<String, TextAlignment>()
      for (value in values()) {
        map.put(value.value, value)
      }
      map
    }

    /**
     * Lookup is exact and case-sensitive, so "Left" or a number throws IOException. The map is
     * built once, on the first parse.
     */
    fun parse(node: JsonNode): TextAlignment {
      val value = this.valueMapper.get(node.asText())
      if (value == null) {
        throw IOException("JsonParser: Unexpected enum value for TextAlignment: '$node'")
      }
      return value
    }
  }
}
