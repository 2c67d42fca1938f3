/*
 * Defines the closed set of control messages addressed to a synthesizer as subclasses of
 * NativeBridgeMessage. Each subclass carries a ttsSynthesizerId, and some carry one extra value.
 * Each subclass writes itself to JSON in serialize, which first delegates to the base class and
 * then appends its own fields. A companion parse rebuilds it from an ObjectNode, throwing
 * IOException when a required key is absent. Because the class is sealed, a when over its
 * subclasses can be checked for exhaustiveness.
 */
package com.telnetro.nativebridge.message.tts

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.TtsUtteranceData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonIntWriter
import java.io.IOException

/**
 * The type argument is passed unchanged to NativeBridgeMessage, and each subclass supplies its own
 * constant, so the type string is what separates subclasses whose payloads are identical.
 */
sealed class TtsIncomingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * This is the only subclass whose payload nests another object: TtsUtteranceData serializes
     * itself and parses itself through its companion.
     */
    class AddUtterance(val ttsSynthesizerId: Int, val utteranceData: TtsUtteranceData) : TtsIncomingNotification("ITtsAddUtteranceNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Whatever the base class writes comes first and the fields below follow it, so this
            // call must stay at the top of every serialize.
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            // Writes the synthesizer id followed by the next field name.
            JsonIntWriter.write(generator, ttsSynthesizerId, "utteranceData")
            // The field name was already emitted by JsonIntWriter, so only the nested value is
            // written here.
            utteranceData.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AddUtterance {
                // node[...] yields null only when the key is absent; a JSON null value comes back
                // as a NullNode, passes this check, and asInt then gives 0.
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'ttsSynthesizerId'")
                // asInt coerces rather than rejects: the text "7" gives 7, the number 7.9 is
                // truncated to 7, and non-numeric text gives 0.
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val utteranceDataNode = node["utteranceData"] ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'utteranceData'")
                // Unlike the scalar fields, a wrong type here is rejected instead of coerced,
                // because TtsUtteranceData.parse takes an ObjectNode.
                if (utteranceDataNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TtsUtteranceData. Actual: $utteranceDataNode")
                val utteranceData = TtsUtteranceData.Companion.parse(utteranceDataNode)

                return AddUtterance(
                    ttsSynthesizerId,
                    utteranceData
                )
            }
        }
    }

    /**
     * ClearAndPause, Destroy, Pause and Play share the same single-field payload and differ only
     * in class and type string.
     */
    class ClearAndPause(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsClearAndPauseNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            // The value is written as a plain JSON number, and parse reads it back with asInt, so
            // any Int round-trips unchanged.
            generator.writeNumber(ttsSynthesizerId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ClearAndPause {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing ClearAndPause: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                return ClearAndPause(
                    ttsSynthesizerId
                )
            }
        }
    }

    /**
     * As with every parse here, keys other than the ones read are ignored, so extra properties in
     * node do not cause an error.
     */
    class Destroy(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsDestroyNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Destroy {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing Destroy: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                return Destroy(
                    ttsSynthesizerId
                )
            }
        }
    }

    /**
     * The payload is identical to ClearAndPause, so the receiver's choice between the two rests
     * entirely on the type string.
     */
    class Pause(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsPauseNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pause {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing Pause: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                return Pause(
                    ttsSynthesizerId
                )
            }
        }
    }

    class Play(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsPlayNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Play {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing Play: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                return Play(
                    ttsSynthesizerId
                )
            }
        }
    }

    /**
     * Pairs the synthesizer id with a flag; both keys must be present for parse to succeed.
     */
    class SetMuted(val ttsSynthesizerId: Int, val muted: Boolean) : TtsIncomingNotification("ITtsSetMutedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetMuted {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val mutedNode = node["muted"] ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
                // asBoolean coerces too: the text "true" or a nonzero integer gives true, while
                // JSON null, the text "yes" or any other value gives false.
                val muted = mutedNode.asBoolean()

                return SetMuted(
                    ttsSynthesizerId,
                    muted
                )
            }
        }
    }

    /**
     * The rate is carried as a Double and is not clamped or validated on either side.
     */
    class SetPlaybackRate(val ttsSynthesizerId: Int, val playbackRate: Double) : TtsIncomingNotification("ITtsSetPlaybackRateNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("playbackRate")
            generator.writeNumber(playbackRate)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPlaybackRate {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val playbackRateNode = node["playbackRate"] ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
                // asDouble returns 0.0 for a JSON null or non-numeric text. An absent key throws,
                // but an explicit null quietly yields a rate of 0.0.
                val playbackRate = playbackRateNode.asDouble()

                return SetPlaybackRate(
                    ttsSynthesizerId,
                    playbackRate
                )
            }
        }
    }

    class SetVolume(val ttsSynthesizerId: Int, val volume: Double) : TtsIncomingNotification("ITtsSetVolumeNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("volume")
            // Any Double is written as given; neither serialize nor parse limits it to a range.
            generator.writeNumber(volume)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetVolume {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val volumeNode = node["volume"] ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
                // The same coercion as for playbackRate applies: "0.5" as text gives 0.5, and null
                // gives 0.0.
                val volume = volumeNode.asDouble()

                return SetVolume(
                    ttsSynthesizerId,
                    volume
                )
            }
        }
    }

}
