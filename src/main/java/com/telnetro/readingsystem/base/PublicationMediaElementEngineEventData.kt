/*
 * Converts a media-element engine event, carrying playback position, duration, a media resource
 * and a target, to and from Jackson JSON. serialize first writes the base event fields through the
 * superclass, then this class's four fields, nesting the resource and the target as sub-objects.
 * The companion parse reads the same property names back from an ObjectNode. It picks the concrete
 * target class from the target's own objectType value, so a serialized SyncMediaSegmentTargetData
 * comes back as that subtype.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class PublicationMediaElementEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT,
  type: EngineEventDataType,
  val currentTimeMs: Int,
  val durationMs: Int,
  val mediaResource: EngineEventMediaResourceData,
  val target: EngineEventTargetData
): ReaderViewEngineEventData(objectType = objectType, type = type) {
  /**
   * Writes fields only and never the enclosing braces, so the caller must already have opened an
   * object. The base fields come first through super.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
    generator.writeFieldName("currentTimeMs")
    generator.writeNumber(this.currentTimeMs)
    generator.writeFieldName("durationMs")
    generator.writeNumber(this.durationMs)
    generator.writeFieldName("mediaResource")
    // The nested serialize calls also write bare fields, so each one is wrapped in its own
    // start/end object pair here.
    generator.writeStartObject()
    this.mediaResource.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("target")
    generator.writeStartObject()
    this.target.serialize(generator)
    generator.writeEndObject()
  }
  companion object {
    fun parse(node: ObjectNode): PublicationMediaElementEngineEventData {
      val objectTypeNode = node.get("objectType")
      // objectType is the only optional property and falls back to the media-element event value.
      // Every other property throws IOException when it is absent.
      val objectType = if (objectTypeNode == null) EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeNode)
      val typeNode = node.get("type")
      val type = if (typeNode == null) throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'type'") else EngineEventDataType.parse(typeNode)
      val currentTimeMsNode = node.get("currentTimeMs")
      val currentTimeMs = if (currentTimeMsNode == null) throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'currentTimeMs'") else currentTimeMsNode.asInt()
      val durationMsNode = node.get("durationMs")
      val durationMs = if (durationMsNode == null) throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'durationMs'") else durationMsNode.asInt()
      val mediaResourceNode = node.get("mediaResource")
      val mediaResource = if (mediaResourceNode == null) throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'mediaResource'") else if (mediaResourceNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $mediaResourceNode") else EngineEventMediaResourceData.parse(mediaResourceNode)
      val targetNode = node.get("target")
      val target = if (targetNode == null) throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'target'") else if (targetNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: $targetNode") else {
        // Dispatches on the nested objectType string. ENGINE_EVENT_TARGET gives the base target
        // class, SYNC_MEDIA_SEGMENT_TARGET gives the subtype, and any other value throws
        // IOException.
        val subType = targetNode.get("objectType").asText()
        if (subType == "ENGINE_EVENT_TARGET") {
          EngineEventTargetData.parse(targetNode)
        } else if (subType == "SYNC_MEDIA_SEGMENT_TARGET") {
          SyncMediaSegmentTargetData.parse(targetNode)
        } else {
          throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subType'")
        }
      }
      return PublicationMediaElementEngineEventData(
        objectType = objectType,
        type = type,
        currentTimeMs = currentTimeMs,
        durationMs = durationMs,
        mediaResource = mediaResource,
        target = target
      )
    }
  }
}
