/*
 * Holds one reference from a text-to-speech block back to a range in a content block, and converts
 * it to and from JSON with Jackson. serialize writes the five fields into an object the caller has
 * already opened. parse rebuilds the instance from an object node, so the caller supplies the
 * object markers around both.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class SyncMediaTtsContentBlockRefSource(
  val contentBlockId: Int,
  val endOffset: Int,
  val srcMap: String,
  val startOffset: Int,
  val ttsOffset: Int
) {
  /**
   * Writes name and value pairs only, with no object markers, so the caller must open and close
   * the enclosing object.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("contentBlockId")
    generator.writeNumber(this.contentBlockId)
    generator.writeFieldName("endOffset")
    generator.writeNumber(this.endOffset)
    generator.writeFieldName("srcMap")
    generator.writeString(this.srcMap)
    generator.writeFieldName("startOffset")
    generator.writeNumber(this.startOffset)
    generator.writeFieldName("ttsOffset")
    generator.writeNumber(this.ttsOffset)
  }

  companion object {
    /**
     * Every property is required, and a missing one throws IOException. An offset that is present
     * but not numeric is not rejected, because asInt yields 0 for it.
     */
    fun parse(node: ObjectNode): SyncMediaTtsContentBlockRefSource {
      val contentBlockId = node.get("contentBlockId") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'contentBlockId'")
      val contentBlockIdParsed = contentBlockId.asInt()
      val endOffset = node.get("endOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'endOffset'")
      val endOffsetParsed = endOffset.asInt()
      val srcMap = node.get("srcMap") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'srcMap'")
      val srcMapParsed = srcMap.asText()
      val startOffset = node.get("startOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'startOffset'")
      val startOffsetParsed = startOffset.asInt()
      val ttsOffset = node.get("ttsOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'ttsOffset'")
      val ttsOffsetParsed = ttsOffset.asInt()
      return SyncMediaTtsContentBlockRefSource(contentBlockIdParsed, endOffsetParsed, srcMapParsed, startOffsetParsed, ttsOffsetParsed)
    }
  }
}
