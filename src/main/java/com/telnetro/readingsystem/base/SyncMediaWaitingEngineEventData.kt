/*
 * Describes a sync media engine event that reports whether playback is waiting on media object
 * renderers and on reader view synchronization, and moves it to and from JSON. It adds two flags
 * to the fields of SyncMediaEngineEventData, whose constructor receives the other four values
 * unchanged. serialize appends the flags inside an object the caller opens, and parse reads all
 * six values from one flat object node.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class SyncMediaWaitingEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
  type: EngineEventDataType,
  approximateElapsedTimeMs: Int,
  syncMediaTimelinePosition: SyncMediaTimelinePositionData,
  val waitingForMediaObjectRenderers: Boolean,
  val waitingForReaderViewSynchronization: Boolean
) : SyncMediaEngineEventData(
  objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {
  /**
   * The base call runs first, so whatever SyncMediaEngineEventData writes comes before the two
   * flags within the same object.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator);
    generator.writeFieldName("waitingForMediaObjectRenderers")
    generator.writeBoolean(this.waitingForMediaObjectRenderers)
    generator.writeFieldName("waitingForReaderViewSynchronization")
    generator.writeBoolean(this.waitingForReaderViewSynchronization)
  }

  companion object {
    fun parse(node: ObjectNode): SyncMediaWaitingEngineEventData {
      val objectType = node.get("objectType")
      // objectType is the only optional property here, and when it is absent it falls back to the
      // same default as the constructor.
      val objectTypeParsed = if (objectType == null) EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT else EngineEventDataObjectType.parse(objectType)
      val type = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'type'")
      val typeParsed = EngineEventDataType.parse(type)
      val approximateElapsedTimeMs = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'approximateElapsedTimeMs'")
      val approximateElapsedTimeMsParsed = approximateElapsedTimeMs.asInt()
      val syncMediaTimelinePosition = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'syncMediaTimelinePosition'")
      // The timeline position must be a JSON object. Any other value, including an explicit JSON
      // null, throws IOException quoting the node.
      val syncMediaTimelinePositionParsed = if (syncMediaTimelinePosition is ObjectNode) SyncMediaTimelinePositionData.parse(syncMediaTimelinePosition) else throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + syncMediaTimelinePosition)
      val waitingForMediaObjectRenderers = node.get("waitingForMediaObjectRenderers") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForMediaObjectRenderers'")
      // asBoolean does not reject odd input: a non-zero number or the text true gives true, and
      // anything else gives false.
      val waitingForMediaObjectRenderersParsed = waitingForMediaObjectRenderers.asBoolean()
      val waitingForReaderViewSynchronization = node.get("waitingForReaderViewSynchronization") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForReaderViewSynchronization'")
      val waitingForReaderViewSynchronizationParsed = waitingForReaderViewSynchronization.asBoolean()
      return SyncMediaWaitingEngineEventData(objectTypeParsed, typeParsed, approximateElapsedTimeMsParsed, syncMediaTimelinePositionParsed, waitingForMediaObjectRenderersParsed, waitingForReaderViewSynchronizationParsed)
    }
  }
}
