/*
 * Holds a palette's five color strings and moves them to and from JSON. serialize writes the five
 * fields into an object the caller has already opened. parse reads them back from an ObjectNode,
 * requires every field, and throws an IOException naming the first missing one, checked in
 * declaration order.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Defines a publication color palette.
 */
data class PublicationStylePalette(
  /**
   * The accent color for the palette.
   */
  val accent: String,
  
  /**
   * The background color when in dark mode.
   */
  val backgroundDark: String,
  
  /**
   * The background color when in light mode.
   */
  val backgroundLight: String,
  
  /**
   * The foreground color when in dark mode.
   */
  val foregroundDark: String,
  
  /**
   * The foreground color when in light mode.
   */
  val foregroundLight: String
) {
  
  /**
   * Writes field name/value pairs only, so it must run between the caller's writeStartObject and
   * writeEndObject. Field order is fixed, starting with accent.
   */
  fun serialize(
    generator: JsonGenerator
  ) {
    generator.writeFieldName("accent")
    generator.writeString(accent)
    
    generator.writeFieldName("backgroundDark")
    generator.writeString(backgroundDark)
    
    generator.writeFieldName("backgroundLight")
    generator.writeString(backgroundLight)
    
    generator.writeFieldName("foregroundDark")
    generator.writeString(foregroundDark)
    
    generator.writeFieldName("foregroundLight")
    generator.writeString(foregroundLight)
  }
  
  companion object {
    fun parse(
      node: ObjectNode
    ): PublicationStylePalette {
      // Each field is read in its own run block. An absent key makes node[...] return Kotlin null
      // and triggers the throw. An explicit JSON null is a NullNode, so it passes the check, and
      // asText turns it into the text "null".
      val accent = run {
        val propertyNode = node["accent"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStylePalette: 'accent'")
        
        // asText does not check the type, so a number such as 255 becomes "255" instead of being
        // rejected.
        propertyNode.asText()
      }
      
      val backgroundDark = run {
        val propertyNode = node["backgroundDark"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStylePalette: 'backgroundDark'")
        
        propertyNode.asText()
      }
      
      val backgroundLight = run {
        val propertyNode = node["backgroundLight"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStylePalette: 'backgroundLight'")
        
        propertyNode.asText()
      }
      
      val foregroundDark = run {
        val propertyNode = node["foregroundDark"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStylePalette: 'foregroundDark'")
        
        propertyNode.asText()
      }
      
      val foregroundLight = run {
        val propertyNode = node["foregroundLight"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStylePalette: 'foregroundLight'")
        
        propertyNode.asText()
      }
      
      return PublicationStylePalette(
        accent = accent,
        backgroundDark = backgroundDark,
        backgroundLight = backgroundLight,
        foregroundDark = foregroundDark,
        foregroundLight = foregroundLight
      )
    }
  }
}
