/*
 * Defines the closed set of notification messages, each aimed at one player by its integer id,
 * that are written to JSON with Jackson's streaming generator and read back from Jackson's tree
 * model. Every variant passes its fixed type string to the base message and writes its own fields
 * after the base fields in serialize. A companion parse rebuilds each variant from an ObjectNode
 * and throws IOException when a required key is absent. Nested value types are handed to their own
 * serialize and parse, and object-valued ones are wrapped in start and end object calls here.
 * Nullable members are always written as explicit JSON null and must be present as keys when
 * parsed, so writing and reading stay symmetric.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The private constructor limits the variants to the classes nested here. Each one passes a fixed
 * type string up to NativeBridgeMessage, so the subclass chooses the type tag and a caller never
 * does.
 */
sealed class SyncMediaOutgoingNotification private constructor(
    type: String,
) : NativeBridgeMessage(type) {
    /**
     * Carries a player id and a boolean flag. Both are plain scalars, so the message maps to two
     * JSON fields beside whatever the base class writes.
     */
    class SeekToNextSegment(
        val playerId: Int,
        val snapToVisiblePagesBoundary: Boolean,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToNextSegmentNotification") {
        /**
         * Writes only field name and value pairs and never opens or closes an object. The caller
         * must start the enclosing JSON object before this call and end it afterwards, and the
         * nested values in this file follow the same rule.
         */
        override fun serialize(generator: JsonGenerator) {
            // Base fields are written first, so they come before playerId and the flag in the
            // output. Without this call, whatever NativeBridgeMessage writes would be missing from
            // the message.
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("snapToVisiblePagesBoundary")
            generator.writeBoolean(this.snapToVisiblePagesBoundary)
        }

        companion object {
            /**
             * Reads a message back from an already parsed JSON object. An absent key makes get
             * return null and fails with an IOException that names the key. A key that is present
             * but holds JSON null passes this check and flows into the conversions below.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SeekToNextSegment {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SeekToNextSegment: 'playerId'")
                // asInt converts rather than checks. A numeric 7 or the text "7" both give 7, and
                // a fractional 7.9 is truncated to 7. Text that is not a number, JSON null or an
                // object gives the default 0, so a malformed id quietly becomes player 0.
                val playerId = playerIdResult.asInt()

                val snapToVisiblePagesBoundaryResult = node.get("snapToVisiblePagesBoundary") ?: throw IOException("JsonParser: Property missing when parsing SeekToNextSegment: 'snapToVisiblePagesBoundary'")
                // asBoolean is also lenient. true stays true, the text "true" gives true and a
                // non-zero integer gives true. Anything else, including null or "yes", gives
                // false.
                val snapToVisiblePagesBoundary = snapToVisiblePagesBoundaryResult.asBoolean()

                return SeekToNextSegment(
                    playerId = playerId,
                    snapToVisiblePagesBoundary = snapToVisiblePagesBoundary,
                )
            }
        }
    }

    /**
     * The time is held in milliseconds as an Int, so the largest value it can carry is
     * Int.MAX_VALUE ms, about 24.8 days. Parse truncates fractional milliseconds, so 1500.6 is
     * read as 1500.
     */
    class SeekToApproximateElapsedTime(
        val playerId: Int,
        val approximateElapsedTimeMs: Int,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToApproximateElapsedTimeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("approximateElapsedTimeMs")
            generator.writeNumber(this.approximateElapsedTimeMs)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SeekToApproximateElapsedTime {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'playerId'")
                val playerId = playerIdResult.asInt()

                val approximateElapsedTimeMsResult = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'approximateElapsedTimeMs'")
                val approximateElapsedTimeMs = approximateElapsedTimeMsResult.asInt()

                return SeekToApproximateElapsedTime(
                    playerId = playerId,
                    approximateElapsedTimeMs = approximateElapsedTimeMs,
                )
            }
        }
    }

    /**
     * Same two fields and the same conversion rules as SeekToNextSegment. On the wire the two
     * messages differ only in the type string given to the base class.
     */
    class SeekToPreviousSegment(
        val playerId: Int,
        val snapToVisiblePagesBoundary: Boolean,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToPreviousSegmentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("snapToVisiblePagesBoundary")
            generator.writeBoolean(this.snapToVisiblePagesBoundary)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SeekToPreviousSegment {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SeekToPreviousSegment: 'playerId'")
                val playerId = playerIdResult.asInt()

                val snapToVisiblePagesBoundaryResult = node.get("snapToVisiblePagesBoundary") ?: throw IOException("JsonParser: Property missing when parsing SeekToPreviousSegment: 'snapToVisiblePagesBoundary'")
                val snapToVisiblePagesBoundary = snapToVisiblePagesBoundaryResult.asBoolean()

                return SeekToPreviousSegment(
                    playerId = playerId,
                    snapToVisiblePagesBoundary = snapToVisiblePagesBoundary,
                )
            }
        }
    }

    /**
     * Holds a structured position rather than a scalar. The nested value is written as its own
     * JSON object and can be read back only from an object.
     */
    class SeekToTimelinePosition(
        val playerId: Int,
        val timelinePositionData: SyncMediaTimelinePositionData,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToTimelinePositionNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("timelinePositionData")
            // The nested serialize is called between start and end object here, so it is expected
            // to write fields only. Without these braces its fields would land flat inside this
            // message.
            generator.writeStartObject()
            this.timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SeekToTimelinePosition {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'playerId'")
                val playerId = playerIdResult.asInt()

                val timelinePositionDataResult = node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'timelinePositionData'")
                // A value that is present but the wrong shape, such as a number, a string, an
                // array or JSON null, is rejected before the nested parse runs. The error text
                // includes the node itself, so the bad input shows up in the exception.
                if (timelinePositionDataResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionDataResult")
                val timelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionDataResult)

                return SeekToTimelinePosition(
                    playerId = playerId,
                    timelinePositionData = timelinePositionData,
                )
            }
        }
    }

    /**
     * options may be null. That case is sent as an explicit JSON null instead of leaving the key
     * out, because parse below requires the key to be present.
     */
    class SetManagedReaderViewSynchronizationOptions(
        val playerId: Int,
        val options: SyncMediaManagedReaderViewSynchronizationOptions?,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            val options = this.options
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            } else {
                // Writing the name and null together keeps the key in the output. For example,
                // fields playerId 2 and options null parse back to a message with options = null.
                generator.writeNullField("options")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetManagedReaderViewSynchronizationOptions {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'playerId'")
                val playerId = playerIdResult.asInt()

                // A missing key and a null value are told apart here. get returns Kotlin null only
                // when the key is absent, and that case throws. A JSON null comes back as a node
                // whose isNull is true.
                val optionsResult = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'options'")
                val options: SyncMediaManagedReaderViewSynchronizationOptions? = if (optionsResult.isNull) {
                    null
                } else {
                    // The object check runs only after the null case is ruled out. A string or
                    // number here therefore fails with an IOException instead of being treated as
                    // no options.
                    if (optionsResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaManagedReaderViewSynchronizationOptions. Actual: $optionsResult")
                    SyncMediaManagedReaderViewSynchronizationOptions.parse(optionsResult)
                }

                return SetManagedReaderViewSynchronizationOptions(
                    playerId = playerId,
                    options = options,
                )
            }
        }
    }

    class SetMuted(
        val playerId: Int,
        val muted: Boolean,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetMutedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("muted")
            generator.writeBoolean(this.muted)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetMuted {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'playerId'")
                val playerId = playerIdResult.asInt()

                val mutedResult = node.get("muted") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
                val muted = mutedResult.asBoolean()

                return SetMuted(
                    playerId = playerId,
                    muted = muted,
                )
            }
        }
    }

    /**
     * All three fields are required and non-null. Both nested values are written as objects, and
     * parse rejects null for either of them just as it rejects a missing key.
     */
    class SetPlaybackRange(
        val playerId: Int,
        val range: SyncMediaTimelineRangeData,
        val options: SyncMediaPlaybackRangeOptions,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetPlaybackRangeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("range")
            generator.writeStartObject()
            this.range.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("options")
            generator.writeStartObject()
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPlaybackRange {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'playerId'")
                val playerId = playerIdResult.asInt()

                val rangeResult = node.get("range") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'range'")
                if (rangeResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $rangeResult")
                val range = SyncMediaTimelineRangeData.parse(rangeResult)

                val optionsResult = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'options'")
                // Checks run in key order, so if both range and options are bad the error reports
                // range first. Nothing is built until every field has passed.
                if (optionsResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: $optionsResult")
                val options = SyncMediaPlaybackRangeOptions.parse(optionsResult)

                return SetPlaybackRange(
                    playerId = playerId,
                    range = range,
                    options = options,
                )
            }
        }
    }

    /**
     * The rate is a Double, so fractions such as 1.5 survive the round trip. No range is enforced
     * here, so zero or negative values pass through both directions unchanged.
     */
    class SetPlaybackRate(
        val playerId: Int,
        val playbackRate: Double,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetPlaybackRateNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("playbackRate")
            generator.writeNumber(this.playbackRate)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPlaybackRate {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playerId'")
                val playerId = playerIdResult.asInt()

                val playbackRateResult = node.get("playbackRate") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
                // asDouble gives 1.5 for either 1.5 or "1.5" and widens an integer 2 to 2.0. It
                // falls back to 0.0 for non-numeric text or null.
                val playbackRate = playbackRateResult.asDouble()

                return SetPlaybackRate(
                    playerId = playerId,
                    playbackRate = playbackRate,
                )
            }
        }
    }

    /**
     * behavior is written straight after its field name with no object braces, so its own
     * serialize must emit one complete JSON value. For the same reason, parse hands it the raw
     * node rather than an ObjectNode.
     */
    class SetReaderViewSynchronizationWaitBehavior(
        val playerId: Int,
        val behavior: SyncMediaReaderViewSynchronizationWaitBehavior,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("behavior")
            this.behavior.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetReaderViewSynchronizationWaitBehavior {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'playerId'")
                val playerId = playerIdResult.asInt()

                val behaviorResult = node.get("behavior") ?: throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'behavior'")
                // There is no object check here. The raw node goes to the behavior type's parse
                // whatever its JSON kind, and that parse decides which shapes it accepts.
                val behavior = SyncMediaReaderViewSynchronizationWaitBehavior.parse(behaviorResult)

                return SetReaderViewSynchronizationWaitBehavior(
                    playerId = playerId,
                    behavior = behavior,
                )
            }
        }
    }

    /**
     * No bounds are checked on the volume. A value such as 0.25 is written and parsed back
     * unchanged, and a non-numeric value parses as 0.0.
     */
    class SetVolume(
        val playerId: Int,
        val volume: Double,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetVolumeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("volume")
            generator.writeNumber(this.volume)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetVolume {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'playerId'")
                val playerId = playerIdResult.asInt()

                val volumeResult = node.get("volume") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
                val volume = volumeResult.asDouble()

                return SetVolume(
                    playerId = playerId,
                    volume = volume,
                )
            }
        }
    }

    /**
     * Combines a required method with two optional parts, a timeline position and a locator. Each
     * optional part follows the same explicit-null rule as
     * SetManagedReaderViewSynchronizationOptions, so the JSON always holds all four keys.
     */
    class AttemptReaderViewSynchronization(
        val playerId: Int,
        val method: SyncMediaReaderViewSynchronizationMethod,
        val timelinePosition: SyncMediaTimelinePositionData?,
        val locator: SimpleLocatorData?,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaAttemptReaderViewSynchronizationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            // Like behavior above, the method writes itself as one JSON value after the field
            // name, with no braces added on this side.
            generator.writeFieldName("method")
            this.method.serialize(generator)

            val timelinePosition = this.timelinePosition
            if (timelinePosition != null) {
                generator.writeFieldName("timelinePosition")
                generator.writeStartObject()
                timelinePosition.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("timelinePosition")
            }

            // The locator is handled independently of the position, so all four combinations can
            // be written, including both null.
            val locator = this.locator
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("locator")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AttemptReaderViewSynchronization {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'playerId'")
                val playerId = playerIdResult.asInt()

                val methodResult = node.get("method") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'method'")
                val method = SyncMediaReaderViewSynchronizationMethod.parse(methodResult)

                // A present key holding null gives a null position, and an absent key throws. A
                // non-object value throws after the null test, so "timelinePosition": 12 fails
                // rather than becoming null.
                val timelinePositionResult = node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'timelinePosition'")
                val timelinePosition: SyncMediaTimelinePositionData? = if (timelinePositionResult.isNull) {
                    null
                } else {
                    if (timelinePositionResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionResult")
                    SyncMediaTimelinePositionData.parse(timelinePositionResult)
                }

                val locatorResult = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'locator'")
                val locator: SimpleLocatorData? = if (locatorResult.isNull) {
                    null
                } else {
                    // The locator follows the same rule as the position: it must be an object or
                    // JSON null, and nothing else is accepted.
                    if (locatorResult !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorResult")
                    SimpleLocatorData.parse(locatorResult)
                }

                return AttemptReaderViewSynchronization(
                    playerId = playerId,
                    method = method,
                    timelinePosition = timelinePosition,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Play and Pause have the same shape: a player id and an integer counter. The counter is
     * copied through serialize and parse without checks or changes.
     */
    class Play(
        val playerId: Int,
        val pausedStateCounter: Int,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaPlayNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(this.pausedStateCounter)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Play {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Play: 'playerId'")
                val playerId = playerIdResult.asInt()

                val pausedStateCounterResult = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing Play: 'pausedStateCounter'")
                val pausedStateCounter = pausedStateCounterResult.asInt()

                return Play(
                    playerId = playerId,
                    pausedStateCounter = pausedStateCounter,
                )
            }
        }
    }

    /**
     * Differs from Play only in its type string. The counter is handled the same way, including
     * the fallback to 0 when its value is not numeric.
     */
    class Pause(
        val playerId: Int,
        val pausedStateCounter: Int,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaPauseNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)

            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(this.pausedStateCounter)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pause {
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Pause: 'playerId'")
                val playerId = playerIdResult.asInt()

                val pausedStateCounterResult = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing Pause: 'pausedStateCounter'")
                val pausedStateCounter = pausedStateCounterResult.asInt()

                return Pause(
                    playerId = playerId,
                    pausedStateCounter = pausedStateCounter,
                )
            }
        }
    }

    /**
     * The only variant with a single field, so besides the base fields its JSON holds only
     * playerId. Like every parse here, its parse ignores any keys it does not ask for.
     */
    class RemovePlaybackRange(
        val playerId: Int,
    ) : SyncMediaOutgoingNotification(type = "ISyncMediaRemovePlaybackRangeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(this.playerId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RemovePlaybackRange {
                // Parsing fails only when playerId is absent. An id that is present but
                // non-numeric still becomes player 0 through the asInt fallback.
                val playerIdResult = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing RemovePlaybackRange: 'playerId'")
                val playerId = playerIdResult.asInt()

                return RemovePlaybackRange(
                    playerId = playerId,
                )
            }
        }
    }
}
