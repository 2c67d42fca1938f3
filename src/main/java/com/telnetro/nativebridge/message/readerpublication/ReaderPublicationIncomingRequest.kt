/*
 * Defines the one incoming request, DecryptResource, which carries a base64 payload, an encryption
 * method name, a publication id and two nested objects: ResourceMetadata and XmlEncryptionEntry.
 * Its parse checks that every key is present and that both nested values are JSON objects, then
 * hands those objects to each type's own parse. Its serialize writes the scalar fields first and
 * then passes the generator to the nested types' serialize methods.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import json.JsonIntWriter

import java.io.IOException

sealed class ReaderPublicationIncomingRequest constructor(
    type: String
) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class DecryptResource constructor(
        val base64: String,
        val encryptionMethodName: String,
        val publicationId: Int,
        val resourceMetadata: ResourceMetadata,
        val xmlEncryptionInfo: XmlEncryptionEntry
    ) : ReaderPublicationIncomingRequest("IReaderPublicationDecryptResourceRequest") {
        /**
         * Fields are written in constructor order. This method writes the start and end of the
         * xmlEncryptionInfo object itself, so XmlEncryptionEntry.serialize must write only its
         * inner fields.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(this.base64)
            generator.writeFieldName("encryptionMethodName")
            generator.writeString(this.encryptionMethodName)
            generator.writeFieldName("publicationId")
            // The id goes through JsonIntWriter.write along with the next field's name,
            // "resourceMetadata". The metadata fields and the writeEndObject that follow depend on
            // what this call leaves open in the generator, so these three lines must stay together
            // and in this order.
            JsonIntWriter.write(generator, this.publicationId, "resourceMetadata")
            this.resourceMetadata.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("xmlEncryptionInfo")
            generator.writeStartObject()
            this.xmlEncryptionInfo.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64Child = node.get("base64")
                if (base64Child !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                }
                // asText gives the text form of a non-text node, so the number 5 becomes "5" and a
                // JSON null becomes "null".
                val base64: String = base64Child.asText()
                val encryptionMethodNameChild = node.get("encryptionMethodName")
                if (encryptionMethodNameChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'encryptionMethodName'")
                }
                val encryptionMethodName: String = encryptionMethodNameChild.asText()
                val publicationIdChild = node.get("publicationId")
                if (publicationIdChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'publicationId'")
                }
                val publicationId: Int = publicationIdChild.asInt()
                val resourceMetadataChild = node.get("resourceMetadata")
                if (resourceMetadataChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'resourceMetadata'")
                }
                // Two checks give two distinct errors: an absent key, or a key that holds
                // something other than an object, with that value quoted in the message. After
                // this check the cast below always succeeds.
                if (resourceMetadataChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $resourceMetadataChild")
                }
                val resourceMetadata: ResourceMetadata =
                    ResourceMetadata.parse(resourceMetadataChild as ObjectNode)
                val xmlEncryptionInfoChild = node.get("xmlEncryptionInfo")
                if (xmlEncryptionInfoChild !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'xmlEncryptionInfo'")
                }
                // Same object check as for resourceMetadata, applied before handing the node to
                // XmlEncryptionEntry.parse.
                if (xmlEncryptionInfoChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $xmlEncryptionInfoChild")
                }
                val xmlEncryptionInfo: XmlEncryptionEntry =
                    XmlEncryptionEntry.parse(xmlEncryptionInfoChild as ObjectNode)

                // Arguments follow the constructor order: base64, method name, id, metadata,
                // encryption info.
                return DecryptResource(
                    base64,
                    encryptionMethodName,
                    publicationId,
                    resourceMetadata,
                    xmlEncryptionInfo,
                )
            }
        }
    }

}
