/*
 * Carries a resource-provider reply holding ZIP archive information as JSON. serialize writes the
 * reply's fields through a Jackson generator into an object the caller has already opened, and the
 * companion parse rebuilds the reply from an ObjectNode. Both directions hand the nested value to
 * ZipArchiveInformation.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ResourceProviderIncomingResponse(
    type: String
) : NativeBridgeMessage(type = type) {
    class FetchZipArchiveInformation(
        val zipArchiveInformation: ZipArchiveInformation
    ) : ResourceProviderIncomingResponse(
        type = "IResourceProviderFetchZipArchiveInformationResponse"
    ) {
        /**
         * Writes the base message's output first, then the nested object. The start and end calls
         * here bracket the nested value, so ZipArchiveInformation.serialize writes inside an
         * object already opened for it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            generator.writeFieldName("zipArchiveInformation")
            generator.writeStartObject()
            this.zipArchiveInformation.serialize(generator = generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                // A missing key throws IOException. An explicit JSON null comes back from get as a
                // node, not as Kotlin null, so it fails the object check below instead. In both
                // cases no partial reply is built.
                val zipArchiveInformationNode = node.get("zipArchiveInformation")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchZipArchiveInformation: 'zipArchiveInformation'"
                    )
                if (zipArchiveInformationNode !is ObjectNode) throw IOException(
                    "JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $zipArchiveInformationNode"
                )

                val zipArchiveInformation = ZipArchiveInformation.parse(node = zipArchiveInformationNode)

                return FetchZipArchiveInformation(
                    zipArchiveInformation = zipArchiveInformation
                )
            }
        }
    }

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }
}
