/*
 * Holds a start and end integer pair and moves it to and from JSON fields with Jackson. serialize
 * writes "start" and "end" into an object the caller has opened, and parse reads both back,
 * throwing IOException when a key is missing.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Defines an integer range.
 */
data class IntegerRange(val start: Int, val end: Int) {

    fun serialize(generator: JsonGenerator) {
        // start
        generator.writeFieldName("start")
        generator.writeNumber(this.start)

        // end
        generator.writeFieldName("end")
        generator.writeNumber(this.end)
    }

    companion object {

        fun parse(node: ObjectNode): IntegerRange {
            val startNode = node.get("start") ?: throw IOException(
                "JsonParser: Property missing when parsing IntegerRange: 'start'"
            )
            // asInt yields 0 for values it cannot convert, such as a non-numeric string.
            val start = startNode.asInt()

            val endNode = node.get("end") ?: throw IOException(
                "JsonParser: Property missing when parsing IntegerRange: 'end'"
            )
            val end = endNode.asInt()

            return IntegerRange(start = start, end = end)
        }
    }

}
