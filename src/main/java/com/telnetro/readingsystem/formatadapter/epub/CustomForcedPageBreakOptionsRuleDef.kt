/*
 * Pairs a break mode with a selector and converts the pair to and from Jackson JSON. Both fields
 * are required, so parse throws an IOException naming whichever one is missing, checking breakMode
 * first.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomForcedPageBreakOptionsRuleDef(
    val breakMode: ForcedBreakMode,
    val selector: String,
) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The field name is written here, so ForcedBreakMode.serialize must write exactly one
        // value after it.
        generator.writeFieldName("breakMode")
        this.breakMode.serialize(generator)

        generator.writeFieldName("selector")
        generator.writeString(this.selector)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomForcedPageBreakOptionsRuleDef {
            val breakModeNode = node.get("breakMode") ?: throw IOException("JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'breakMode'")
            // Passes the raw node rather than an ObjectNode, so the JSON shape of the mode is left
            // to ForcedBreakMode.parse.
            val breakModeProp = ForcedBreakMode.parse(breakModeNode)

            val selectorNode = node.get("selector") ?: throw IOException("JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'selector'")
            val selectorProp = selectorNode.asText()

            return CustomForcedPageBreakOptionsRuleDef(breakModeProp, selectorProp)
        }
    }

}
