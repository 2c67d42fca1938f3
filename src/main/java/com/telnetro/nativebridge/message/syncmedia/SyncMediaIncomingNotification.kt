/*
 * Converts sync-media notifications between Kotlin objects and JSON. There is one subclass per
 * notification, and each fixes the type string it hands to NativeBridgeMessage. Writing goes
 * through serialize on a Jackson JsonGenerator: it calls the base serialize first, then writes
 * playerId and the subclass's own fields, and hands nested payload objects to their own serialize.
 * Reading goes the other way through each companion parse. Parse pulls named keys out of an
 * already parsed ObjectNode, delegates nested objects to the payload type's parse, and turns an
 * absent key or a non-object payload into an IOException.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import json.JsonIntWriter

import java.io.IOException

/**
 * Sealed, so a `when` over a SyncMediaIncomingNotification can cover all 14 nested subclasses
 * without an else branch. Every subclass passes a fixed literal as `type`, and no constructor
 * parameter can change it.
 */
public sealed class SyncMediaIncomingNotification(
        type: String
) : NativeBridgeMessage(type) {
    /**
     * The shape is two integers and no nested object. It is identical to PausedEvent, so only the
     * type string tells the two apart.
     */
    public class PlayEvent(
            public val playerId: Int,
            public val pausedStateCounter: Int
    ) : SyncMediaIncomingNotification(type = "ISyncMediaPlayEventNotification") {
        /**
         * The base serialize runs before the own fields, so whatever NativeBridgeMessage writes
         * precedes playerId and pausedStateCounter. The key names written here are the same ones
         * parse reads, so the output parses back into an equal PlayEvent.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }

        public companion object {
            /**
             * Each property is fetched by name and checked for presence before the next one, so
             * the first absent key decides the error message. A present key is never rejected for
             * its type: it is converted by asInt, so {"playerId": "x", "pausedStateCounter": 2}
             * yields playerId 0, not an exception.
             */
            public fun parse(node: ObjectNode): PlayEvent {
                val playerId: Int
                // The `val` is assigned inside `also`, whose lambda runs exactly once on a
                // non-null receiver. The elvis branch is reached only when `get` returns Kotlin
                // null, which ObjectNode does only when the key is absent. An explicit JSON null
                // arrives as a NullNode and takes the `also` path.
                node.get("playerId")?.also {
                    // Jackson's asInt converts instead of failing. The text "7" gives 7, the text
                    // "x" gives 0, 3.9 truncates to 3, true gives 1, and a NullNode gives 0.
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing PlayEvent: 'playerId'")
                }
                // Checked only after playerId succeeds, so a node missing both keys reports
                // 'playerId' alone.
                val pausedStateCounter: Int
                node.get("pausedStateCounter")?.also {
                    pausedStateCounter = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing PlayEvent: 'pausedStateCounter'")
                }
                return PlayEvent(
                        playerId = playerId,
                        pausedStateCounter = pausedStateCounter,
                )
            }
        }
    }

    /**
     * Same two integer fields and the same key names as PlayEvent. Only the type string passed to
     * the base class differs.
     */
    public class PausedEvent(
            public val playerId: Int,
            public val pausedStateCounter: Int
    ) : SyncMediaIncomingNotification(type = "ISyncMediaPausedEventNotification") {
        /**
         * The field order matches PlayEvent.serialize. Both write flat scalars after the base
         * content and open no nested object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }

        public companion object {
            /**
             * The error messages name PausedEvent, so a failure identifies which subclass's parse
             * was called, not the type string inside the JSON.
             */
            public fun parse(node: ObjectNode): PausedEvent {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing PausedEvent: 'playerId'")
                }
                val pausedStateCounter: Int
                node.get("pausedStateCounter")?.also {
                    pausedStateCounter = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing PausedEvent: 'pausedStateCounter'")
                }
                return PausedEvent(
                        playerId = playerId,
                        pausedStateCounter = pausedStateCounter,
                )
            }
        }
    }

    /**
     * Pairs a player id with a nested SyncMediaSegmentActiveEngineEventData object stored under
     * the key "event".
     */
    public class SegmentActive(
            public val playerId: Int,
            public val event: SyncMediaSegmentActiveEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaSegmentActiveNotification") {
        /**
         * JsonIntWriter.write receives the player id together with the name of the nested field,
         * "event", and event.serialize then writes the payload. The closing writeEndObject has no
         * matching writeStartObject in this method. The generator's nesting therefore depends on
         * what JsonIntWriter.write and event.serialize emit, so these three calls have to be
         * changed together.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The scalar playerId follows the same lenient asInt rule as the other parses. The
             * nested event is strict: it must be a JSON object.
             */
            public fun parse(node: ObjectNode): SegmentActive {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentActive: 'playerId'")
                }
                val event: SyncMediaSegmentActiveEngineEventData
                // Any node that is not an ObjectNode is rejected, including a NullNode, an array
                // or a number. For "event": 5 the message ends with "Actual: 5", because `$it`
                // renders the node's JSON text. Unlike the scalar fields, an explicit null payload
                // therefore throws instead of defaulting.
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaSegmentActiveEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentActiveEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentActive: 'event'")
                }
                return SegmentActive(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * The richest notification, with three scalars, two flags and a nested range payload under the
     * key "eventData" rather than "event".
     */
    public class RangeEndReached(
            public val playerId: Int,
            public val pausedStateCounter: Int,
            public val paused: Boolean,
            public val rangeRemoved: Boolean,
            public val eventData: SyncMediaRangeEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaRangeEndReachedNotification") {
        /**
         * This writer spells out every field name itself with writeFieldName, instead of going
         * through JsonIntWriter like the event-style subclasses.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
            generator.writeFieldName("paused")
            generator.writeBoolean(paused)
            generator.writeFieldName("rangeRemoved")
            generator.writeBoolean(rangeRemoved)
            generator.writeFieldName("eventData")
            // The braces of the nested object are opened and closed here, so eventData.serialize
            // runs inside an object this method owns.
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The five keys are checked in constructor order: playerId, pausedStateCounter,
             * paused, rangeRemoved, eventData. The earliest absent one names the error.
             */
            public fun parse(node: ObjectNode): RangeEndReached {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'playerId'")
                }
                val pausedStateCounter: Int
                node.get("pausedStateCounter")?.also {
                    pausedStateCounter = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'pausedStateCounter'")
                }
                val paused: Boolean
                node.get("paused")?.also {
                    // Jackson's asBoolean is lenient. true gives true, a non-zero number such as 1
                    // gives true, the text "true" gives true, and the text "yes", 0 or a NullNode
                    // give false.
                    paused = it.asBoolean()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'paused'")
                }
                val rangeRemoved: Boolean
                node.get("rangeRemoved")?.also {
                    // Presence is required, but as with paused, any present value becomes a
                    // boolean without an error.
                    rangeRemoved = it.asBoolean()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'rangeRemoved'")
                }
                val eventData: SyncMediaRangeEngineEventData
                node.get("eventData")?.also {
                    // The payload must be an ObjectNode before
                    // SyncMediaRangeEngineEventData.Companion.parse is trusted with it. Any other
                    // node ends parsing with an IOException quoting that node.
                    eventData = when (it) {
                        is ObjectNode -> SyncMediaRangeEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaRangeEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'eventData'")
                }
                return RangeEndReached(
                        playerId = playerId,
                        pausedStateCounter = pausedStateCounter,
                        paused = paused,
                        rangeRemoved = rangeRemoved,
                        eventData = eventData,
                )
            }
        }
    }

    /**
     * Same as RangeEndReached without the rangeRemoved flag. It shares the range payload type and
     * the "eventData" key.
     */
    public class RangeRemoved(
            public val playerId: Int,
            public val pausedStateCounter: Int,
            public val paused: Boolean,
            public val eventData: SyncMediaRangeEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaRangeRemovedNotification") {
        /**
         * The field order is playerId, pausedStateCounter, paused, eventData, matching the order
         * parse reads them, with the nested object opened and closed here.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
            generator.writeFieldName("paused")
            generator.writeBoolean(paused)
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Four required keys. Extra keys in the node, such as a stray "rangeRemoved", are not
             * read and cause no error.
             */
            public fun parse(node: ObjectNode): RangeRemoved {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'playerId'")
                }
                val pausedStateCounter: Int
                node.get("pausedStateCounter")?.also {
                    pausedStateCounter = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'pausedStateCounter'")
                }
                val paused: Boolean
                node.get("paused")?.also {
                    paused = it.asBoolean()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'paused'")
                }
                val eventData: SyncMediaRangeEngineEventData
                // This is the same object check as in RangeEndReached. A mismatch throws with the
                // SyncMediaRangeEngineEventData name, not the RangeRemoved name.
                node.get("eventData")?.also {
                    eventData = when (it) {
                        is ObjectNode -> SyncMediaRangeEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaRangeEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'eventData'")
                }
                return RangeRemoved(
                        playerId = playerId,
                        pausedStateCounter = pausedStateCounter,
                        paused = paused,
                        eventData = eventData,
                )
            }
        }
    }

    /**
     * Carries a SyncMediaSegmentDurationChangedEngineEventData payload under "event". It is
     * written the same way as SegmentActive.
     */
    public class SegmentDurationChanged(
            public val playerId: Int,
            public val event: SyncMediaSegmentDurationChangedEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaSegmentDurationChangedNotification") {
        /**
         * This writer follows SegmentActive exactly, and the same pairing rule holds between
         * JsonIntWriter.write, event.serialize and the final writeEndObject.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * A missing "event" key and a non-object "event" value both throw IOException, with
             * different messages: the first names SegmentDurationChanged, the second names the
             * payload type.
             */
            public fun parse(node: ObjectNode): SegmentDurationChanged {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'playerId'")
                }
                val event: SyncMediaSegmentDurationChangedEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaSegmentDurationChangedEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentDurationChangedEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'event'")
                }
                return SegmentDurationChanged(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * SegmentFinished, Seeked, Seeking and TimelinePositionChanged all carry the plain
     * SyncMediaEngineEventData under "event". Their JSON differs only in the type string.
     */
    public class SegmentFinished(
            public val playerId: Int,
            public val event: SyncMediaEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaSegmentFinishedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The payload is parsed by SyncMediaEngineEventData.Companion.parse, and any
             * IOException it raises propagates out of this parse unchanged.
             */
            public fun parse(node: ObjectNode): SegmentFinished {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'playerId'")
                }
                val event: SyncMediaEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'event'")
                }
                return SegmentFinished(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * Same playerId and SyncMediaEngineEventData layout as SegmentFinished. Only the type string
     * differs.
     */
    public class Seeked(
            public val playerId: Int,
            public val event: SyncMediaEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaSeekedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The checks are in the usual order, playerId first and then the object-typed "event",
             * and the messages name Seeked.
             */
            public fun parse(node: ObjectNode): Seeked {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Seeked: 'playerId'")
                }
                val event: SyncMediaEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Seeked: 'event'")
                }
                return Seeked(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * This layout is shared with Seeked. A receiver tells seeking from seeked only by the type
     * string.
     */
    public class Seeking(
            public val playerId: Int,
            public val event: SyncMediaEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaSeekingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * If "event" is an array or text rather than an object, this throws before any Seeking
             * is built, so no partial instance escapes.
             */
            public fun parse(node: ObjectNode): Seeking {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Seeking: 'playerId'")
                }
                val event: SyncMediaEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Seeking: 'event'")
                }
                return Seeking(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * Another SyncMediaEngineEventData carrier under "event". The serialize and parse flow is the
     * same as SegmentFinished.
     */
    public class TimelinePositionChanged(
            public val playerId: Int,
            public val event: SyncMediaEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaTimelinePositionChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * playerId is read leniently through asInt, while the payload must be an object. A
             * node like {"playerId": null, "event": {}} gets past this method's own checks with
             * playerId 0, leaving the empty object to SyncMediaEngineEventData.Companion.parse.
             */
            public fun parse(node: ObjectNode): TimelinePositionChanged {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'playerId'")
                }
                val event: SyncMediaEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'event'")
                }
                return TimelinePositionChanged(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * The nested key is "state" rather than "event", and it holds a
     * SyncMediaReaderViewSynchronizationStateData.
     */
    public class ReaderViewSynchronizationStateChanged(
            public val playerId: Int,
            public val state: SyncMediaReaderViewSynchronizationStateData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaReaderViewSynchronizationStateChangedNotification") {
        /**
         * "state" is the field name handed to JsonIntWriter.write here, and it has to stay in step
         * with the key parse reads.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "state")
            state.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            public fun parse(node: ObjectNode): ReaderViewSynchronizationStateChanged {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'playerId'")
                }
                val state: SyncMediaReaderViewSynchronizationStateData
                // The lookup uses "state". A node that carries the payload under "event" instead
                // fails with the 'state' missing message.
                node.get("state")?.also {
                    state = when (it) {
                        is ObjectNode -> SyncMediaReaderViewSynchronizationStateData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaReaderViewSynchronizationStateData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'state'")
                }
                return ReaderViewSynchronizationStateChanged(
                        playerId = playerId,
                        state = state,
                )
            }
        }
    }

    /**
     * Carries a SyncMediaWaitingEngineEventData under "event". It is written and read like
     * SegmentActive.
     */
    public class Waiting(
            public val playerId: Int,
            public val event: SyncMediaWaitingEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaWaitingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Delegates the payload to SyncMediaWaitingEngineEventData.Companion.parse once the
             * node is confirmed to be an object.
             */
            public fun parse(node: ObjectNode): Waiting {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Waiting: 'playerId'")
                }
                val event: SyncMediaWaitingEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaWaitingEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaWaitingEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Waiting: 'event'")
                }
                return Waiting(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * The smallest notification, holding only the player id with no payload or counter.
     */
    public class Ready(
            public val playerId: Int
    ) : SyncMediaIncomingNotification(type = "ISyncMediaReadyNotification") {
        /**
         * Writes the base content and then playerId as a plain number. No nested object is opened
         * or closed.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }

        public companion object {
            /**
             * Only "playerId" is read, so any other keys in the node are ignored. An empty object
             * throws the 'playerId' missing error.
             */
            public fun parse(node: ObjectNode): Ready {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Ready: 'playerId'")
                }
                return Ready(
                        playerId = playerId,
                )
            }
        }
    }

    /**
     * Inside SyncMediaIncomingNotification the name Error refers to this class, shadowing
     * kotlin.Error. Code here that means the standard type must qualify it.
     */
    public class Error(
            public val playerId: Int,
            public val event: SyncMediaErrorEngineEventData
    ) : SyncMediaIncomingNotification(type = "ISyncMediaErrorNotification") {
        /**
         * Written like the other event-style subclasses, with a SyncMediaErrorEngineEventData
         * payload named "event".
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            JsonIntWriter.write(generator, playerId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * The error payload must itself be a JSON object. A bare message string under "event"
             * throws "Expected an object".
             */
            public fun parse(node: ObjectNode): Error {
                val playerId: Int
                node.get("playerId")?.also {
                    playerId = it.asInt()
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Error: 'playerId'")
                }
                val event: SyncMediaErrorEngineEventData
                node.get("event")?.also {
                    event = when (it) {
                        is ObjectNode -> SyncMediaErrorEngineEventData.Companion.parse(it)
                        else -> throw IOException("JsonParser: Expected an object when parsing SyncMediaErrorEngineEventData. Actual: $it")
                    }
                } ?: run {
                    throw IOException("JsonParser: Property missing when parsing Error: 'event'")
                }
                return Error(
                        playerId = playerId,
                        event = event,
                )
            }
        }
    }

    /**
     * Each subclass's super.serialize call lands here and passes straight through to
     * NativeBridgeMessage. Anything written before the subclass fields therefore comes from the
     * base class.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
