/*
 * Defines the one outgoing response, which answers a DecryptResource request with a single base64
 * string. serialize writes that string after the base fields, and parse throws IOException only
 * when the "base64" key is absent.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class ReaderPublicationOutgoingResponse constructor(
    type: String
) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Shares its simple name with the request class of the same name but is a separate nested
     * type, so code that uses both must qualify them with their sealed parent.
     */
    class DecryptResource constructor(
        val base64: String
    ) : ReaderPublicationOutgoingResponse("IReaderPublicationDecryptResourceResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(this.base64)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64Child = node.get("base64")
                if (base64Child !is JsonNode) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                }
                // asText turns any present non-text value into its text form, for example the
                // number 5 into "5", so no type error is raised here.
                val base64: String = base64Child.asText()

                return DecryptResource(
                    base64,
                )
            }
        }
    }

}
