/*
 * Defines the closed set of per-utterance event messages, each tied to a ttsSynthesizerId and an
 * utteranceId, as subclasses of NativeBridgeMessage. serialize delegates to the base class before
 * appending fields, and a companion parse rebuilds the instance from an ObjectNode. Each parse
 * requires every field key to be present and throws IOException at the first missing one, so
 * serialize must write every key, including those whose value is null. Scalar values are read with
 * Jackson's lenient as* conversions rather than type-checked.
 */
package com.telnetro.nativebridge.message.tts

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * As in the incoming set, each subclass passes its own constant type string to the base class.
 */
sealed class TtsOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * length is the only nullable field among these messages; all the other fields are required
     * non-null values.
     */
    class OnUtteranceBoundary(val ttsSynthesizerId: Int, val utteranceId: Int, val startOffset: Int, val length: Int?) : TtsOutgoingNotification("ITtsOnUtteranceBoundaryNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("startOffset")
            generator.writeNumber(startOffset)

            // A null length is written as an explicit JSON null rather than omitted, because parse
            // throws when the key is absent. For example, length = null serializes as
            // "length":null and parses back to null.
            if (length != null) {
                generator.writeFieldName("length")
                generator.writeNumber(length)
            } else {
                generator.writeNullField("length")
            }

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceBoundary {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()

                val startOffsetNode = node["startOffset"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'startOffset'")
                // No check ties startOffset to length or to the utterance, so negative or
                // out-of-range offsets pass through as given.
                val startOffset = startOffsetNode.asInt()

                val lengthNode = node["length"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'length'")
                // isNull is tested first because asInt on a null node gives 0, which would turn an
                // unknown length into a length of zero.
                val length = if (lengthNode.isNull) null else lengthNode.asInt()

                return OnUtteranceBoundary(
                    ttsSynthesizerId,
                    utteranceId,
                    startOffset,
                    length
                )
            }
        }
    }

    /**
     * Signals completion of one utterance and carries only the two ids.
     */
    class OnUtteranceEnd(val ttsSynthesizerId: Int, val utteranceId: Int) : TtsOutgoingNotification("ITtsOnUtteranceEndNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceEnd {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                // utteranceId uses the same coercion as ttsSynthesizerId, so a non-numeric value
                // silently becomes 0.
                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()

                return OnUtteranceEnd(
                    ttsSynthesizerId,
                    utteranceId
                )
            }
        }
    }

    /**
     * This is the only outgoing message that carries free text; error is non-null in Kotlin, so
     * writeString always receives a value.
     */
    class OnUtteranceError(val ttsSynthesizerId: Int, val utteranceId: Int, val error: String) : TtsOutgoingNotification("ITtsOnUtteranceErrorNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("error")
            generator.writeString(error)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceError {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()

                val errorNode = node["error"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'error'")
                // asText does not reject non-text values: the number 42 becomes "42", and a JSON
                // null becomes the text "null" instead of failing.
                val error = errorNode.asText()

                return OnUtteranceError(
                    ttsSynthesizerId,
                    utteranceId,
                    error
                )
            }
        }
    }

    /**
     * The payload is identical to OnUtteranceEnd, so only the type string tells the two apart.
     */
    class OnUtterancePaused(val ttsSynthesizerId: Int, val utteranceId: Int) : TtsOutgoingNotification("ITtsOnUtterancePausedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)

        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtterancePaused {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()

                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'utteranceId'")
                // The id is read and built the same way as in OnUtteranceEnd; a change to one
                // parse should be mirrored in the other to keep the payloads identical.
                val utteranceId = utteranceIdNode.asInt()

                return OnUtterancePaused(
                    ttsSynthesizerId,
                    utteranceId
                )
            }
        }
    }

}
