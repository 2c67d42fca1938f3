/*
 * Holds the reader view's sync-media synchronization settings and converts them to and from JSON
 * through Jackson. serialize writes the six settings as bare fields into whatever object the
 * caller has opened. parse reads them back and falls back to the constructor's defaults for each
 * missing key, so a round trip keeps every value and an empty object gives the default settings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class SyncMediaManagedReaderViewSynchronizationOptions(
    val alwaysSeekToSegmentStart: Boolean = false,
    val enabled: Boolean = true,
    val minimumTimeToDisplayPagesWithSyncMedia: Int = 0,
    val navigateOnVisibleRangeEndReached: Boolean = true,
    val skipPagesWithoutSyncMedia: Boolean = false,
    val timeToDisplayPagesWithoutSyncMedia: Int = 2000
) {
    /**
     * Writes field/value pairs only, so the caller must call writeStartObject before and
     * writeEndObject after. Field names here must match the keys parse reads.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("alwaysSeekToSegmentStart")
        generator.writeBoolean(alwaysSeekToSegmentStart)
        generator.writeFieldName("enabled")
        generator.writeBoolean(enabled)
        generator.writeFieldName("minimumTimeToDisplayPagesWithSyncMedia")
        generator.writeNumber(minimumTimeToDisplayPagesWithSyncMedia)
        generator.writeFieldName("navigateOnVisibleRangeEndReached")
        generator.writeBoolean(navigateOnVisibleRangeEndReached)
        generator.writeFieldName("skipPagesWithoutSyncMedia")
        generator.writeBoolean(skipPagesWithoutSyncMedia)
        generator.writeFieldName("timeToDisplayPagesWithoutSyncMedia")
        generator.writeNumber(timeToDisplayPagesWithoutSyncMedia)
    }

    companion object {
        /**
         * The elvis fallback applies only when a key is absent, because get returns null just in
         * that case. A key that is present but holds JSON null or a value of another type goes
         * through Jackson's asBoolean/asInt conversion instead of taking the default.
         */
        fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions {
            val alwaysSeekToSegmentStart = node.get("alwaysSeekToSegmentStart")?.asBoolean() ?: false
            val enabled = node.get("enabled")?.asBoolean() ?: true
            val minimumTimeToDisplayPagesWithSyncMedia =
                node.get("minimumTimeToDisplayPagesWithSyncMedia")?.asInt() ?: 0
            val navigateOnVisibleRangeEndReached = node.get("navigateOnVisibleRangeEndReached")?.asBoolean() ?: true
            val skipPagesWithoutSyncMedia = node.get("skipPagesWithoutSyncMedia")?.asBoolean() ?: false
            // For example, {"enabled": false} parses to enabled = false,
            // timeToDisplayPagesWithoutSyncMedia = 2000, and the other fields at their defaults.
            val timeToDisplayPagesWithoutSyncMedia = node.get("timeToDisplayPagesWithoutSyncMedia")?.asInt() ?: 2000
            return SyncMediaManagedReaderViewSynchronizationOptions(
                alwaysSeekToSegmentStart,
                enabled,
                minimumTimeToDisplayPagesWithSyncMedia,
                navigateOnVisibleRangeEndReached,
                skipPagesWithoutSyncMedia,
                timeToDisplayPagesWithoutSyncMedia
            )
        }
    }
}
