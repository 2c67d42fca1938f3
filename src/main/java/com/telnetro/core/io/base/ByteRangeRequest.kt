/*
 * Models a span whose end may be left open, mapped to and from JSON with Jackson; parse and
 * serialize both treat the end as optional, so a request without one round-trips with a null end.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ByteRangeRequest(
    val start: Long,
    val end: Long? = null
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ByteRangeRequest {
            val start = node["start"]?.asLong() ?: throw IOException("JsonParser: Property missing when parsing ByteRangeRequest: 'start'")
            // Both a missing key and an explicit JSON null give a null end, while start throws
            // only when its key is absent.
            val end = node["end"]?.takeUnless { it.isNull }?.asLong()
            return ByteRangeRequest(
                start = start,
                end = end
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(start)

        // Omitting the field keeps the output in the shape parse reads back as null.
        if (end != null) {
            generator.writeFieldName("end")
            generator.writeNumber(end)
        }
    }
}
