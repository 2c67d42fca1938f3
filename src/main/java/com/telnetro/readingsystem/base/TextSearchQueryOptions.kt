/*
 * Holds text search query settings, each with a default, and converts them to and from JSON.
 * serialize writes them into an object the caller opens and nests the result options in their own
 * object. parse fills any missing property with the same default the constructor uses.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class TextSearchQueryOptions(
  val ignoreCase: Boolean = true,
  val searchResultOptions: TextSearchResultOptions = TextSearchResultOptions(),
  val whitespaceMode: TextSearchQueryWhitespaceMode = TextSearchQueryWhitespaceMode.COLLAPSE
) {
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("ignoreCase")
    generator.writeBoolean(this.ignoreCase)
    generator.writeFieldName("searchResultOptions")
    // The nested options get their own object markers here, which matches parse, since parse
    // accepts only an object node for this property.
    generator.writeStartObject()
    this.searchResultOptions.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("whitespaceMode")
    this.whitespaceMode.serialize(generator)
  }

  companion object {
    fun parse(node: ObjectNode): TextSearchQueryOptions {
      val ignoreCase = node.get("ignoreCase")
      val ignoreCaseParsed = if (ignoreCase == null) true else ignoreCase.asBoolean()
      val searchResultOptions = node.get("searchResultOptions")
      // An absent property yields the defaults. An explicit JSON null, however, is a node rather
      // than a Kotlin null, so it throws.
      val searchResultOptionsParsed = if (searchResultOptions == null) TextSearchResultOptions() else if (searchResultOptions is ObjectNode) TextSearchResultOptions.parse(searchResultOptions) else throw IOException("JsonParser: Expected an object when parsing TextSearchResultOptions. Actual: " + searchResultOptions)
      val whitespaceMode = node.get("whitespaceMode")
      val whitespaceModeParsed = if (whitespaceMode == null) TextSearchQueryWhitespaceMode.COLLAPSE else TextSearchQueryWhitespaceMode.parse(whitespaceMode)
      return TextSearchQueryOptions(ignoreCaseParsed, searchResultOptionsParsed, whitespaceModeParsed)
    }
  }
}
