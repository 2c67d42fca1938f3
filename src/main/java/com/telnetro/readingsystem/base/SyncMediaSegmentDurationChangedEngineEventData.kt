/*
 * Carries the old and new duration of one sync media segment, at the given index, on top of the
 * common sync media event fields that the base class holds. serialize appends this class's three
 * numbers after the base fields. parse rebuilds an instance from a Jackson ObjectNode. It needs
 * every property except objectType, which falls back to SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT
 * when absent. A missing property or a wrong node shape raises IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * This event is triggered when the duration of a sync media segment changes.
 */
class SyncMediaSegmentDurationChangedEngineEventData (
    objectType: EngineEventDataObjectType  = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT ,
    type: EngineEventDataType ,
    approximateElapsedTimeMs: Int ,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData ,
    newDurationMs: Int ,
    oldDurationMs: Int ,
    segmentIndex: Int
) : SyncMediaEngineEventData(
        objectType ,
        type ,
        approximateElapsedTimeMs ,
        syncMediaTimelinePosition
    ) {
    /**
     * The new duration of the segment
     */
    val newDurationMs: Int = newDurationMs

    /**
     * The old duration of the segment
     */
    val oldDurationMs: Int = oldDurationMs

    /**
     * The segment index
     */
    val segmentIndex: Int = segmentIndex

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // The base fields are written first, so in the output this event's fields always follow
        // the inherited ones.
        super.serialize(generator)
        // writeFieldName is only legal while the generator is inside an open JSON object, and
        // nothing here opens or closes one, so the caller must provide it.
        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)
        generator.writeFieldName("oldDurationMs")
        generator.writeNumber(oldDurationMs)
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentDurationChangedEngineEventData {
            val objectTypeNode = node.get("objectType")
            // Only a missing key selects the default; an explicit JSON null yields a NullNode,
            // which is not Kotlin null and goes to EngineEventDataObjectType.parse.
            val objectTypeTmpValue = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)
            // A missing key throws an IOException that names the property, so a malformed payload
            // fails here rather than producing a partly filled event.
            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'type'")
            val typeTmpValue = EngineEventDataType.parse(typeNode)
            val approximateElapsedTimeMsNode = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'approximateElapsedTimeMs'")
            // asInt is lenient: text "1500" gives 1500, while a JSON null or non-numeric text
            // gives 0 instead of failing.
            val approximateElapsedTimeMsTmpValue = approximateElapsedTimeMsNode.asInt()
            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'syncMediaTimelinePosition'")
            // An explicit JSON null or any non-object value fails this check and throws, so the
            // position can never be null.
            val syncMediaTimelinePositionTmpValue = if (syncMediaTimelinePositionNode is ObjectNode)
                SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)
            else
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")


            val newDurationMsNode = node.get("newDurationMs")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'newDurationMs'"
                )
            // As with the other integers, nothing checks the sign or compares it with
            // oldDurationMs, so old 4000 and new 0 parse as given.
            val newDurationMsTmpValue = newDurationMsNode.asInt()
            val oldDurationMsNode = node.get("oldDurationMs")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'oldDurationMs'"
                )
            val oldDurationMsTmpValue = oldDurationMsNode.asInt()
            val segmentIndexNode = node.get("segmentIndex")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'segmentIndex'"
                )
            // The index is taken as is with no range check against any segment list.
            val segmentIndexTmpValue = segmentIndexNode.asInt()
            // Arguments are passed by position, so their order must match the primary constructor
            // exactly.
            return SyncMediaSegmentDurationChangedEngineEventData(
                objectTypeTmpValue,
                typeTmpValue,
                approximateElapsedTimeMsTmpValue,
                syncMediaTimelinePositionTmpValue,
                newDurationMsTmpValue,
                oldDurationMsTmpValue,
                segmentIndexTmpValue
            )
        }
    }
}
