/*
 * Holds a sync-media engine event about a playback range, adding the range and an optional removal
 * reason to the fields that SyncMediaEngineEventData handles. serialize writes into an object that
 * the caller has already opened. It writes the inherited fields first, then the range as a nested
 * object, then the reason only when it is set. The companion parse reads the same fields back from
 * a Jackson ObjectNode, so what serialize writes can be parsed into an equal set of values.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to SYNC_MEDIA_RANGE_ENGINE_EVENT, which is the same value parse falls back
 * to when the JSON has no "objectType".
 */
public class SyncMediaRangeEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    public val playbackRange: SyncMediaPlaybackRangeData,
    public val reason: SyncMediaRangePlaybackRemoveReason? = null,
) : SyncMediaEngineEventData(
    objectType,
    type,
    approximateElapsedTimeMs,
    syncMediaTimelinePosition,
) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        generator.writeFieldName("playbackRange")
        // playbackRange.serialize is called between these start and end calls, so its output lands
        // inside a nested object; parse later insists that this value is an ObjectNode.
        generator.writeStartObject()
        playbackRange.serialize(generator)
        generator.writeEndObject()

        // A null reason leaves the field out entirely instead of writing JSON null; parse reads
        // the missing field back as null.
        reason?.let {
            generator.writeFieldName("reason")
            it.serialize(generator)
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): SyncMediaRangeEngineEventData {
            val parsedObjectType: EngineEventDataObjectType
            // Unlike the later fields, a missing objectType is not an error and falls back to the
            // range-event default.
            val objectType = node.get("objectType")
            if (objectType == null) {
                parsedObjectType = EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT
            } else {
                parsedObjectType = EngineEventDataObjectType.parse(objectType)
            }

            // type, approximateElapsedTimeMs, syncMediaTimelinePosition and playbackRange are
            // required, and each one that is missing raises an IOException naming the property.
            val type = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'type'")
            val parsedType = EngineEventDataType.parse(type)

            val approximateElapsedTimeMs = node.get("approximateElapsedTimeMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'approximateElapsedTimeMs'")
            // asInt converts without checking the node type, so a text value such as "abc" becomes
            // 0 instead of failing.
            val parsedApproximateElapsedTimeMs = approximateElapsedTimeMs.asInt()

            val syncMediaTimelinePosition = node.get("syncMediaTimelinePosition")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'syncMediaTimelinePosition'")
            // The nested parse methods take an ObjectNode, so a non-object value is rejected here
            // and its JSON text is put in the message.
            if (syncMediaTimelinePosition !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePosition")
            }
            val parsedSyncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePosition)

            val playbackRange = node.get("playbackRange")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'playbackRange'")
            if (playbackRange !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeData. Actual: $playbackRange")
            }
            val parsedPlaybackRange = SyncMediaPlaybackRangeData.parse(playbackRange)

            // An explicit JSON null comes back as a NullNode, not Kotlin null, so it still reaches
            // the enum parser, where the text "null" matches no constant and throws.
            val reason = node.get("reason")
            val parsedReason = reason?.let { SyncMediaRangePlaybackRemoveReason.parse(it) }

            return SyncMediaRangeEngineEventData(
                parsedObjectType,
                parsedType,
                parsedApproximateElapsedTimeMs,
                parsedSyncMediaTimelinePosition,
                parsedPlaybackRange,
                parsedReason,
            )
        }
    }
}
