/*
 * Carries an error reported across the bridge: a required error type and message, plus optional
 * namespace and stack text. parse reads these properties from a JSON object and rejects the object
 * if either required one is absent. serialize writes the inherited type field first and then the
 * same properties, leaving out optional ones that are null, so absent fields stay absent after a
 * round trip.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NativeBridgeErrorResponse(
    val errorType: String,
    val message: String,
    val namespace: String? = null,
    val stack: String? = null
) : NativeBridgeMessage("INativeBridgeErrorResponse") {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeErrorResponse {
            // node.get returns null only when the key is missing. A JSON null yields a NullNode
            // whose asText() is the string "null", and that is accepted.
            val errorTypeNode = node.get("errorType")
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'errorType'")
            val errorType = errorTypeNode.asText()

            val reasonNode = node.get("message")
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'message'")
            val message = reasonNode.asText()

            val namespaceNode = node.get("namespace")
            // A missing optional property becomes Kotlin null, not an empty string.
            val namespace = namespaceNode?.asText()

            val stackNode = node.get("stack")
            val stack = stackNode?.asText()

            return NativeBridgeErrorResponse(
                errorType = errorType,
                message = message,
                namespace = namespace,
                stack = stack,
            )
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Writes the type field first. No start or end of object is written here, so the caller
        // must open and close the enclosing JSON object.
        super.serialize(generator)
        generator.writeFieldName("errorType")
        generator.writeString(this.errorType)
        generator.writeFieldName("message")
        generator.writeString(this.message)
        if (this.namespace != null) {
            generator.writeFieldName("namespace")
            generator.writeString(this.namespace)
        }
        if (this.stack != null) {
            generator.writeFieldName("stack")
            generator.writeString(this.stack)
        }
    }
}
