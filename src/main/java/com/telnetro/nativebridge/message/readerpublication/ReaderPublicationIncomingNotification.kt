/*
 * Defines the two progress notifications that arrive over the native bridge, one for a sync media
 * timeline and one for a content position timeline, each carrying an integer id and a double
 * progress value. Each subclass passes its wire type string up to NativeBridgeMessage, and its
 * serialize writes its own fields after the base fields. Its companion parse reads the same field
 * names back from an ObjectNode, so the names in serialize and parse must stay in step.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Being sealed, the subclasses are limited to the nested classes below, so a `when` over this type
 * can be exhaustive without an else branch.
 */
sealed class ReaderPublicationIncomingNotification constructor(
    type: String
) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class SyncMediaTimelineCreateProgress constructor(
        val syncMediaTimelineId: Int,
        val progress: Double
    ) : ReaderPublicationIncomingNotification("IReaderPublicationSyncMediaTimelineCreateProgressNotification") {
        /**
         * Writes field name/value pairs only, with no start or end of object, so Jackson requires
         * an object the caller has already opened; the base fields come first, then id, then
         * progress.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(this.syncMediaTimelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(this.progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SyncMediaTimelineCreateProgress {
                // ObjectNode.get returns null for an absent key, so the `!is JsonNode` test is
                // what rejects a missing property; an explicit JSON null arrives as a NullNode and
                // passes.
                val syncMediaTimelineIdChild = node.get("syncMediaTimelineId")
                if (syncMediaTimelineIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'syncMediaTimelineId'")
                }
                // asInt never throws: 7.9 becomes 7, the text "12" becomes 12, and text that is
                // not a number becomes 0.
                val syncMediaTimelineId: Int = syncMediaTimelineIdChild.asInt()
                val progressChild = node.get("progress")
                if (progressChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'progress'")
                }
                // asDouble converts in the same lenient way: the number 1 becomes 1.0 and the text
                // "0.25" becomes 0.25.
                val progress: Double = progressChild.asDouble()

                return SyncMediaTimelineCreateProgress(
                    syncMediaTimelineId,
                    progress,
                )
            }
        }
    }

    class ContentPositionTimelineCreateProgress constructor(
        val timelineId: Int,
        val progress: Double
    ) : ReaderPublicationIncomingNotification("IReaderPublicationContentPositionTimelineCreateProgressNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(this.timelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(this.progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ContentPositionTimelineCreateProgress {
                // Same presence check and lenient asInt conversion as the sync media timeline
                // parse, but keyed on "timelineId".
                val timelineIdChild = node.get("timelineId")
                if (timelineIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'timelineId'")
                }
                val timelineId: Int = timelineIdChild.asInt()
                val progressChild = node.get("progress")
                if (progressChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'progress'")
                }
                val progress: Double = progressChild.asDouble()

                return ContentPositionTimelineCreateProgress(
                    timelineId,
                    progress,
                )
            }
        }
    }

}
