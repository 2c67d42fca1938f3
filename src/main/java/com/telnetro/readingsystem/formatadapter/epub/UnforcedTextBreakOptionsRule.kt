/*
 * Describes one break rule with an optional minimum line count, an optional flag for taking that
 * minimum from CSS, and an optional penalty, and maps it to and from bare JSON fields. Each field
 * is written only when non-null and read back as null when its key is absent, so a default
 * instance round-trips as an empty object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class UnforcedTextBreakOptionsRule(val minLines: Int? = null, val minLinesFromCss: Boolean? = null, val penalty: Int? = null) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        if (minLines != null) {
            generator.writeFieldName("minLines")
            generator.writeNumber(minLines)
        }
        if (minLinesFromCss != null) {
            generator.writeFieldName("minLinesFromCss")
            generator.writeBoolean(minLinesFromCss)
        }
        if (penalty != null) {
            generator.writeFieldName("penalty")
            generator.writeNumber(penalty)
        }
    }

    public companion object {
        /**
         * Unlike the other parsers here, this one never throws IOException itself, since no key is
         * required and no value is type-checked; values of the wrong type are coerced instead.
         */
        public fun parse(node: ObjectNode): UnforcedTextBreakOptionsRule {
            val minLinesJsonNode = node.get("minLines")
            val minLinesValue: Int?
            if (minLinesJsonNode != null) {
                val adaptedMinLinesValue = minLinesJsonNode.asInt()
                minLinesValue = adaptedMinLinesValue
            } else {
                minLinesValue = null
            }
            val minLinesFromCssJsonNode = node.get("minLinesFromCss")
            val minLinesFromCssValue: Boolean?
            if (minLinesFromCssJsonNode != null) {
                // asBoolean coerces instead of failing, so a string such as "yes" becomes false.
                val adaptedMinLinesFromCssValue = minLinesFromCssJsonNode.asBoolean()
                minLinesFromCssValue = adaptedMinLinesFromCssValue
            } else {
                minLinesFromCssValue = null
            }
            val penaltyJsonNode = node.get("penalty")
            val penaltyValue: Int?
            if (penaltyJsonNode != null) {
                val adaptedPenaltyValue = penaltyJsonNode.asInt()
                penaltyValue = adaptedPenaltyValue
            } else {
                penaltyValue = null
            }
            return UnforcedTextBreakOptionsRule(minLinesValue, minLinesFromCssValue, penaltyValue)
        }
    }
}
