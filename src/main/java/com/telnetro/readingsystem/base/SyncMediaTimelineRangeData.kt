/*
 * Holds a span of the timeline as start and end positions and maps it to and from JSON. Each
 * position is nested as a JSON object whose fields SyncMediaTimelinePositionData writes and reads.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineRangeData(
        val end: SyncMediaTimelinePositionData,
        val start: SyncMediaTimelinePositionData
) {
	/**
	 * end is written before start; parse below looks properties up by name, so it does not depend
	 * on this order.
	 */
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("end")
		generator.writeStartObject()
		this.end.serialize(generator)
		generator.writeEndObject()

		generator.writeFieldName("start")
		generator.writeStartObject()
		this.start.serialize(generator)
		generator.writeEndObject()
	}

	companion object {
		/**
		 * Each bound must be a JSON object; a missing bound and a non-object bound throw
		 * IOException with different messages.
		 */
		fun parse(node: ObjectNode): SyncMediaTimelineRangeData {
			val end = node.get("end")?.let { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $element")
				SyncMediaTimelinePositionData.parse(objectNode)
			}
			if (end == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'end'")
			}

			val start = node.get("start")?.let { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $element")
				SyncMediaTimelinePositionData.parse(objectNode)
			}
			if (start == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'start'")
			}

			return SyncMediaTimelineRangeData(
					end = end,
					start = start
			)
		}
	}
}
