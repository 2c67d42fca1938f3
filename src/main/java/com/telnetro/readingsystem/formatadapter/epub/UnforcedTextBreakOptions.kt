/*
 * Groups the optional settings for unforced text breaks: three rule objects for lone widows,
 * orphans and widows, plus an integer fragmentation penalty, each written to JSON only when set.
 * serialize emits the fields in a fixed order and wraps each rule in object braces, because
 * UnforcedTextBreakOptionsRule.serialize writes bare fields. Like the other option types, it
 * expects the caller to have opened the outer object. parse reads each key on its own, so an
 * absent key gives null, and a present rule value that is not a JSON object raises IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every property defaults to null, so UnforcedTextBreakOptions() serializes to no fields at all,
 * which becomes {} once the caller writes the braces.
 */
public data class UnforcedTextBreakOptions(val loneWidowNotFragmented: UnforcedTextBreakOptionsRule? = null, val orphans: UnforcedTextBreakOptionsRule? = null, val textFragmentationPenalty: Int? = null, val widows: UnforcedTextBreakOptionsRule? = null) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        if (loneWidowNotFragmented != null) {
            generator.writeFieldName("loneWidowNotFragmented")
            generator.writeStartObject()
            loneWidowNotFragmented.serialize(generator)
            generator.writeEndObject()
        }
        if (orphans != null) {
            generator.writeFieldName("orphans")
            generator.writeStartObject()
            orphans.serialize(generator)
            generator.writeEndObject()
        }
        // A penalty of 0 is still written; only null is skipped.
        if (textFragmentationPenalty != null) {
            generator.writeFieldName("textFragmentationPenalty")
            generator.writeNumber(textFragmentationPenalty)
        }
        if (widows != null) {
            generator.writeFieldName("widows")
            generator.writeStartObject()
            widows.serialize(generator)
            generator.writeEndObject()
        }
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): UnforcedTextBreakOptions {
            val loneWidowNotFragmentedJsonNode = node.get("loneWidowNotFragmented")
            val loneWidowNotFragmentedValue: UnforcedTextBreakOptionsRule?
            if (loneWidowNotFragmentedJsonNode != null) {
                // This check lets the rule parser take an ObjectNode. An array or a number such as
                // 5 stops parsing with IOException, and so does an explicit JSON null, because
                // that is a present node that is not an object.
                val adaptedLoneWidowNotFragmentedValue = loneWidowNotFragmentedJsonNode
                if (adaptedLoneWidowNotFragmentedValue !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + adaptedLoneWidowNotFragmentedValue)
                }

                loneWidowNotFragmentedValue = UnforcedTextBreakOptionsRule.parse(adaptedLoneWidowNotFragmentedValue)
            } else {
                loneWidowNotFragmentedValue = null
            }
            val orphansJsonNode = node.get("orphans")
            val orphansValue: UnforcedTextBreakOptionsRule?
            if (orphansJsonNode != null) {
                val adaptedOrphansValue = orphansJsonNode
                if (adaptedOrphansValue !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + adaptedOrphansValue)
                }

                orphansValue = UnforcedTextBreakOptionsRule.parse(adaptedOrphansValue)
            } else {
                orphansValue = null
            }
            val textFragmentationPenaltyJsonNode = node.get("textFragmentationPenalty")
            val textFragmentationPenaltyValue: Int?
            if (textFragmentationPenaltyJsonNode != null) {
                // asInt truncates and coerces, so 12.7 becomes 12, and a JSON null or non-numeric
                // text becomes 0 rather than null.
                val adaptedTextFragmentationPenaltyValue = textFragmentationPenaltyJsonNode.asInt()
                textFragmentationPenaltyValue = adaptedTextFragmentationPenaltyValue
            } else {
                textFragmentationPenaltyValue = null
            }
            val widowsJsonNode = node.get("widows")
            val widowsValue: UnforcedTextBreakOptionsRule?
            if (widowsJsonNode != null) {
                val adaptedWidowsValue = widowsJsonNode
                if (adaptedWidowsValue !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + adaptedWidowsValue)
                }

                widowsValue = UnforcedTextBreakOptionsRule.parse(adaptedWidowsValue)
            } else {
                widowsValue = null
            }
            // The argument order matches the constructor: lone widow rule, orphans, penalty,
            // widows.
            return UnforcedTextBreakOptions(loneWidowNotFragmentedValue, orphansValue, textFragmentationPenaltyValue, widowsValue)
        }
    }
}
