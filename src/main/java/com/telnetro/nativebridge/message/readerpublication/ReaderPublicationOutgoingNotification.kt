/*
 * Defines three outgoing notifications: one that destroys a sync media timeline by id, and two
 * that set EPUB or PDF reader options for a publication. Each passes its wire type string to
 * NativeBridgeMessage, writes its fields after the base fields in serialize, and reads the same
 * names back in a companion parse that throws IOException when a key is absent. The two options
 * variants share a layout and differ only in the options type they delegate to and their type
 * string.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import json.JsonIntWriter

import java.io.IOException

sealed class ReaderPublicationOutgoingNotification constructor(
    type: String
) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries only the id of the sync media timeline; it uses the same field name as the incoming
     * progress notification for that timeline.
     */
    class DestroySyncMediaTimeline constructor(
        val syncMediaTimelineId: Int
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationDestroySyncMediaTimelineNotification") {
        /**
         * Writes one name/value pair into an object the caller has already opened, after the base
         * fields.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(this.syncMediaTimelineId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroySyncMediaTimeline {
                val syncMediaTimelineIdChild = node.get("syncMediaTimelineId")
                if (syncMediaTimelineIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DestroySyncMediaTimeline: 'syncMediaTimelineId'")
                }
                // asInt is lenient: 3.9 becomes 3, and text that is not a number becomes 0, so
                // only an absent key fails.
                val syncMediaTimelineId: Int = syncMediaTimelineIdChild.asInt()

                return DestroySyncMediaTimeline(
                    syncMediaTimelineId,
                )
            }
        }
    }

    class SetEpubOptions constructor(
        val publicationId: Int,
        val options: EpubReaderPublicationOptions
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationSetEpubOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The id is written through JsonIntWriter.write along with the name "options". The
            // options fields and the writeEndObject that follow rely on what this call leaves open
            // in the generator, so these lines must stay together in this order.
            JsonIntWriter.write(generator, this.publicationId, "options")
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetEpubOptions {
                val publicationIdChild = node.get("publicationId")
                if (publicationIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'publicationId'")
                }
                val publicationId: Int = publicationIdChild.asInt()
                val optionsChild = node.get("options")
                if (optionsChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'options'")
                }
                // An options value that is present but is an array, number or string fails here,
                // and its JSON text appears in the message. The key-presence check above handles
                // the absent case separately.
                if (optionsChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $optionsChild")
                }
                // The cast is already guaranteed by the check above; the nested fields are then
                // read by EpubReaderPublicationOptions.parse.
                val options: EpubReaderPublicationOptions = EpubReaderPublicationOptions.parse(optionsChild as ObjectNode)

                return SetEpubOptions(
                    publicationId,
                    options,
                )
            }
        }
    }

    /**
     * Mirrors SetEpubOptions field for field, so a change to one layout on the wire leaves the two
     * variants out of line unless both are edited.
     */
    class SetPdfOptions constructor(
        val publicationId: Int,
        val options: PdfReaderPublicationOptions
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationSetPdfOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Same coupling as in SetEpubOptions: the options fields and the closing
            // writeEndObject depend on what this call leaves open.
            JsonIntWriter.write(generator, this.publicationId, "options")
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPdfOptions {
                val publicationIdChild = node.get("publicationId")
                if (publicationIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'publicationId'")
                }
                val publicationId: Int = publicationIdChild.asInt()
                val optionsChild = node.get("options")
                if (optionsChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'options'")
                }
                // Rejects an options value that is present but not an object before
                // PdfReaderPublicationOptions.parse sees it.
                if (optionsChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: $optionsChild")
                }
                val options: PdfReaderPublicationOptions = PdfReaderPublicationOptions.parse(optionsChild as ObjectNode)

                return SetPdfOptions(
                    publicationId,
                    options,
                )
            }
        }
    }

}
