/*
 * Describes a node in a target's ancestry: a node type plus an optional parent that is itself node
 * data, so a chain of parents forms a path toward the root. serialize writes the chain as nested
 * JSON objects. parse reads the chain back, choosing a concrete subclass for each parent from that
 * parent's own nodeType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public open class EngineEventTargetNodeData(
    public val nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.UNKNOWN,
    public val parent: EngineEventTargetNodeData?
) {
    /**
     * Writes fields into an object the caller has opened. The parent is written through its own
     * open serialize method, so a subclass parent can add its fields, and each level nests one
     * object deeper.
     */
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("nodeType")
        this.nodeType.serialize(generator)

        if (this.parent != null) {
            generator.writeFieldName("parent")
            generator.writeStartObject()
            this.parent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("parent")
        }
    }
    public companion object {
        /**
         * nodeType is optional and defaults to UNKNOWN, while the parent key is required but may
         * be JSON null.
         */
        public fun parse(node: ObjectNode): EngineEventTargetNodeData {
            var nodeTypeResult: EngineEventTargetNodeType
            var parentResult: EngineEventTargetNodeData?
            if (node.get("nodeType") == null) {
                nodeTypeResult = EngineEventTargetNodeType.UNKNOWN
            } else {
                val nodeTypeChild = node.get("nodeType")
                nodeTypeResult = EngineEventTargetNodeType.parse(nodeTypeChild!!)
            }

            if (node.get("parent") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'parent'")
            }

            val parentChild = node.get("parent")
            if (parentChild!!.isNull()) {
                parentResult = null
            } else {
                if (parentChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: ${parentChild}")
                }
                // The subtype is read as text, so the JSON number 101 compares as "101". A parent
                // without a nodeType key is parsed as this base type, defaulting to UNKNOWN as the
                // top level does.
                val subtype = parentChild!!.get("nodeType")?.asText()

                // For example, a parent of {"nodeType": 1, "parent": null} reads as "1" and is
                // built by EngineEventTargetXmlElementNodeData.parse, while a missing nodeType or
                // "0" recurses into this base parse. Any other value, such as "2", throws
                // IOException.
                parentResult = when (subtype) {
                    null -> parse(parentChild)
                    "0" -> parse(parentChild)
                    "1" -> EngineEventTargetXmlElementNodeData.parse(parentChild)
                    "101" -> SyncMediaEngineEventTargetXmlElementNodeData.parse(parentChild)
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '${subtype}'")
                }
            }


            // Always returns the base class, whatever nodeTypeResult holds; subtype dispatch
            // happens only for parents.
            return EngineEventTargetNodeData(
                nodeType = nodeTypeResult,
                parent = parentResult
            )

        }
    }
}
