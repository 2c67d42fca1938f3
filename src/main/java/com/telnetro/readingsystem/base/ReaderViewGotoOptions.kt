/*
 * Holds a single flag for goto navigation and converts it to and from one JSON field. serialize
 * always writes the flag, and parse treats a missing field as false, the constructor default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewGotoOptions(
    val setReadingPositionToVisibleRangeStart: Boolean = false,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("setReadingPositionToVisibleRangeStart")
        generator.writeBoolean(setReadingPositionToVisibleRangeStart)
    }
    companion object {
            fun parse(node: ObjectNode): ReaderViewGotoOptions {
                    val setReadingPositionToVisibleRangeStartNode = node.get("setReadingPositionToVisibleRangeStart")
                    // asBoolean is lenient: the text "true" reads as true, and a value it cannot
                    // interpret reads as false rather than failing.
                    val setReadingPositionToVisibleRangeStart = if (setReadingPositionToVisibleRangeStartNode != null) (
                            setReadingPositionToVisibleRangeStartNode.asBoolean()
                    ) else false
                return ReaderViewGotoOptions(
                        setReadingPositionToVisibleRangeStart = setReadingPositionToVisibleRangeStart,
   )

            }

    }
}
