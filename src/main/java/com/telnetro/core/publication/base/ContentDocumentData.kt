/*
 * Holds the description of one content document (its URL, spine index, flags, media type and three
 * enum-valued layout settings) and converts it to and from JSON with Jackson. serialize writes the
 * fields as name/value pairs inside an object the caller has already started, and hands the three
 * enum fields to their own serialize methods. parse does the reverse and passes those same fields
 * to the enums' parse methods. Every field must be present in the input.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ContentDocumentData(
    public val contentUrl: String,
    public val hasRemoteResources: Boolean,
    public val inLinearContent: Boolean,
    public val indexInSpine: Int,
    public val layout: ContentDocumentLayout,
    public val mediaType: String?,
    public val pageSpreadSlot: PageSpreadSlot,
    public val scripted: Boolean,
    public val syntheticSpreadBehavior: SyntheticSpreadBehavior,
) {

    /**
     * Fields are written in a fixed order, and nothing here starts or ends an object, so Jackson
     * rejects these field names if no object is open.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("contentUrl")
        generator.writeString(contentUrl)
        generator.writeFieldName("hasRemoteResources")
        generator.writeBoolean(hasRemoteResources)
        generator.writeFieldName("inLinearContent")
        generator.writeBoolean(inLinearContent)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(indexInSpine)
        generator.writeFieldName("layout")
        layout.serialize(generator)
        // A null media type is still written, as an explicit JSON null, because parse treats an
        // absent mediaType key as an error.
        if (mediaType != null) {
            generator.writeFieldName("mediaType")
            val mediaTypeValue = mediaType
            generator.writeString(mediaTypeValue)
        } else {
            generator.writeNullField("mediaType")
        }
        generator.writeFieldName("pageSpreadSlot")
        pageSpreadSlot.serialize(generator)
        generator.writeFieldName("scripted")
        generator.writeBoolean(scripted)
        generator.writeFieldName("syntheticSpreadBehavior")
        syntheticSpreadBehavior.serialize(generator)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ContentDocumentData {
            val nodeContentUrl = node["contentUrl"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'contentUrl'")
            val parsedContentUrl = nodeContentUrl.asText()

            val nodeHasRemoteResources = node["hasRemoteResources"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'hasRemoteResources'")
            // asBoolean and asInt convert values instead of checking their type: a string "true"
            // reads as true, while a value that cannot be converted falls back to false or 0
            // instead of raising an error.
            val parsedHasRemoteResources = nodeHasRemoteResources.asBoolean()

            val nodeInLinearContent = node["inLinearContent"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'inLinearContent'")
            val parsedInLinearContent = nodeInLinearContent.asBoolean()

            val nodeIndexInSpine = node["indexInSpine"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'indexInSpine'")
            val parsedIndexInSpine = nodeIndexInSpine.asInt()

            val nodeLayout = node["layout"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'layout'")
            // The layout node is passed on unchanged, and ContentDocumentLayout.parse decides what
            // format it accepts and which errors it raises.
            val parsedLayout = ContentDocumentLayout.parse(nodeLayout)

            // The key must exist even though the type allows null: {"mediaType": null} gives null,
            // but leaving out the key throws.
            val nodeMediaType = node["mediaType"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'mediaType'")
            val parsedMediaType = if (nodeMediaType.isNull) null else nodeMediaType.asText()

            val nodePageSpreadSlot = node["pageSpreadSlot"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'pageSpreadSlot'")
            val parsedPageSpreadSlot = PageSpreadSlot.parse(nodePageSpreadSlot)

            val nodeScripted = node["scripted"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'scripted'")
            val parsedScripted = nodeScripted.asBoolean()

            val nodeSyntheticSpreadBehavior = node["syntheticSpreadBehavior"] ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'syntheticSpreadBehavior'")
            val parsedSyntheticSpreadBehavior = SyntheticSpreadBehavior.parse(nodeSyntheticSpreadBehavior)

            // All nine values are read and checked before construction, so a missing field throws
            // before any object is built.
            return ContentDocumentData(contentUrl = parsedContentUrl, hasRemoteResources = parsedHasRemoteResources, inLinearContent = parsedInLinearContent, indexInSpine = parsedIndexInSpine, layout = parsedLayout, mediaType = parsedMediaType, pageSpreadSlot = parsedPageSpreadSlot, scripted = parsedScripted, syntheticSpreadBehavior = parsedSyntheticSpreadBehavior,)
        }
    }
}
