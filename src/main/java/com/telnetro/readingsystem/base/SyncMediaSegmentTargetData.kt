/*
 * Describes the target of an engine event when that target is a sync media segment. It adds no
 * fields to EngineEventTargetData, so serialization is the base output unchanged. parse requires
 * every key except objectType, which defaults to SYNC_MEDIA_SEGMENT_TARGET when absent. The
 * locator, nodeData and readerDocumentIndexInSpine values may be explicit JSON null and then
 * become Kotlin null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Provides information about a sync media segment collected from an engine event
 */
class SyncMediaSegmentTargetData (
    frameworkComponent: EngineEventTargetFrameworkComponent,
    locator: SimpleLocatorData?,
    mediaType: String,
    nodeData: SyncMediaEngineEventTargetXmlElementNodeData?,
    objectType: EngineEventTargetObjectType  = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET ,
    readerDocumentIndexInSpine: Int?
) : EngineEventTargetData(
        frameworkComponent ,
        locator ,
        mediaType ,
        nodeData ,
        objectType ,
        readerDocumentIndexInSpine
    ) {

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Delegation alone is enough because this class declares no extra state to write.
        super.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentTargetData {
            val frameworkComponentNode = node.get("frameworkComponent") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'frameworkComponent'")
            val frameworkComponentTmpValue = EngineEventTargetFrameworkComponent.parse(frameworkComponentNode
            )
            // The key must be present even when its value is null: a missing key throws, while
            // "locator": null yields a null locator.
            val locatorNode = node.get("locator")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'locator'")
            // A present value that is neither null nor an object, such as a string, throws instead
            // of being ignored.
            val locatorTmpValue = if (locatorNode.isNull) null else if (locatorNode is ObjectNode)
                SimpleLocatorData.parse(locatorNode)
            else
            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
            val mediaTypeNode = node.get("mediaType")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'mediaType'"
                )
            // asText converts rather than checks, so a number 5 becomes "5" and a JSON null
            // becomes the text "null".
            val mediaTypeTmpValue = mediaTypeNode.asText()
            val nodeDataNode = node.get("nodeData")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'nodeData'"
                )
            val nodeDataTmpValue = if (nodeDataNode.isNull) null else if (nodeDataNode is ObjectNode)
                SyncMediaEngineEventTargetXmlElementNodeData.parse(nodeDataNode)
            else
            throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: $nodeDataNode")
            // Unlike the keys above, objectType may be omitted entirely.
            val objectTypeNode = node.get("objectType")
            val objectTypeTmpValue = if (objectTypeNode == null)
                EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET
            else
                EngineEventTargetObjectType.parse(objectTypeNode)
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'readerDocumentIndexInSpine'"
                )
            // A JSON null maps to Kotlin null; any other value goes through asInt, so text like
            // "abc" becomes 0 rather than an error.
            val readerDocumentIndexInSpineTmpValue = if (readerDocumentIndexInSpineNode.isNull) null else readerDocumentIndexInSpineNode.asInt()
            // The parsed values are passed by position in the primary constructor's order.
            return SyncMediaSegmentTargetData(
                frameworkComponentTmpValue,
                locatorTmpValue,
                mediaTypeTmpValue,
                nodeDataTmpValue,
                objectTypeTmpValue,
                readerDocumentIndexInSpineTmpValue
            )
        }
    }
}
