/*
 * Holds one engine event target and converts it to and from JSON. The record holds a framework
 * component, an optional locator, a media type, optional XML element node data, an object type and
 * an optional spine index. serialize writes the fields into a JSON object that the caller has
 * already opened. parse rebuilds the record from a Jackson ObjectNode and hands each nested value
 * to the matching type's own parse. Every key except objectType must be present in the input,
 * though three of them may hold JSON null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public open class EngineEventTargetData(
    public val frameworkComponent: EngineEventTargetFrameworkComponent,
    public val locator: SimpleLocatorData?,
    public val mediaType: String,
    public val nodeData: EngineEventTargetXmlElementNodeData?,
    public val objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
    public val readerDocumentIndexInSpine: Int?
) {
    /**
     * Writes the six fields as name/value pairs, always in this order, and writes no braces of its
     * own, so the caller must start and end the enclosing object. For the same reason the nested
     * locator and nodeData are wrapped here in writeStartObject/writeEndObject. Null fields are
     * written as explicit JSON null rather than omitted, because parse rejects a missing key.
     */
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("frameworkComponent")
        this.frameworkComponent.serialize(generator)

        if (this.locator != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }

        generator.writeFieldName("mediaType")
        generator.writeString(this.mediaType)

        if (this.nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            this.nodeData.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("nodeData")
        }

        // objectType is always written, even at its default, although parse tolerates its absence.
        generator.writeFieldName("objectType")
        this.objectType.serialize(generator)

        if (this.readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(this.readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
    }
    public companion object {
        /**
         * Each required key is checked with get() == null first, so a missing key throws
         * IOException while a key holding JSON null is accepted. For example, "locator": null
         * gives a null locator, but leaving out "locator" fails the whole parse.
         */
        public fun parse(node: ObjectNode): EngineEventTargetData {
            var frameworkComponentResult: EngineEventTargetFrameworkComponent
            var locatorResult: SimpleLocatorData?
            var mediaTypeResult: String
            var nodeDataResult: EngineEventTargetXmlElementNodeData?
            var objectTypeResult: EngineEventTargetObjectType
            var readerDocumentIndexInSpineResult: Int?
            if (node.get("frameworkComponent") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'frameworkComponent'")
            }

            val frameworkComponentChild = node.get("frameworkComponent")
            // No null check is made here: a JSON null goes to the enum parser, whose asText gives
            // "null", which matches no constant and so throws.
            frameworkComponentResult = EngineEventTargetFrameworkComponent.parse(frameworkComponentChild!!)

            if (node.get("locator") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'locator'")
            }

            val locatorChild = node.get("locator")
            // isNull separates an explicit null from a value; any non-object value, such as a
            // string, is rejected rather than coerced.
            if (locatorChild!!.isNull()) {
                locatorResult = null
            } else if (locatorChild !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorChild}")
            } else {
                locatorResult = SimpleLocatorData.parse(locatorChild)
            }

            if (node.get("mediaType") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'mediaType'")
            }

            val mediaTypeChild = node.get("mediaType")
            // asText accepts any scalar, so a JSON number 5 becomes the string "5" without error.
            mediaTypeResult = mediaTypeChild!!.asText()

            if (node.get("nodeData") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'nodeData'")
            }

            val nodeDataChild = node.get("nodeData")
            if (nodeDataChild!!.isNull()) {
                nodeDataResult = null
            } else if (nodeDataChild !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: ${nodeDataChild}")
            } else {
                nodeDataResult = EngineEventTargetXmlElementNodeData.parse(nodeDataChild)
            }

            // objectType is the only optional key; when it is absent the result is
            // ENGINE_EVENT_TARGET, matching the constructor default.
            if (node.get("objectType") == null) {
                objectTypeResult = EngineEventTargetObjectType.ENGINE_EVENT_TARGET
            } else {
                val objectTypeChild = node.get("objectType")
                objectTypeResult = EngineEventTargetObjectType.parse(objectTypeChild!!)
            }

            if (node.get("readerDocumentIndexInSpine") == null) {
                throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'readerDocumentIndexInSpine'")
            }

            val readerDocumentIndexInSpineChild = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineChild!!.isNull()) {
                readerDocumentIndexInSpineResult = null
            } else {
                // asInt converts without failing: the text "3" gives 3, and non-numeric text gives
                // 0.
                readerDocumentIndexInSpineResult = readerDocumentIndexInSpineChild.asInt()
            }


            return EngineEventTargetData(
                frameworkComponent = frameworkComponentResult,
                locator = locatorResult,
                mediaType = mediaTypeResult,
                nodeData = nodeDataResult,
                objectType = objectTypeResult,
                readerDocumentIndexInSpine = readerDocumentIndexInSpineResult
            )

        }
    }
}
