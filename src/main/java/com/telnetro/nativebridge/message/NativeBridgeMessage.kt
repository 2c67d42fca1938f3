/*
 * Base message holding only a type string. Subclasses pass a fixed type and extend serialize by
 * calling this one first.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class NativeBridgeMessage(val type: String) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeMessage {
            val typeNode = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")
            val type = typeNode.asText()

            return NativeBridgeMessage(
                type = type,
            )
        }
    }

    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        generator.writeString(this.type)
    }
}
