/*
 * Models a span between two Long offsets and maps it to and from JSON with Jackson: parse requires
 * both "start" and "end", and serialize writes those two fields without opening or closing an
 * object, so the caller wraps it.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ByteRange(
    val start: Long,
    val end: Long
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ByteRange {
            // Only a missing key throws; a key present with JSON null reads as 0 through asLong.
            val start = node["start"]?.asLong() ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'start'")
            val end = node["end"]?.asLong() ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'end'")
            return ByteRange(
                start = start,
                end = end
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(start)

        generator.writeFieldName("end")
        generator.writeNumber(end)
    }
}
