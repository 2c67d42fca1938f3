/*
 * Converts the font family keywords to and from JSON text. serialize writes a constant's value
 * string, and parse looks up the node's text in a map from value string to constant, throwing
 * IOException for any text that matches no constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PublicationStyleOptionsDefaultFontFamily(
  val value: String
) {
  SERIF("serif"),
  SANS_SERIF("sans-serif"),
  MONOSPACE("monospace"),
  CURSIVE("cursive"),
  FANTASY("fantasy");
  
  fun serialize(
    generator: JsonGenerator
  ) {
    generator.writeString(value)
  }
  
  companion object {
    /**
     * The map is filled once, on the first parse call. Lookups are exact and case-sensitive, so
     * "Serif" matches no constant.
     */
    private val valueMapper: HashMap<String, PublicationStyleOptionsDefaultFontFamily> by lazy {
      val mapping = HashMap<String, PublicationStyleOptionsDefaultFontFamily>()
      
      for (enumValue in PublicationStyleOptionsDefaultFontFamily.values()) {
        mapping[enumValue.value] = enumValue
      }
      
      mapping
    }
    
    fun parse(
      node: JsonNode
    ): PublicationStyleOptionsDefaultFontFamily {
      val enumValue = valueMapper[node.asText()]
      
      if (enumValue == null) {
        throw IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: " +
          "'$node'")
      }
      
      return enumValue
    }
  }
}
