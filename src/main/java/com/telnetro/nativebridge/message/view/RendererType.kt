/*
 * Lists the renderer kinds and maps each one to and from its JSON string, which here equals the
 * constant's name.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class RendererType(val value: String) {
  FLIP_BOOK("FLIP_BOOK"),
  SINGLE_DOCUMENT_SCROLL("SINGLE_DOCUMENT_SCROLL"),
  SINGLE_PAGE_SWIPE("SINGLE_PAGE_SWIPE"),
  SPREAD_SWIPE("SPREAD_SWIPE"),
  STACK("STACK");

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: JsonNode): RendererType {
      // Matching is exact, so any text other than the five values, including a different letter
      // case, throws IOException.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for RendererType: '$node'")
    }

    /**
     * Built once on first use, this maps each value string to its constant.
     */
    private val valueMapper: Map<String, RendererType> by lazy {
      val map = mutableMapOf<String, RendererType>()
      for (value in values()) {
        map[value.value] = value
      }
      map
    }

  }
}
