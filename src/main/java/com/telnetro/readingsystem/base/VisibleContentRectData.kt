/*
 * Converts a description of a visible rectangle between a Jackson ObjectNode tree and a
 * JsonGenerator stream. parse treats clientRect, locator and type as required fields and nodeData
 * as optional, and picks the nodeData class from its nodeType value. serialize writes the same
 * fields, each nested value inside its own object, and leaves nodeData out when it is null. Both
 * methods handle only the fields, so the caller must open and close the enclosing object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Rect
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A VisibleContentRectData is a data class which describes a rectangle on the corresponding content document currently
 * shown on the screen.
 *
 * @property clientRect a Rect describing the boundaries of the visible content.
 * @property locator a SimpleLocatorData describing the position of the visible content.
 * @property nodeData an optional EngineEventTargetNodeData describing the content node that is
 * visible on the screen.
 * @property type an VisibleContentRectType describing what kind of visible content this is.
 */

data class VisibleContentRectData(
    val clientRect: Rect,
    val locator: SimpleLocatorData,
    val nodeData: EngineEventTargetNodeData? = null,
    val type: VisibleContentRectType,
) {
    companion object {
        fun parse(node: ObjectNode): VisibleContentRectData {
            val clientRectPropertyValue = node.get("clientRect")
                ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'clientRect'")

            // A missing field and a present non-object value both fail with an IOException, so a
            // malformed rect stops the whole parse.
            val clientRect = if (clientRectPropertyValue is ObjectNode) {
                Rect.parse(clientRectPropertyValue)
            } else {
                throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $clientRectPropertyValue")
            }

            val locatorPropertyValue = node.get("locator")
                ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'locator'")

            val locator = if (locatorPropertyValue is ObjectNode) {
                SimpleLocatorData.parse(locatorPropertyValue)
            } else {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorPropertyValue")
            }

            val nodeDataPropertyValue = node.get("nodeData")

            // Only an absent nodeData field gives null here; any value that is present must be an
            // object, or parsing throws.
            val nodeData = if (nodeDataPropertyValue != null) {
                if (nodeDataPropertyValue is ObjectNode) {
                    // nodeType is read as text, so a numeric 1 and a string "1" both become "1"
                    // and select the same branch.
                    val subtype = nodeDataPropertyValue.get("nodeType")?.asText()

                    // A missing nodeType or "0" gives the base EngineEventTargetNodeData, "1" the
                    // XML element variant and "101" the sync media variant; any other value, such
                    // as "2", throws rather than falling back to the base class.
                    when (subtype) {
                        null, "0" -> EngineEventTargetNodeData.parse(nodeDataPropertyValue)
                        "1" -> EngineEventTargetXmlElementNodeData.parse(nodeDataPropertyValue)
                        "101" -> SyncMediaEngineEventTargetXmlElementNodeData.parse(nodeDataPropertyValue)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '$subtype'")
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $nodeDataPropertyValue")
                }
            } else {
                null
            }

            val typePropertyValue = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'type'")

            // The type is decoded through the enum's numeric lookup, so a code with no matching
            // constant throws here.
            val type = VisibleContentRectType.parse(typePropertyValue)

            return VisibleContentRectData(
                clientRect = clientRect,
                locator = locator,
                nodeData = nodeData,
                type = type,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // clientRect
        generator.writeFieldName("clientRect")
        // Rect.serialize writes only the inner fields, so the object braces are opened and closed
        // around it here.
        generator.writeStartObject()
        clientRect.serialize(generator)
        generator.writeEndObject()

        // locator
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()

        // nodeData
        if (nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            nodeData.serialize(generator)
            generator.writeEndObject()
        }

        // type
        generator.writeFieldName("type")
        // The type is written as a bare number, not as a nested object.
        type.serialize(generator)
    }
}
