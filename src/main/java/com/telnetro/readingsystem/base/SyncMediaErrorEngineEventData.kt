/*
 * Reports a sync-media player error as an engine event, adding the error text, an optional
 * message, an error type, the paused flag and a segment index to the timeline event data it
 * inherits. serialize writes the inherited fields through super and then its own; parse reads them
 * all back from one ObjectNode, repeating the parent's rules for the inherited keys rather than
 * calling SyncMediaEngineEventData.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to SYNC_MEDIA_ERROR_ENGINE_EVENT rather than the parent's default, and is
 * passed on to the base class.
 */
class SyncMediaErrorEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val error: String,
    val errorMessage: String?,
    val errorType: SyncMediaPlayerErrorType,
    val paused: Boolean,
    val segmentIndex: Int
) : SyncMediaEngineEventData(objectType = objectType, type = type, approximateElapsedTimeMs = approximateElapsedTimeMs, syncMediaTimelinePosition = syncMediaTimelinePosition) {
    /**
     * Runs after the parent's serialize, so the inherited fields and the error fields end up side
     * by side in one flat object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("error")
        generator.writeString(error)
        val errorMessage = errorMessage
        // A null message is written as an explicit JSON null rather than left out, because parse
        // throws when the errorMessage key is absent.
        if (errorMessage != null) {
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        } else {
            generator.writeNullField("errorMessage")
        }
        generator.writeFieldName("errorType")
        val errorType = errorType
        errorType.serialize(generator)
        generator.writeFieldName("paused")
        generator.writeBoolean(paused)
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    companion object {
        /**
         * objectType is the only optional key; errorMessage must be present but may be null.
         * asBoolean and asInt do not reject mismatched types, so a paused value given as the
         * string "true" reads as true, and a segmentIndex they cannot convert becomes 0.
         */
        fun parse(node: ObjectNode): SyncMediaErrorEngineEventData {
            return SyncMediaErrorEngineEventData(
                objectType = node.get("objectType")
                    ?.let { EngineEventDataObjectType.parse(node = it) }
                    ?: EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
                type = node.get("type")
                    ?.let { EngineEventDataType.parse(node = it) }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'type'"),
                approximateElapsedTimeMs = node.get("approximateElapsedTimeMs")
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'approximateElapsedTimeMs'"),
                syncMediaTimelinePosition = node.get("syncMediaTimelinePosition")
                    ?.let { node ->
                        (node as? ObjectNode)
                            ?.let { objectNode -> SyncMediaTimelinePositionData.parse(node = objectNode) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${node}")
                    }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'syncMediaTimelinePosition'"),
                error = node.get("error")
                    ?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'error'"),
                errorMessage = (node.get("errorMessage")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorMessage'"))
                    .let { if (it.isNull) { null } else { it.asText() } },
                errorType = node.get("errorType")
                    ?.let { SyncMediaPlayerErrorType.parse(node = it) }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorType'"),
                paused = node.get("paused")
                    ?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'paused'"),
                segmentIndex = node.get("segmentIndex")
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'segmentIndex'")
            )
        }
    }
}
