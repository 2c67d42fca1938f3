/*
 * Combines an integer id, playback options and a timeline range into one record that maps to and
 * from JSON. serialize writes id first and then options and range, each as a nested object filled
 * by that type's own serialize. parse rebuilds the record and throws IOException when any key is
 * missing or when options or range is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaPlaybackRangeData (
    val id: Int,
    val options: SyncMediaPlaybackRangeOptions,
    val range: SyncMediaTimelineRangeData
) {
    /**
     * Writes fields only, so the caller must wrap the output in writeStartObject and
     * writeEndObject.
     */
    fun serialize(generator: JsonGenerator) {
            generator.writeFieldName("id")
            generator.writeNumber(id)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("range")
            generator.writeStartObject()
            range.serialize(generator)
            generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaPlaybackRangeData {
            // Only a missing key throws. A present value of another type goes through Jackson's
            // asInt, so the text "abc" becomes 0.
            val id = node.get("id")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'id'")
            // A non-object value throws with the nested type's name. A missing key throws with
            // this type's name.
            val options = node.get("options")?.let { o -> if (o !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: $o");SyncMediaPlaybackRangeOptions.parse(o) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'options'")
            val range = node.get("range")?.let { o -> if (o !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $o");SyncMediaTimelineRangeData.parse(o) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'range'")
            return SyncMediaPlaybackRangeData(id, options, range)
        }
    }
}
