/*
 * Represents a penalty tied to a CSS selector and converts it to and from JSON. serialize writes
 * fields into an object the caller opens. parse requires penalty and selector and throws
 * IOException if either is absent.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOverrideRule (
    val penalty: Int,
    val selector: String,
) {
    // Always serialized; not part of equals/hashCode/toString.
    val context: String = "descendant"

    /**
     * context is written first with its fixed value, but parse never reads it. Any context in the
     * input is therefore dropped, and every parsed rule carries descendant.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("context")
        generator.writeString(context)

        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)

        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerOverrideRule {
            val penalty = node.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'penalty'")
            val selector = node.get("selector")?.asText() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'selector'")
            return CustomElementPenalizerOverrideRule(penalty, selector)
        }
    }
}
