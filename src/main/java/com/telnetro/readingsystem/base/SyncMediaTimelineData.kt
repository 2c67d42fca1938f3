/*
 * Converts a sync-media timeline between its in-memory form and JSON with Jackson, writing through
 * a JsonGenerator and reading from an ObjectNode tree. serialize emits only the fields, so the
 * caller opens and closes the enclosing object. Nested media objects and segments are wrapped in
 * braces here and delegate their fields to their own serialize. parse reads each property in turn,
 * hands nested nodes to the matching element type's parse, and throws IOException at the first
 * property that is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineData(
        val approximateDurationMs: Int,
        val mediaObjectRefTypes: List<String>,
        val mediaObjects: List<SyncMediaObjectData>,
        val readerPublicationDefaultLocatorUrl: String,
        val segments: List<SyncMediaSegmentData>,
        val syncMediaFormat: SyncMediaFormat
) {
	/**
	 * Writes the fields in a fixed order with no enclosing braces, so it must be called after
	 * writeStartObject, since writeFieldName needs an open object.
	 */
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("approximateDurationMs")
		generator.writeNumber(this.approximateDurationMs)

		generator.writeFieldName("mediaObjectRefTypes")
		generator.writeStartArray()
		for (element in this.mediaObjectRefTypes) {
			generator.writeString(element)
		}
		generator.writeEndArray()

		generator.writeFieldName("mediaObjects")
		generator.writeStartArray()
		for (element in this.mediaObjects) {
			// Each element writes only its fields, so the braces around it come from here.
			generator.writeStartObject()
			element.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()

		generator.writeFieldName("readerPublicationDefaultLocatorUrl")
		generator.writeString(this.readerPublicationDefaultLocatorUrl)

		generator.writeFieldName("segments")
		generator.writeStartArray()
		for (element in this.segments) {
			generator.writeStartObject()
			element.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()

		generator.writeFieldName("syncMediaFormat")
		// No object is opened here, so whatever SyncMediaFormat writes stands as this field's
		// value.
		syncMediaFormat.serialize(generator)
	}

	companion object {
		fun parse(node: ObjectNode): SyncMediaTimelineData {
			// Only absence is checked: Jackson's asInt turns a JSON null or a non-numeric value
			// into 0, and a textual "1500" into 1500.
			val approximateDurationMs = node.get("approximateDurationMs")?.asInt()
			if (approximateDurationMs == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'approximateDurationMs'")
			}

			val mediaObjectRefTypes = node.get("mediaObjectRefTypes")?.map { element -> element.asText()}
			if (mediaObjectRefTypes == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjectRefTypes'")
			}

			// A non-object element aborts the whole parse, with the offending node in the message;
			// an empty array yields an empty list.
			val mediaObjects = node.get("mediaObjects")?.map { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectData. Actual: $element")
				SyncMediaObjectData.parse(objectNode)
			}
			if (mediaObjects == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjects'")
			}

			val readerPublicationDefaultLocatorUrl = node.get("readerPublicationDefaultLocatorUrl")?.asText()
			if (readerPublicationDefaultLocatorUrl == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'readerPublicationDefaultLocatorUrl'")
			}

			val segments = node.get("segments")?.map { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentData. Actual: $element")
				SyncMediaSegmentData.parse(objectNode)
			}
			if (segments == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'segments'")
			}

			// The raw node is passed without an ObjectNode cast, so the format's own parse decides
			// which node kinds it accepts.
			val syncMediaFormat = node.get("syncMediaFormat")?.let { element ->
				SyncMediaFormat.parse(element)
			}
			if (syncMediaFormat == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'syncMediaFormat'")
			}

			return SyncMediaTimelineData(
					approximateDurationMs = approximateDurationMs,
					mediaObjectRefTypes = mediaObjectRefTypes,
					mediaObjects = mediaObjects,
					readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl,
					segments = segments,
					syncMediaFormat = syncMediaFormat
			)
		}
	}
}
