/*
 * Describes a request asking a resource provider for a ZIP archive's information, naming a data
 * source by id and size, with optional provider options. serialize writes the fields into a JSON
 * object the caller has opened, after the base message's output. The companion parse reads the
 * fields back from an ObjectNode by key. The options are the only optional part: they are left out
 * on write when null and read as null when the key is absent.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ResourceProviderOutgoingRequest(
    type: String
) : NativeBridgeMessage(type = type) {
    class FetchZipArchiveInformation(
        val dataSourceId: Int, val dataSourceSize: Long, val zipResourceProviderOptions: ZipResourceProviderOptions? = null
    ) : ResourceProviderOutgoingRequest(
        type = "IResourceProviderFetchZipArchiveInformationRequest"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            // Example: id 3, size 1048576 and no options write
            // "dataSourceId":3,"dataSourceSize":1048576 after the base fields, with no options key
            // at all.
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(this.dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(this.dataSourceSize)

            val zipResourceProviderOptions = this.zipResourceProviderOptions
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.serialize(generator = generator)
                generator.writeEndObject()
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                // Both numeric fields are required, and an absent key throws IOException naming
                // it. They are checked in order, so only the first missing one is reported.
                val dataSourceIdNode = node.get("dataSourceId")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceId'"
                    )
                // asInt converts numeric text such as "7" to 7. For a value it cannot convert,
                // including JSON null, it falls back to 0.
                val dataSourceId = dataSourceIdNode.asInt()

                val dataSourceSizeNode = node.get("dataSourceSize")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceSize'"
                    )
                // Read with asLong so sizes beyond the Int range are kept.
                val dataSourceSize = dataSourceSizeNode.asLong()

                val zipResourceProviderOptionsNode = node.get("zipResourceProviderOptions")
                val zipResourceProviderOptions =
                    if (zipResourceProviderOptionsNode == null) { null } else {
                        // An explicit JSON null is a node rather than Kotlin null, so it reaches
                        // this check and throws. Only an absent key yields null options.
                        if (zipResourceProviderOptionsNode !is ObjectNode) throw IOException(
                            "JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $zipResourceProviderOptionsNode"
                        )
                        ZipResourceProviderOptions.parse(node = zipResourceProviderOptionsNode)
                    }


                return FetchZipArchiveInformation(
                    dataSourceId = dataSourceId, dataSourceSize = dataSourceSize, zipResourceProviderOptions = zipResourceProviderOptions
                )
            }
        }
    }

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }
}
