/*
 * Holds a text node's string and moves it through JSON. serialize writes only fields, so the
 * caller must open and close the enclosing object.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public class TextNodeData(
    public val data: String
) : NodeData(
    nodeType = NodeType.TEXT
) {
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("data")
        generator.writeString(data)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): TextNodeData {
            return TextNodeData(
                data = node["data"]?.asText() ?: throw IOException(
                    "JsonParser: Property missing when parsing TextNodeData: 'data'"
                )
            )
        }
    }
}
