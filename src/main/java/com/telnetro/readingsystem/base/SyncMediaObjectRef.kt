/*
 * Carries a single type string and maps it to and from a "type" JSON field; subclasses can
 * override serialize.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class SyncMediaObjectRef(
    val type: String
) {
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        generator.writeString(type)
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaObjectRef {
            // parse always builds the base class, whatever the type says. asText turns a non-text
            // value into its text form, so 5 becomes "5".
            val type = node.get("type")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaObjectRef: 'type'")
            return SyncMediaObjectRef(type)
        }
    }
}
