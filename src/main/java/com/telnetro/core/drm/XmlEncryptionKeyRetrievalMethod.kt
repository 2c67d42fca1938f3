/*
 * Maps a retrieval method, a pair of optional type and uri strings, to and from Jackson JSON.
 * serialize writes both fields into an object the caller has already opened, and parse reads them
 * back from an ObjectNode.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class XmlEncryptionKeyRetrievalMethod(
    
    val type: String?,
    
    val uri: String?
) {
    /**
     * Both keys are written whether or not they are null, so the output can be read back by parse,
     * which throws IOException when either key is absent.
     */
    fun serialize(generator: JsonGenerator) {
        if (type != null) {
            generator.writeFieldName("type")
            generator.writeString(type)
        } else {
            generator.writeNullField("type")
        }
        if (uri != null) {
            generator.writeFieldName("uri")
            generator.writeString(uri)
        } else {
            generator.writeNullField("uri")
        }
    }
    
    companion object {
        fun parse(node: ObjectNode): XmlEncryptionKeyRetrievalMethod {
            val propType = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionKeyRetrievalMethod: 'type'")
            // asText turns a value that is not a string into its text form, so the number 5 is
            // read as "5" rather than rejected.
            val type = if (propType.isNull) null else {
                propType.asText()
            }
            val propUri = node.get("uri")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionKeyRetrievalMethod: 'uri'")
            val uri = if (propUri.isNull) null else {
                propUri.asText()
            }
            return XmlEncryptionKeyRetrievalMethod(type, uri)
        }
    }
}
