/*
 * Carries an engine event reporting that a synchronized media segment has become active, adding a
 * segment index and a target list to the fields of SyncMediaEngineEventData. serialize first lets
 * the base class write the shared fields, then appends segmentIndex and a targets array into the
 * same object, which the caller opens. parse rebuilds the whole event from one ObjectNode, reading
 * the base properties and its own alike. When objectType is absent, parse defaults it to
 * SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT, the same default the constructor uses.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class SyncMediaSegmentActiveEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT,
  type: EngineEventDataType,
  approximateElapsedTimeMs: Int,
  syncMediaTimelinePosition: SyncMediaTimelinePositionData,
  val segmentIndex: Int,
  val targets: List<SyncMediaSegmentTargetData>
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {
  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // Base fields come first and share this object; the subclass fields follow them, so the output
    // is one flat object rather than a nested one.
    super.serialize(generator)
    generator!!.writeFieldName("segmentIndex")
    generator.writeNumber(segmentIndex)
    generator.writeFieldName("targets")
    generator.writeStartArray()
    for (x in targets) {
      // These start and end calls supply each target's enclosing object; an empty targets list is
      // written as [].
      generator.writeStartObject()
      x!!.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }

  companion object {
    @Throws(IOException::class)
    fun parse(objectNode: ObjectNode): SyncMediaSegmentActiveEngineEventData {
      val objectTypeNode: JsonNode? = objectNode.get("objectType")
      val objectType: EngineEventDataObjectType
      // A missing objectType falls back to this event's own kind, so input written without that
      // field still parses.
      if (objectTypeNode == null) {
        objectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT
      } else {
        objectType = EngineEventDataObjectType.parse(objectTypeNode)
      }
      val typeNode: JsonNode = objectNode.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'type'")
      val type: EngineEventDataType
      type = EngineEventDataType.parse(typeNode)
      val approximateElapsedTimeMsNode: JsonNode = objectNode.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'approximateElapsedTimeMs'")
      val approximateElapsedTimeMs: Int
      approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()
      val syncMediaTimelinePositionNode: JsonNode = objectNode.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'syncMediaTimelinePosition'")
      val syncMediaTimelinePosition: SyncMediaTimelinePositionData
      if (syncMediaTimelinePositionNode is ObjectNode) {
        syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${syncMediaTimelinePositionNode}")
      }
      val segmentIndexNode: JsonNode = objectNode.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'segmentIndex'")
      val segmentIndex: Int
      segmentIndex = segmentIndexNode.asInt()
      val targetsNode: JsonNode = objectNode.get("targets") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'targets'")
      val targets: MutableList<SyncMediaSegmentTargetData>
      targets = ArrayList<SyncMediaSegmentTargetData>()
      // Iterating a JsonNode visits the array elements; an empty array gives an empty list, and
      // the first non-object element aborts the whole parse with IOException.
      for (x in targetsNode) {
        var y: SyncMediaSegmentTargetData
        if (x is ObjectNode) {
          y = SyncMediaSegmentTargetData.parse(x)
        } else {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentTargetData. Actual: ${x}")
        }
        targets.add(y)
      }
      return SyncMediaSegmentActiveEngineEventData(
        objectType,
        type,
        approximateElapsedTimeMs,
        syncMediaTimelinePosition,
        segmentIndex,
        targets
      )
    }
  }
}
