/*
 * Carries the options of a native resource provider across the bridge as JSON. serialize writes
 * the four fields into a JSON object the caller has already opened, and the companion parse
 * rebuilds an instance from an ObjectNode. Each manifest entry goes through ResourceMetadata, with
 * this code writing the braces around it. Both directions treat a null manifest as an explicit
 * JSON null, so parse accepts what serialize writes.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.base.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class NativeResourceProviderOptions(
  val id: Int,
  val resourceManifest: List<ResourceMetadata>?,
  val useXTelnetroRangeHeader: Boolean,
  val allowRequestsFromHtmlElements: Boolean) {
  /**
   * Writes only field names and values, never the outer braces, so the caller must call
   * writeStartObject before and writeEndObject after. The fields come in the order id,
   * resourceManifest, useXTelnetroRangeHeader, allowRequestsFromHtmlElements.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("id")
    generator.writeNumber(this.id)
    
    this.resourceManifest?.let {
      generator.writeFieldName("resourceManifest")
      generator.writeStartArray()
      
      for (value in it) {
        generator.writeStartObject()
        // ResourceMetadata.serialize is called between the braces written here, so it supplies
        // only the entry's fields.
        value.serialize(generator)
        generator.writeEndObject()
      }
      
      generator.writeEndArray()
    } ?: run {
      // A null manifest still emits the key with a null value, because parse throws when the key
      // is absent.
      generator.writeNullField("resourceManifest")
    }
    
    generator.writeFieldName("useXTelnetroRangeHeader")
    generator.writeBoolean(this.useXTelnetroRangeHeader)
    
    generator.writeFieldName("allowRequestsFromHtmlElements")
    generator.writeBoolean(this.allowRequestsFromHtmlElements)
    
  }
  
  public companion object {
    @Suppress("UNUSED_PARAMETER")
    public fun parse(node: ObjectNode) : NativeResourceProviderOptions {
      // Extract 'id'
      val idNode = node.get("id") ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'id'")
      // asInt yields 0 for a value Jackson can't read as a number, such as the string "abc",
      // instead of throwing.
      val id = idNode.asInt()
      
      // Extract 'resourceManifest'
      val resourceManifestNode = node.get("resourceManifest") ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'resourceManifest'")
      
      // node.get returns null only for an absent key, while a JSON null arrives as a NullNode. So
      // {"resourceManifest": null} gives a null list, and [] gives an empty list.
      var resourceManifest: List<ResourceMetadata>? = null
      if (!resourceManifestNode.isNull) {
        // 10 is only the starting capacity, and the list grows for longer manifests.
        val resourceManifestList = ArrayList<ResourceMetadata>(10)
        for (value in resourceManifestNode) {
          if (value is ObjectNode) {
            resourceManifestList.add(ResourceMetadata.parse(value))
          } else {
            // A single non-object element aborts the whole parse, and the partly filled list is
            // dropped.
            throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $value")
          }
        }
        
        resourceManifest = resourceManifestList
      }
      
      // Extract 'useXTelnetroRangeHeader'
      val useXTelnetroRangeHeaderNode = node.get("useXTelnetroRangeHeader") ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'useXTelnetroRangeHeader'")
      // asBoolean yields false for a value it can't read as a boolean.
      val useXTelnetroRangeHeader = useXTelnetroRangeHeaderNode.asBoolean()
      
      // Extract 'allowRequestsFromHtmlElements'
      val allowRequestsFromHtmlElementsNode = node.get("allowRequestsFromHtmlElements") ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'allowRequestsFromHtmlElements'")
      val allowRequestsFromHtmlElements = allowRequestsFromHtmlElementsNode.asBoolean()
      
      return NativeResourceProviderOptions(
        id = id,
        resourceManifest = resourceManifest,
        useXTelnetroRangeHeader = useXTelnetroRangeHeader,
        allowRequestsFromHtmlElements = allowRequestsFromHtmlElements
      )
    }
    
  }
}
