/*
 * Holds a spine document's serializable state and converts it to and from JSON. Unlike
 * ReaderDocument, it refers to its source content document by spine index and does not hold the
 * document or its publication. serialize writes fields into an object the caller has opened. parse
 * requires all five fields and throws an IOException for the first one missing.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderDocumentData(
  val availableSyncMediaFormats: List<SyncMediaFormat>,
  val indexInSpine: Int,
  val locator: SimpleLocatorData,
  val reflowable: Boolean,
  val sourceContentDocumentIndexInSpine: Int
) {
  
  fun serialize(
    generator: JsonGenerator
  ) {
    generator.writeFieldName("availableSyncMediaFormats")
    generator.writeStartArray()
    
    for (availableSyncMediaFormatsElementNode in availableSyncMediaFormats) {
      availableSyncMediaFormatsElementNode.serialize(generator)
    }
    
    generator.writeEndArray()
    generator.writeFieldName("indexInSpine")
    generator.writeNumber(indexInSpine)
    generator.writeFieldName("locator")
    // The locator's fields are wrapped in their own object here, which matches parse, since parse
    // accepts locator only as an object.
    generator.writeStartObject()
    locator.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("reflowable")
    generator.writeBoolean(reflowable)
    generator.writeFieldName("sourceContentDocumentIndexInSpine")
    generator.writeNumber(sourceContentDocumentIndexInSpine)
  }
  
  companion object {
    fun parse(
      node: ObjectNode
    ): ReaderDocumentData {
      val availableSyncMediaFormats = run {
        val propertyNode = node["availableSyncMediaFormats"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing ReaderDocumentData: 'availableSyncMediaFormats'")
        
        propertyNode.map { ele ->
          SyncMediaFormat.parse(ele)
        }
      }
      
      val indexInSpine = run {
        val propertyNode = node["indexInSpine"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing ReaderDocumentData: 'indexInSpine'")
        
        // asInt converts instead of checking: numeric text such as "3" gives 3, and a non-numeric
        // value gives 0.
        propertyNode.asInt()
      }
      
      val locator = run {
        val propertyNode = node["locator"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing ReaderDocumentData: 'locator'")
        
        // SimpleLocatorData.parse takes an ObjectNode, so arrays, scalars and JSON null are
        // rejected here, with the offending node quoted in the message.
        if (propertyNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing " +
            "SimpleLocatorData. Actual: $propertyNode")
        }
        
        SimpleLocatorData.parse(propertyNode)
      }
      
      val reflowable = run {
        val propertyNode = node["reflowable"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing ReaderDocumentData: 'reflowable'")
        
        // asBoolean is also lenient: the text "true" or a nonzero number gives true, and anything
        // else gives false.
        propertyNode.asBoolean()
      }
      
      val sourceContentDocumentIndexInSpine = run {
        val propertyNode = node["sourceContentDocumentIndexInSpine"] ?: throw IOException("JsonParser: " +
          "Property missing when parsing ReaderDocumentData: 'sourceContentDocumentIndexInSpine'")
        
        propertyNode.asInt()
      }
      
      return ReaderDocumentData(
        availableSyncMediaFormats = availableSyncMediaFormats,
        indexInSpine = indexInSpine,
        locator = locator,
        reflowable = reflowable,
        sourceContentDocumentIndexInSpine = sourceContentDocumentIndexInSpine
      )
    }
  }
}
