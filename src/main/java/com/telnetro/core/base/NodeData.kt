/*
 * Base type carrying a node's NodeType, written and read as a single numeric nodeType field.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class NodeData(val nodeType: NodeType) {

    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("nodeType")
        this.nodeType.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NodeData {
            val propNodeType = node.get("nodeType") ?: throw IOException("JsonParser: Property missing when parsing NodeData: 'nodeType'")
            val nodeType = NodeType.parse(propNodeType)

            // Always builds a plain NodeData and ignores any other keys in the node.
            return NodeData(nodeType)
        }
    }
}
