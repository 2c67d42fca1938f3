/*
 * Holds one stop of a vertical white-space penalty, pairing a required integer penalty with a
 * required whitespace ratio, and maps it to and from bare JSON fields that the caller wraps in an
 * object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class VerticalWhiteSpacePenaltyStop(val penalty: Int, val whitespaceRatio: Double) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
        generator.writeFieldName("whitespaceRatio")
        generator.writeNumber(whitespaceRatio)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): VerticalWhiteSpacePenaltyStop {
            // Both keys are required and checked before conversion; a missing key throws
            // IOException that names it.
            val penaltyJsonNode = node.get("penalty") ?: throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'penalty'")
            val penaltyValue = penaltyJsonNode.asInt()
            val whitespaceRatioJsonNode = node.get("whitespaceRatio") ?: throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'whitespaceRatio'")
            // asDouble widens integers, so a JSON 1 becomes 1.0.
            val whitespaceRatioValue = whitespaceRatioJsonNode.asDouble()
            return VerticalWhiteSpacePenaltyStop(penaltyValue, whitespaceRatioValue)
        }
    }
}
