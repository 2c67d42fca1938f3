/*
 * Describes one synchronized media segment: its approximate duration, how that duration is
 * classified, which spine document it belongs to, and the media objects it references. serialize
 * writes these as fields into an object the caller opens, and parse reads them back, treating all
 * four properties as required. The refs list is polymorphic, so parse picks the concrete
 * SyncMediaObjectRef class for each element from its 'type' string.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.formatadapter.epub.EpubSyncMediaTextRef
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaSegmentData(
  val approximateDurationMs: Int,
  val durationType: SyncMediaSegmentDurationType,
  val readerDocumentIndexInSpine: Int,
  val refs: List<SyncMediaObjectRef>
) {
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator!!.writeFieldName("approximateDurationMs")
    generator.writeNumber(approximateDurationMs)
    generator.writeFieldName("durationType")
    // No object is opened around durationType, so its serializer supplies this field's value
    // directly, unlike the refs below, which are each wrapped in an object.
    durationType!!.serialize(generator)
    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(readerDocumentIndexInSpine)
    generator.writeFieldName("refs")
    generator.writeStartArray()
    for (x in refs) {
      generator.writeStartObject()
      x!!.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }
  companion object {
    @Throws(IOException::class)
    fun parse(objectNode: ObjectNode): SyncMediaSegmentData {
      val approximateDurationMsNode: JsonNode = objectNode.get("approximateDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'approximateDurationMs'")
      val approximateDurationMs: Int
      approximateDurationMs = approximateDurationMsNode.asInt()
      val durationTypeNode: JsonNode = objectNode.get("durationType") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'")
      val durationType: SyncMediaSegmentDurationType
      durationType = SyncMediaSegmentDurationType.parse(durationTypeNode)
      val readerDocumentIndexInSpineNode: JsonNode = objectNode.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'readerDocumentIndexInSpine'")
      val readerDocumentIndexInSpine: Int
      readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
      val refsNode: JsonNode = objectNode.get("refs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'refs'")
      val refs: MutableList<SyncMediaObjectRef>
      refs = ArrayList<SyncMediaObjectRef>()
      for (x in refsNode) {
        var y: SyncMediaObjectRef
        if (x is ObjectNode) {
          val typeNode: JsonNode = x.get("type")
          val type: String
          // asText turns the discriminator into a string; a numeric type such as 5 becomes "5" and
          // falls through to the unknown-subtype error.
          type = typeNode.asText()
          // Each known discriminator maps to one ref class, with EpubSyncMediaTextRef for MO_TEXT
          // among them; a new ref kind needs a branch here, or any segment containing it fails to
          // parse.
          y = when (type) {
            "MO_TEXT" -> EpubSyncMediaTextRef.parse(x)
            "TTS_CONTENT_BLOCK" -> SyncMediaTtsContentBlockRef.parse(x)
            "AUDIO" -> SyncMediaAudioRef.parse(x)
            else -> throw IOException("JsonParser: Unknown subtype value when parsing SyncMediaObjectRef: '${type}'")
          }
        } else {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectRef. Actual: ${x}")
        }
        refs.add(y)
      }
      return SyncMediaSegmentData(
        approximateDurationMs,
        durationType,
        readerDocumentIndexInSpine,
        refs
      )
    }
  }
}
