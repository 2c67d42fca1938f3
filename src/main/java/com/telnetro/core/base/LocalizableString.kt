/*
 * Represents a string with an optional text direction and an optional language, serialized as the
 * fields dir, lang and value. Both optional fields are always written, as JSON null when absent.
 * parse requires all three keys to be present and accepts null for dir and lang, so output from
 * serialize parses back to an equal value.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class LocalizableString(
    val dir: TextDirection?,
    val lang: String?,
    val value: String
) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes field entries only, and the caller supplies the object braces.
        if (this.dir != null) {
            generator.writeFieldName("dir")
            this.dir.serialize(generator)
        } else {
            generator.writeNullField("dir")
        }
        if (this.lang != null) {
            generator.writeFieldName("lang")
            generator.writeString(this.lang)
        } else {
            generator.writeNullField("lang")
        }
        generator.writeFieldName("value")
        generator.writeString(this.value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): LocalizableString {
            // A missing key throws, while an explicit null yields null, and only a non-null node
            // reaches TextDirection.parse.
            val propDir = node.get("dir") ?: throw IOException("JsonParser: Property missing when parsing LocalizableString: 'dir'")
            val dir = if (propDir.isNull) {
                null
            } else {
                TextDirection.parse(propDir)
            }

            val propLang = node.get("lang") ?: throw IOException("JsonParser: Property missing when parsing LocalizableString: 'lang'")
            val lang = if (propLang.isNull) {
                null
            } else {
                propLang.asText()
            }

            val propValue = node.get("value") ?: throw IOException("JsonParser: Property missing when parsing LocalizableString: 'value'")
            val value = propValue.asText()

            return LocalizableString(dir, lang, value)
        }
    }
}
