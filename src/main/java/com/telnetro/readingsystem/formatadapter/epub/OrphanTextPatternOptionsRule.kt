/*
 * Holds one orphan text pattern rule with an optional flags string, a required pattern and a
 * required integer penalty, and maps it to and from the fields of a JSON object whose braces the
 * caller writes.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class OrphanTextPatternOptionsRule(val flags: String? = null, val pattern: String, val penalty: Int) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // When flags is null the key is left out entirely, and parse turns an absent key back into
        // null, so the null state survives a round trip.
        if (flags != null) {
            generator.writeFieldName("flags")
            generator.writeString(flags)
        }
        generator.writeFieldName("pattern")
        generator.writeString(pattern)
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): OrphanTextPatternOptionsRule {
            val flagsJsonNode = node.get("flags")
            val flagsValue: String?
            if (flagsJsonNode != null) {
                val adaptedFlagsValue = flagsJsonNode.asText()
                flagsValue = adaptedFlagsValue
            } else {
                flagsValue = null
            }
            val patternJsonNode = node.get("pattern") ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'pattern'")
            val patternValue = patternJsonNode.asText()
            val penaltyJsonNode = node.get("penalty") ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'penalty'")
            // asInt coerces rather than rejects, so a JSON 3.9 gives 3 and a non-numeric value
            // gives 0.
            val penaltyValue = penaltyJsonNode.asInt()
            return OrphanTextPatternOptionsRule(flagsValue, patternValue, penaltyValue)
        }
    }
}
