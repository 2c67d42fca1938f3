/*
 * Maps a compression method and an original length, both optional integers, to and from Jackson
 * JSON. serialize writes both fields into an object the caller has already opened and writes an
 * explicit null for each absent value. parse requires both keys to be present and treats a JSON
 * null as absent.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class XmlEncryptionProperties(
    
    val compressionMethod: Int?,
    
    val originalLength: Int?
) {
    fun serialize(generator: JsonGenerator) {
        if (compressionMethod != null) {
            generator.writeFieldName("compressionMethod")
            generator.writeNumber(compressionMethod)
        } else {
            generator.writeNullField("compressionMethod")
        }
        if (originalLength != null) {
            generator.writeFieldName("originalLength")
            generator.writeNumber(originalLength)
        } else {
            generator.writeNullField("originalLength")
        }
    }
    
    companion object {
        fun parse(node: ObjectNode): XmlEncryptionProperties {
            val propCompressionMethod = node.get("compressionMethod")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionProperties: 'compressionMethod'")
            // asInt gives 0 for a value it cannot convert, such as the text "abc", so a malformed
            // entry comes back as 0 rather than raising an error.
            val compressionMethod = if (propCompressionMethod.isNull) null else {
                propCompressionMethod.asInt()
            }
            val propOriginalLength = node.get("originalLength")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionProperties: 'originalLength'")
            val originalLength = if (propOriginalLength.isNull) null else {
                propOriginalLength.asInt()
            }
            return XmlEncryptionProperties(compressionMethod, originalLength)
        }
    }
}
