/*
 * Converts the event state enum to and from JSON strings: serialize writes the constant's value,
 * and parse resolves a node's text back to a constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderDocumentEventState(val value: String) {
  NOT_PROCESSED("NOT_PROCESSED"),
  PROCESSED("PROCESSED"),
  DEFAULT_PREVENTED("DEFAULT_PREVENTED");

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper: Map<String, ReaderDocumentEventState> by lazy {
      ReaderDocumentEventState.values().associateBy { it.value }
    }

    @Throws(IOException::class)
    fun parse(node: JsonNode): ReaderDocumentEventState {
      // Text that matches no value raises IOException instead of falling back to a default
      // constant.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '${node}'")
    }
  }
}
