/*
 * Holds an entry's algorithm name, two cipher reference strings, optional properties and key info,
 * and an XML element tree, and moves them through JSON. serialize writes the fields in a fixed
 * order. It wraps each nested value in an object it opens and closes itself, and it writes
 * explicit null for absent optional parts. parse reads every key back, requires each one to exist,
 * and hands nested objects to their own parsers. The caller must open and close the object that
 * serialize fills.
 */
package com.telnetro.core.drm

import com.telnetro.core.base.XmlElementNodeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * As a data class, equality, hashCode and copy cover all six properties, including the nested
 * element tree.
 */
public data class XmlEncryptionEntry(
    public val algorithmName: String,
    public val cipherRefUrl: String,
    public val cipherRefUrlRaw: String,
    public val encryptionProperties: XmlEncryptionProperties?,
    public val keyInfo: XmlEncryptionKeyInfo?,
    public val nodeTree: XmlElementNodeData
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("algorithmName")
        generator.writeString(algorithmName)
        generator.writeFieldName("cipherRefUrl")
        generator.writeString(cipherRefUrl)
        generator.writeFieldName("cipherRefUrlRaw")
        generator.writeString(cipherRefUrlRaw)
        if (encryptionProperties != null) {
            generator.writeFieldName("encryptionProperties")
            // Nested serializers write only fields, so the brackets around each nested object are
            // emitted here.
            generator.writeStartObject()
            encryptionProperties.serialize(generator)
            generator.writeEndObject()
        } else {
            // Writing the key with a null value lets parse read it back as null. If the key were
            // left out, parse would throw.
            generator.writeNullField("encryptionProperties")
        }
        if (keyInfo != null) {
            generator.writeFieldName("keyInfo")
            generator.writeStartObject()
            keyInfo.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("keyInfo")
        }
        generator.writeFieldName("nodeTree")
        generator.writeStartObject()
        // Writes the whole element tree recursively, down through every child node.
        nodeTree.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * Reverses serialize. A round trip keeps a null optional part as null because serialize
         * always writes its key.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): XmlEncryptionEntry {
            // Each key missing from the object throws IOException naming it. For
            // encryptionProperties and keyInfo, JSON null gives null, an object goes to its own
            // parser, and any other value, such as a string, throws. nodeTree must be an object,
            // so JSON null is rejected like any other non-object.
            return XmlEncryptionEntry(
                algorithmName = node["algorithmName"]?.asText() ?:
                throw IOException(
                    "JsonParser: Property missing when parsing XmlEncryptionEntry:" +
                            " 'algorithmName'"
                ),
                cipherRefUrl = node["cipherRefUrl"]?.asText() ?:
                throw IOException(
                    "JsonParser: Property missing when parsing XmlEncryptionEntry:" +
                            " 'cipherRefUrl'"
                ),
                cipherRefUrlRaw = node["cipherRefUrlRaw"]?.asText() ?:
                throw IOException(
                    "JsonParser: Property missing when parsing XmlEncryptionEntry:" +
                            " 'cipherRefUrlRaw'"
                ),
                encryptionProperties = if ((node["encryptionProperties"] ?:
                        throw IOException("JsonParser: Property missing when " +
                                "parsing XmlEncryptionEntry: 'encryptionProperties'")
                    ).isNull
                ) null else when (val propertiesNode =
                    node["encryptionProperties"]) {
                    is ObjectNode -> XmlEncryptionProperties.parse(propertiesNode)
                    else -> throw IOException(
                        "JsonParser: Expected an object when parsing " +
                                "XmlEncryptionProperties. Actual: $propertiesNode"
                    )
                },
                keyInfo = if ((node["keyInfo"] ?: throw IOException(
                        "JsonParser: Property missing when parsing XmlEncryptionEntry: "
                                + "'keyInfo'"
                    )
                    ).isNull
                ) null else when (val keyInfoNode = node["keyInfo"]) {
                    is ObjectNode -> XmlEncryptionKeyInfo.parse(keyInfoNode)
                    else -> throw IOException(
                        "JsonParser: Expected an object when parsing " +
                                "XmlEncryptionKeyInfo. Actual: $keyInfoNode"
                    )
                },
                nodeTree = when (val nodeTreeNode =
                    node["nodeTree"] ?: throw IOException(
                        "JsonParser: Property missing when parsing " +
                                "XmlEncryptionEntry: 'nodeTree'"
                    )) {
                    is ObjectNode -> XmlElementNodeData.parse(nodeTreeNode)
                    else -> throw IOException(
                        "JsonParser: Expected an object when parsing " +
                                "XmlElementNodeData. Actual: $nodeTreeNode"
                    )
                }
            )
        }
    }
}
