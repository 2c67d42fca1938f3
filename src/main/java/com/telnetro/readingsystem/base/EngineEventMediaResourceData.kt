/*
 * Carries facts about a media resource reported in an engine event and converts them to and from a
 * JSON object. serialize writes the four fields in a fixed order without opening or closing the
 * object. parse reads them back from an ObjectNode and requires every key to be present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaTypeCategory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class EngineEventMediaResourceData(
    public val isDataUrl: Boolean,
    public val isRemoteUrl: Boolean,
    public val mediaTypeCategory: MediaTypeCategory,
    public val resourceUrl: String?
) {
    /**
     * The caller must write the enclosing object's start and end around this call, because only
     * field names and values are emitted here.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("isDataUrl")
        generator.writeBoolean(this.isDataUrl)
        generator.writeFieldName("isRemoteUrl")
        generator.writeBoolean(this.isRemoteUrl)
        generator.writeFieldName("mediaTypeCategory")
        this.mediaTypeCategory.serialize(generator)
        val resourceUrl = this.resourceUrl
        if (resourceUrl != null) {
            generator.writeFieldName("resourceUrl")
            generator.writeString(resourceUrl)
        } else {
            // A null URL is written as an explicit null field rather than left out. parse depends
            // on this, since it rejects a missing resourceUrl key.
            generator.writeNullField("resourceUrl")
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): EngineEventMediaResourceData {
            val isDataUrlProperty = node["isDataUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isDataUrl'")
            // asBoolean does not reject non-boolean values; Jackson coerces them, so for example
            // the text "true" reads as true.
            val isDataUrl = isDataUrlProperty.asBoolean()
            val isRemoteUrlProperty = node["isRemoteUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isRemoteUrl'")
            val isRemoteUrl = isRemoteUrlProperty.asBoolean()
            val mediaTypeCategoryProperty = node["mediaTypeCategory"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'mediaTypeCategory'")
            val mediaTypeCategory = MediaTypeCategory.parse(mediaTypeCategoryProperty)
            val resourceUrlProperty = node["resourceUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'resourceUrl'")
            // A JSON null that is present becomes a Kotlin null; any other node is read as text.
            val resourceUrl = if (resourceUrlProperty.isNull) null else resourceUrlProperty.asText()
            return EngineEventMediaResourceData(isDataUrl = isDataUrl, isRemoteUrl = isRemoteUrl, mediaTypeCategory = mediaTypeCategory, resourceUrl = resourceUrl)
        }
    }
}
