/*
 * Describes an XML element targeted by a sync-media engine event, extending the base element data
 * with start and end timeline positions, and converts it to and from JSON. serialize writes the
 * base fields and then each position as a nested object; parse mirrors those keys, rebuilding the
 * positions and the attribute list through their own parse methods. The parent is read by calling
 * parse recursively, so a chain of ancestors is rebuilt from nested JSON objects and ends where
 * parent is JSON null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * parent is typed as this same class, so only sync-media element nodes can be set as parents here.
 */
class SyncMediaEngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
    parent: SyncMediaEngineEventTargetXmlElementNodeData?,
    attributes: List<AttributeData>,
    namespaceURI: String?,
    nodeName: String,
    prefix: String?,
    val endPosition: SyncMediaTimelinePositionData,
    val startPosition: SyncMediaTimelinePositionData
) : EngineEventTargetXmlElementNodeData(nodeType = nodeType, parent = parent, attributes = attributes, namespaceURI = namespaceURI, nodeName = nodeName, prefix = prefix) {
    /**
     * Writes fields only, so the enclosing object must already be open; endPosition goes before
     * startPosition, and parse does not depend on key order.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("endPosition")
        generator.writeStartObject()
        val endPosition = endPosition
        endPosition.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("startPosition")
        generator.writeStartObject()
        val startPosition = startPosition
        startPosition.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Every key except nodeType must be present, even for nullable values: parent,
         * namespaceURI and prefix throw IOException when absent but accept an explicit JSON null.
         */
        fun parse(node: ObjectNode): SyncMediaEngineEventTargetXmlElementNodeData {
            // Attributes are read by iterating the node's children, so an empty array gives an
            // empty list and each child that is not a JSON object throws IOException; both
            // positions must be JSON objects as well.
            return SyncMediaEngineEventTargetXmlElementNodeData(
                nodeType = node.get("nodeType")
                    ?.let { EngineEventTargetNodeType.parse(node = it) }
                    ?: EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
                parent = (node.get("parent")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'parent'"))
                    .let {
                        // A JSON null ends the ancestor chain; any other value that is not an
                        // object, such as a string, throws rather than being skipped.
                        if (it.isNull) {
                            null
                        } else {
                            (it as? ObjectNode)
                                ?.let { objectNode -> SyncMediaEngineEventTargetXmlElementNodeData.parse(node = objectNode) }
                                ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: ${it}")
                        }
                    },
                attributes = node.get("attributes")
                    ?.map {
                        (it as? ObjectNode)
                            ?.let { objectNode -> AttributeData.parse(node = objectNode) }
                            ?: throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: ${it}")
                    }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'attributes'"),
                namespaceURI = (node.get("namespaceURI")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'namespaceURI'"))
                    .let { if (it.isNull) { null } else { it.asText() } },
                nodeName = node.get("nodeName")
                    ?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'nodeName'"),
                prefix = (node.get("prefix")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'prefix'"))
                    .let { if (it.isNull) { null } else { it.asText() } },
                endPosition = node.get("endPosition")
                    ?.let { node ->
                        (node as? ObjectNode)
                            ?.let { objectNode -> SyncMediaTimelinePositionData.parse(node = objectNode) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${node}")
                    }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'endPosition'"),
                startPosition = node.get("startPosition")
                    ?.let { node ->
                        (node as? ObjectNode)
                            ?.let { objectNode -> SyncMediaTimelinePositionData.parse(node = objectNode) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${node}")
                    }
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'startPosition'")
            )
        }
    }
}
