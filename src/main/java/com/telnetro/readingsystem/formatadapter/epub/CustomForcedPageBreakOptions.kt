/*
 * Groups three lists of forced page-break rules, for breaking after, before and at markers, and
 * converts them to and from Jackson JSON. Each list is handled the same way. serialize writes it
 * as an array of objects whose fields each rule writes itself, and parse rebuilds it from the
 * array of the same name. The lists are never null: a missing array parses to an empty list.
 * serialize always writes all three arrays, even when they are empty, so output read back by parse
 * gives equal lists.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomForcedPageBreakOptions(
    val breakAfterRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList(),
    val breakBeforeRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList(),
    val breakMarkersRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList(),
) {

    /**
     * Writes fields into an object the caller has opened. The three arrays appear in a fixed
     * order, but parse looks them up by name and does not rely on that order.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("breakAfterRules")
        generator.writeStartArray()

        for (afterRule in this.breakAfterRules) {
            // Each rule writes only its own fields, so the object wrapper is opened and closed
            // here around it.
            generator.writeStartObject()
            afterRule.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()

        generator.writeFieldName("breakBeforeRules")
        generator.writeStartArray()

        for (beforeRule in this.breakBeforeRules) {
            generator.writeStartObject()
            beforeRule.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()

        generator.writeFieldName("breakMarkersRules")
        generator.writeStartArray()

        for (markersRule in this.breakMarkersRules) {
            generator.writeStartObject()
            markersRule.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomForcedPageBreakOptions {
            val breakAfterNode = node.get("breakAfterRules")
            val breakAfterProp: List<CustomForcedPageBreakOptionsRuleDef>

            // An absent array maps to an empty list rather than null, unlike the optional override
            // list in the penalizer rule.
            if (breakAfterNode == null) {
                breakAfterProp = emptyList()
            } else {
                // 10 is only a starting capacity, and the list grows as needed.
                val parsedAfterRules = ArrayList<CustomForcedPageBreakOptionsRuleDef>(10)
                for (afterNode in breakAfterNode) {
                    // A single element that is not an object rejects the whole options object, not
                    // just this list.
                    if (afterNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: $afterNode")
                    }

                    parsedAfterRules.add(CustomForcedPageBreakOptionsRuleDef.parse(afterNode))
                }
                breakAfterProp = parsedAfterRules
            }

            // Follows the same steps as the after rules. The error message names the rule type but
            // not the list that held the bad element.
            val breakBeforeNode = node.get("breakBeforeRules")
            val breakBeforeProp: List<CustomForcedPageBreakOptionsRuleDef>

            if (breakBeforeNode == null) {
                breakBeforeProp = emptyList()
            } else {
                val parsedBeforeRules = ArrayList<CustomForcedPageBreakOptionsRuleDef>(10)
                for (beforeNode in breakBeforeNode) {
                    if (beforeNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: $beforeNode")
                    }

                    parsedBeforeRules.add(CustomForcedPageBreakOptionsRuleDef.parse(beforeNode))
                }
                breakBeforeProp = parsedBeforeRules
            }

            // Follows the same steps again for the markers list.
            val breakMarkersNode = node.get("breakMarkersRules")
            val breakMarkersProp: List<CustomForcedPageBreakOptionsRuleDef>

            if (breakMarkersNode == null) {
                breakMarkersProp = emptyList()
            } else {
                val parsedMarkersRules = ArrayList<CustomForcedPageBreakOptionsRuleDef>(10)
                for (markersNode in breakMarkersNode) {
                    if (markersNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: $markersNode")
                    }

                    parsedMarkersRules.add(CustomForcedPageBreakOptionsRuleDef.parse(markersNode))
                }
                breakMarkersProp = parsedMarkersRules
            }

            // Arguments follow the constructor order: after, before, markers.
            return CustomForcedPageBreakOptions(breakAfterProp, breakBeforeProp, breakMarkersProp)
        }
    }

}
