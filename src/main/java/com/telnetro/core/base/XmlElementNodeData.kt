/*
 * Represents an XML element, with its attributes and child nodes, as a tree and moves it through
 * JSON. serialize writes the NodeData fields first, then attributes and children as arrays of
 * objects, then the name fields. parse reverses this and sends each child to the element or text
 * parser by its nodeType text. Nested elements are handled by recursion in both directions.
 * Nullable fields are always written as explicit JSON null, and parse requires every key to be
 * present even when its value is null.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public class XmlElementNodeData(
    public val attributes: List<AttributeData>,
    public val childNodes: List<NodeData>,
    public val namespaceURI: String?,
    public val nodeName: String,
    public val prefix: String?
) : NodeData(
    nodeType = NodeType.XML_ELEMENT
) {
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("attributes")
        generator.writeStartArray()
        for (attributesItem in attributes) {
            // Item serializers write only their fields, so the brackets around each object are
            // emitted here. An empty list yields [].
            generator.writeStartObject()
            attributesItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("childNodes")
        generator.writeStartArray()
        for (childNodesItem in childNodes) {
            generator.writeStartObject()
            // serialize is an override, so each child runs its own subtype's version, and element
            // children recurse into this method.
            childNodesItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        if (namespaceURI != null) {
            generator.writeFieldName("namespaceURI")
            generator.writeString(namespaceURI)
        } else {
            // An explicit null keeps the key present, which parse needs in order not to throw a
            // missing-property error.
            generator.writeNullField("namespaceURI")
        }
        generator.writeFieldName("nodeName")
        generator.writeString(nodeName)
        if (prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(prefix)
        } else {
            generator.writeNullField("prefix")
        }
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): XmlElementNodeData {
            // Each key missing from the object throws IOException naming it. For namespaceURI and
            // prefix, a JSON null gives null, while an absent key still throws.
            return XmlElementNodeData(
                attributes = (node["attributes"] ?: throw
                    IOException(
                        "JsonParser: Property missing when parsing " +
                                "XmlElementNodeData: 'attributes'"
                    )
                ).map {
                    // A non-object entry, for example a bare string, makes the whole parse fail
                    // rather than being skipped.
                    if (it is ObjectNode) {
                        AttributeData.parse(it)
                    } else {
                        throw IOException(
                            "JsonParser: Expected an object when parsing " +
                                    "AttributeData. Actual: $it"
                        )
                    }
                },
                childNodes = (node["childNodes"] ?: throw
                    IOException(
                        "JsonParser: Property missing when parsing " +
                                "XmlElementNodeData: 'childNodes'"
                    )
                ).map {
                    if (it is ObjectNode) {
                        // Only "1" and "3" are accepted. "1" recurses into this parser for a
                        // nested element, "3" builds a text node, and any other value throws.
                        when (val nodeType = it["nodeType"].asText()) {
                            "1" -> XmlElementNodeData.parse(it)
                            "3" -> TextNodeData.parse(it)
                            else -> throw IOException(
                                "JsonParser: Unknown subtype value when " +
                                        "parsing NodeData: '$nodeType'"
                            )
                        }
                    } else {
                        throw IOException(
                            "JsonParser: Expected an object when parsing " +
                                    "NodeData. Actual: $it"
                        )
                    }
                },
                namespaceURI = if ((node["namespaceURI"] ?: throw
                        IOException(
                            "JsonParser: Property missing when parsing " +
                                    "XmlElementNodeData: 'namespaceURI'"
                        )
                    ).isNull
                ) null else node["namespaceURI"].asText(),
                nodeName = node["nodeName"]?.asText() ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                            "XmlElementNodeData: 'nodeName'"
                ),
                prefix = if ((node["prefix"] ?: throw IOException(
                        "JsonParser: Property missing when parsing " +
                                "XmlElementNodeData: 'prefix'"
                    )
                    ).isNull
                ) null else node["prefix"].asText()
            )
        }
    }
}
