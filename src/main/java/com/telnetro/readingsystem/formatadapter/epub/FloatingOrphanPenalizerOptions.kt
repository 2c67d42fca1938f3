package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A single-last-line could appear on the next page because of forced page/column/region break, which looks bad.
 * This penalizer adds a penalty to such lines so that the pagination engine tries to locate possible breaks before
 * that line.
 *
 * @property penalty How much the page layout scoring system should penalize breaking orphaned text.
 */
data class FloatingOrphanPenalizerOptions(
    val penalty: Int
) {
    /**
     * Writes only the field pair; the caller opens and closes the surrounding object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
    }
    companion object {
        fun parse(node: ObjectNode): FloatingOrphanPenalizerOptions {
            // Unlike the other options, penalty has no default, so an absent field throws. A
            // non-numeric value still parses as 0.
            val penaltyValue = node.get("penalty")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FloatingOrphanPenalizerOptions: 'penalty'")
            return FloatingOrphanPenalizerOptions(
                penaltyValue
            )
        }
    }
}
