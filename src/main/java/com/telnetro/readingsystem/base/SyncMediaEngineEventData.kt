/*
 * Carries a sync-media engine event that adds an elapsed time and a timeline position to the
 * EngineEventData fields, and moves it to and from JSON. serialize appends these after the base
 * fields and nests the position as an inner object; parse reads the same keys back, rebuilding the
 * position through SyncMediaTimelinePositionData.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class SyncMediaEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
    type: EngineEventDataType,
    val approximateElapsedTimeMs: Int,
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) : EngineEventData(objectType = objectType, type = type) {
    /**
     * Writes field names and values only, so the caller must already have opened the enclosing
     * JSON object; the base fields go first.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("approximateElapsedTimeMs")
        generator.writeNumber(approximateElapsedTimeMs)
        generator.writeFieldName("syncMediaTimelinePosition")
        // The position's serialize writes only fields, so its braces are opened and closed here.
        generator.writeStartObject()
        val syncMediaTimelinePosition = syncMediaTimelinePosition
        syncMediaTimelinePosition.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Only objectType may be absent, falling back to SYNC_MEDIA_ENGINE_EVENT; a missing type,
         * elapsed time or position throws IOException, as does a position that is not a JSON
         * object. An elapsed time that asInt cannot convert becomes 0.
         */
        fun parse(node: ObjectNode): SyncMediaEngineEventData {
            return SyncMediaEngineEventData(
                objectType = node.get("objectType")
                    ?.let { EngineEventDataObjectType.parse(node = it) }
                    ?: EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
                type = node.get("type")
                    ?.let { EngineEventDataType.parse(node = it) }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'type'"),
                approximateElapsedTimeMs = node.get("approximateElapsedTimeMs")
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'approximateElapsedTimeMs'"),
                syncMediaTimelinePosition = node.get("syncMediaTimelinePosition")
                    ?.let { node ->
                        (node as? ObjectNode)
                            ?.let { objectNode -> SyncMediaTimelinePositionData.parse(node = objectNode) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${node}")
                    }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'syncMediaTimelinePosition'")
            )
        }
    }
}
