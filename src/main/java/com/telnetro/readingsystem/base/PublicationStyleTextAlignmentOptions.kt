/*
 * Holds which text alignments to keep and which to apply by default, and converts them to and from
 * JSON by handing each alignment to TextAlignment's own serialize and parse. When parsing, both
 * fields are required, and either one missing gives an IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleTextAlignmentOptions(
  /**
   * The alignment values that should be preserved.
   */
  val preserved: List<TextAlignment>,
  
  /**
   * The default text alignment.
   */
  val defaultAlignment: TextAlignment
) {
  
  fun serialize(
    generator: JsonGenerator
  ) {
    generator.writeFieldName("preserved")
    generator.writeStartArray()
    
    for (preservedElementNode in preserved) {
      preservedElementNode.serialize(generator)
    }
    
    // preserved is written as an array in list order, before defaultAlignment; an empty list gives
    // [].
    generator.writeEndArray()
    generator.writeFieldName("defaultAlignment")
    defaultAlignment.serialize(generator)
  }
  
  companion object {
    fun parse(
      node: ObjectNode
    ): PublicationStyleTextAlignmentOptions {
      val preserved = run {
        val propertyNode = node["preserved"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStyleTextAlignmentOptions: 'preserved'")
        
        // map walks the node's children: the elements of an array in order, or the values of an
        // object. A scalar has no children, so it yields an empty list instead of an error.
        propertyNode.map { ele ->
          TextAlignment.parse(ele)
        }
      }
      
      val defaultAlignment = run {
        val propertyNode = node["defaultAlignment"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing PublicationStyleTextAlignmentOptions: 'defaultAlignment'")
        
        TextAlignment.parse(propertyNode)
      }
      
      return PublicationStyleTextAlignmentOptions(
        preserved = preserved,
        defaultAlignment = defaultAlignment
      )
    }
  }
}
