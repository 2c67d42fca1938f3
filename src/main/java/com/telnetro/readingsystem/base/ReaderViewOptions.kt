/*
 * Converts reader view settings to and from JSON with Jackson. The data class holds the settings
 * with their defaults. serialize writes them as fields into an object the caller has already
 * opened, and the companion parse rebuilds an instance from an ObjectNode. Nested option groups
 * and enum-like values use their own serialize and parse, so this class owns only the field names
 * and the fallback rules. parse falls back to the same defaults the constructor declares, so a key
 * missing from the JSON gives the constructor's value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Immutable settings. Every field has a default, so ReaderViewOptions() is a complete
 * configuration and copy() can change single values. The nullable fields use null to mean no
 * override or no value.
 */
data class ReaderViewOptions(
	val defaultPageAspectRatio: Double = 0.66666666666,

	val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = ReaderViewPageProgressionDirection.LTR,

	val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,

	val emitPointerMoveEventsOnHover: Boolean = false,

	val forcePageAspectRatio: Double? = null,

	val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = null,

	val gestureOptions: ReaderViewGestureOptions = ReaderViewGestureOptions(),

	val pageProgressionTimelineOptions: PageProgressionTimelineOptions = PageProgressionTimelineOptions(),

	val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),

	val refreshDelayMs: Int = 200,

	val rendererTransitionAnimationDurationMs: Int? = null,

	val rendererTransitionTimeoutMs: Int = 500,

	val transformManagerOptions: ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions()) {

	/**
	 * Writes fields only, with no start or end object markers, so the caller must call
	 * writeStartObject before this and writeEndObject after it. Every field is written every time,
	 * in a fixed order, so the output has the same set of keys for any instance.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("defaultPageAspectRatio")
		generator.writeNumber(defaultPageAspectRatio)

		generator.writeFieldName("defaultPageProgressionDirection")
		defaultPageProgressionDirection.serialize(generator)

		generator.writeFieldName("defaultStartPageSpreadSlot")
		defaultStartPageSpreadSlot.serialize(generator)

		generator.writeFieldName("emitPointerMoveEventsOnHover")
		generator.writeBoolean(emitPointerMoveEventsOnHover)

		// A null value is written as an explicit JSON null rather than left out. parse reads both
		// a missing key and a null value back as null, so a round trip keeps the null.
		if (forcePageAspectRatio != null) {
			generator.writeFieldName("forcePageAspectRatio")
			generator.writeNumber(forcePageAspectRatio)
		} else {
			generator.writeNullField("forcePageAspectRatio")
		}

		if (forcePageProgressionDirection != null) {
			generator.writeFieldName("forcePageProgressionDirection")
			forcePageProgressionDirection.serialize(generator)
		} else {
			generator.writeNullField("forcePageProgressionDirection")
		}

		// The nested serialize is called between start and end markers written here, so it is
		// expected to write bare fields in the same way this method does.
		generator.writeFieldName("gestureOptions")
		generator.writeStartObject()
		gestureOptions.serialize(generator)
		generator.writeEndObject()

		generator.writeFieldName("pageProgressionTimelineOptions")
		generator.writeStartObject()
		pageProgressionTimelineOptions.serialize(generator)
		generator.writeEndObject()

		generator.writeFieldName("publicationStyleOptions")
		generator.writeStartObject()
		publicationStyleOptions.serialize(generator)
		generator.writeEndObject()

		generator.writeFieldName("refreshDelayMs")
		generator.writeNumber(refreshDelayMs)

		// Same null handling as forcePageAspectRatio: a missing value is written as JSON null, and
		// parse reads it back as null rather than a duration.
		if (rendererTransitionAnimationDurationMs != null) {
			generator.writeFieldName("rendererTransitionAnimationDurationMs")
			generator.writeNumber(rendererTransitionAnimationDurationMs)
		} else {
			generator.writeNullField("rendererTransitionAnimationDurationMs")
		}

		generator.writeFieldName("rendererTransitionTimeoutMs")
		generator.writeNumber(rendererTransitionTimeoutMs)

		generator.writeFieldName("transformManagerOptions")
		generator.writeStartObject()
		transformManagerOptions.serialize(generator)
		generator.writeEndObject()
	}

	companion object {
		/**
		 * Reads each key and falls back to the constructor default when the key is absent. Keys
		 * not read here are ignored. For the non-null number and boolean fields, a JSON null that
		 * is present does not count as absent. Jackson's asDouble, asInt and asBoolean return 0.0,
		 * 0 and false on a null node, so {"refreshDelayMs": null} gives 0 rather than 200.
		 */
		@Throws(IOException::class)
		fun parse(node: ObjectNode): ReaderViewOptions {
			return ReaderViewOptions(
				defaultPageAspectRatio = node.get("defaultPageAspectRatio")?.asDouble() ?: 0.66666666666,
				defaultPageProgressionDirection = if (node.get("defaultPageProgressionDirection") == null)
						ReaderViewPageProgressionDirection.LTR 
					else 
						ReaderViewPageProgressionDirection.parse(node.get("defaultPageProgressionDirection")),
				defaultStartPageSpreadSlot = if (node.get("defaultStartPageSpreadSlot") == null)
						ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO 
					else 
						ReaderViewOptionsDefaultStartPageSpreadSlot.parse(node.get("defaultStartPageSpreadSlot")),
				emitPointerMoveEventsOnHover = node.get("emitPointerMoveEventsOnHover")?.asBoolean() ?: false,
				forcePageAspectRatio = if (node.get("forcePageAspectRatio") == null || node.get("forcePageAspectRatio").isNull)
						null 
					else 
						node.get("forcePageAspectRatio")?.asDouble(),
				forcePageProgressionDirection = if (node.get("forcePageProgressionDirection") == null || node.get("forcePageProgressionDirection").isNull)
						null 
					else 
						ReaderViewPageProgressionDirection.parse(node.get("forcePageProgressionDirection")),
				gestureOptions = if (node.get("gestureOptions") == null) 
						ReaderViewGestureOptions() 
					else {
						// A nested group that is present but not a JSON object stops the whole
						// parse with an IOException, and this includes an explicit null. Only a
						// missing key falls back to the default group.
						val nodeValue = node.get("gestureOptions")
						if (nodeValue is ObjectNode) {
							ReaderViewGestureOptions.parse(nodeValue)
						} else {
							throw IOException("JsonParser: Expected an object when parsing ReaderViewGestureOptions. Actual: $nodeValue")
						}
					},
				pageProgressionTimelineOptions = if (node.get("pageProgressionTimelineOptions") == null) 
						PageProgressionTimelineOptions() 
					else {
						val nodeValue = node.get("pageProgressionTimelineOptions")
						if (nodeValue is ObjectNode) {
							PageProgressionTimelineOptions.parse(nodeValue)
						} else {
							throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineOptions. Actual: $nodeValue")
						}
					},
				publicationStyleOptions = if (node.get("publicationStyleOptions") == null) 
						PublicationStyleOptions() 
					else {
						val nodeValue = node.get("publicationStyleOptions")
						if (nodeValue is ObjectNode) {
							PublicationStyleOptions.parse(nodeValue)
						} else {
							throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: $nodeValue")
						}
					},
				refreshDelayMs = node.get("refreshDelayMs")?.asInt() ?: 200,
				rendererTransitionAnimationDurationMs = if (node.get("rendererTransitionAnimationDurationMs") == null || node.get("rendererTransitionAnimationDurationMs").isNull)
						null 
					else 
						node.get("rendererTransitionAnimationDurationMs")?.asInt(),
				rendererTransitionTimeoutMs = node.get("rendererTransitionTimeoutMs")?.asInt() ?: 500,
				transformManagerOptions = if (node.get("transformManagerOptions") == null) 
						ReaderViewTransformManagerOptions() 
					else {
						// Follows the same rule as the other nested groups:
						// {"transformManagerOptions": 5} throws, while leaving out the key gives
						// ReaderViewTransformManagerOptions().
						val nodeValue = node.get("transformManagerOptions")
						if (nodeValue is ObjectNode) {
							ReaderViewTransformManagerOptions.parse(nodeValue)
						} else {
							throw IOException("JsonParser: Expected an object when parsing ReaderViewTransformManagerOptions. Actual: $nodeValue")
						}
					}
			)
		}
	}
}
