/*
 * Holds a point on a sync-media timeline as a segment index plus a millisecond offset, with
 * Jackson read and write helpers and a total ordering.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Example: (1, 900) sorts before (2, 0) because segmentIndex decides first; the offset only breaks
 * ties within one segment.
 */
data class SyncMediaTimelinePositionData(
        val segmentIndex: Int,
        val offsetWithinSegmentMs: Int
) : Comparable<SyncMediaTimelinePositionData> {
	/** Orders positions by segment, then by the offset within the segment. */
	override fun compareTo(other: SyncMediaTimelinePositionData): Int =
		compareValuesBy(this, other, { it.segmentIndex }, { it.offsetWithinSegmentMs })

	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("segmentIndex")
		generator.writeNumber(this.segmentIndex)

		generator.writeFieldName("offsetWithinSegmentMs")
		generator.writeNumber(this.offsetWithinSegmentMs)
	}

	companion object {
		/**
		 * Both properties are required; a present but non-numeric value is read as 0 by asInt
		 * rather than rejected.
		 */
		fun parse(node: ObjectNode): SyncMediaTimelinePositionData {
			val segmentIndex = node.get("segmentIndex")?.asInt()
			if (segmentIndex == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'segmentIndex'")
			}

			val offsetWithinSegmentMs = node.get("offsetWithinSegmentMs")?.asInt()
			if (offsetWithinSegmentMs == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'offsetWithinSegmentMs'")
			}

			return SyncMediaTimelinePositionData(
					segmentIndex = segmentIndex,
					offsetWithinSegmentMs = offsetWithinSegmentMs
			)
		}
	}
}
