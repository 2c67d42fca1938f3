/*
 * Holds the EPUB publication reading options and converts them to and from JSON with Jackson.
 * `serialize` streams each option as a field and value into a `JsonGenerator`. It wraps every
 * nested option object in start and end object calls around that object's own `serialize`. `parse`
 * reads the same keys back from an `ObjectNode`, handing nested objects to their own `parse`
 * functions. Any key that is absent takes the same default as the constructor. The two functions
 * must agree on key names and defaults, so a change to one needs the same change in the other and
 * in the constructor.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * * `customPublicationCss:` The [EpubReaderPublicationCustomCssOptions] object which provides options to configure
 * custom CSS for the publication.
 */
data class EpubReaderPublicationOptions(
    val allowDocumentScripting: Boolean = true,
    val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),
    val elementWhitelistOptions: EpubElementWhitelistOptions = EpubElementWhitelistOptions(),
    val enableMediaStreaming: Boolean = false,
    val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions(),
    val includeContentLocationInPointerMoveEvents: Boolean = false,
    val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),
    val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize(),
    val preventDefaultContextMenuOnMediaElements: Boolean = false,
    val reflowOptions: EpubReflowOptions = EpubReflowOptions(),
    val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val textSplitOptions: EpubTextNodeSplitOptions = EpubTextNodeSplitOptions(),
    val additionalLocatorUrls: List<String> = listOf(),
    val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
    val defaultLocatorUrl: String? = null,
    val preventDefaultContextMenu: Boolean = false,
    val preventDragAndDropActions: Boolean = true
) {

    /**
     * Writes only field and value pairs, never the enclosing braces, so the caller must call
     * `writeStartObject` before this and `writeEndObject` after it. Nested option objects follow
     * the same contract, which is why each one is bracketed here by its own start and end object
     * calls. Fields are written in constructor order.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowDocumentScripting")
        generator.writeBoolean(this.allowDocumentScripting)
        generator.writeFieldName("customPublicationCss")
        // The nested `serialize` writes only the inner fields, so the braces must be written here;
        // leaving out either call would produce malformed or flattened JSON.
        generator.writeStartObject()
        this.customPublicationCss.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("elementWhitelistOptions")
        generator.writeStartObject()
        this.elementWhitelistOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("enableMediaStreaming")
        generator.writeBoolean(this.enableMediaStreaming)
        generator.writeFieldName("fixedLayoutStyleOptions")
        generator.writeStartObject()
        this.fixedLayoutStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(this.includeContentLocationInPointerMoveEvents)
        generator.writeFieldName("mediaOverlayOptions")
        generator.writeStartObject()
        this.mediaOverlayOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageCountEstimationAlgorithm")
        generator.writeStartObject()
        // `parse` picks the subtype from a "type" key inside this object, so a round trip depends
        // on the subtype's own `serialize` writing that key.
        this.pageCountEstimationAlgorithm.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
        generator.writeBoolean(this.preventDefaultContextMenuOnMediaElements)
        generator.writeFieldName("reflowOptions")
        generator.writeStartObject()
        this.reflowOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("remoteResourcesNonScriptedDocumentsOptions")
        generator.writeStartObject()
        this.remoteResourcesNonScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
        generator.writeStartObject()
        this.remoteResourcesScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("textSplitOptions")
        generator.writeStartObject()
        this.textSplitOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("additionalLocatorUrls")
        // An empty list is still written, as `[]`, and `parse` turns that back into an empty list.
        generator.writeStartArray()
        for (elem in this.additionalLocatorUrls) {
            generator.writeString(elem)
        }
        generator.writeEndArray()
        generator.writeFieldName("clipboardOptions")
        generator.writeStartObject()
        this.clipboardOptions.serialize(generator)
        generator.writeEndObject()
        // A null URL is left out entirely rather than written as JSON null, because `parse` maps
        // an absent key back to null. The smart cast on this property works because it is a `val`
        // of this class.
        if (this.defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(this.defaultLocatorUrl)
        }
        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(this.preventDefaultContextMenu)
        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(this.preventDragAndDropActions)
    }

    companion object {
        /**
         * Each key is optional, and only a missing key falls back to a default. An explicit JSON
         * null is a `NullNode`, not a Kotlin null, so it skips the elvis default. Booleans then
         * become false, and nested object fields throw `IOException`.
         */
        fun parse(node: ObjectNode): EpubReaderPublicationOptions {
            // `asBoolean` is lenient. The string "true" or a non-zero number gives true, and other
            // non-boolean values such as "yes" give false. A JSON null also gives false, not the
            // default of true.
            val allowDocumentScripting = node["allowDocumentScripting"]?.let({ it.asBoolean() }) ?: (true)
            // Any present value that is not a JSON object throws `IOException` with the offending
            // node in the message, rather than falling back to the default.
            val customPublicationCss = node["customPublicationCss"]?.let({ if (it is ObjectNode) EpubReaderPublicationCustomCssOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $it") }) ?: (EpubReaderPublicationCustomCssOptions())
            val elementWhitelistOptions = node["elementWhitelistOptions"]?.let({ if (it is ObjectNode) EpubElementWhitelistOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $it") }) ?: (EpubElementWhitelistOptions())
            val enableMediaStreaming = node["enableMediaStreaming"]?.let({ it.asBoolean() }) ?: (false)
            val fixedLayoutStyleOptions = node["fixedLayoutStyleOptions"]?.let({ if (it is ObjectNode) EpubFixedLayoutStyleOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubFixedLayoutStyleOptions. Actual: $it") }) ?: (EpubFixedLayoutStyleOptions())
            val includeContentLocationInPointerMoveEvents = node["includeContentLocationInPointerMoveEvents"]?.let({ it.asBoolean() }) ?: (false)
            val mediaOverlayOptions = node["mediaOverlayOptions"]?.let({ if (it is ObjectNode) EpubMediaOverlayOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $it") }) ?: (EpubMediaOverlayOptions())
            // Dispatches on the nested "type" text. "CHARACTERS" yields `Character`, "FILE_SIZE"
            // yields `FileSize`, and any other text throws `IOException`. If the object has no
            // "type" key, `it["type"]` is null and the `asText` call throws a
            // `NullPointerException` instead. An absent option yields a default `FileSize`,
            // matching the constructor.
            val pageCountEstimationAlgorithm = node["pageCountEstimationAlgorithm"]?.let({ if (it is ObjectNode) when(val tag = it["type"].asText()) {
                "CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(it)
                "FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(it)
                else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '${tag}'")
            } else throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $it") }) ?: (EpubPageCountEstimationAlgorithm.FileSize())
            val preventDefaultContextMenuOnMediaElements = node["preventDefaultContextMenuOnMediaElements"]?.let({ it.asBoolean() }) ?: (false)
            val reflowOptions = node["reflowOptions"]?.let({ if (it is ObjectNode) EpubReflowOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $it") }) ?: (EpubReflowOptions())
            // Both remote resource fields use the same parser but are read and defaulted
            // independently, so setting one never affects the other.
            val remoteResourcesNonScriptedDocumentsOptions = node["remoteResourcesNonScriptedDocumentsOptions"]?.let({ if (it is ObjectNode) EpubRemoteResourceOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $it") }) ?: (EpubRemoteResourceOptions())
            val remoteResourcesScriptedDocumentsOptions = node["remoteResourcesScriptedDocumentsOptions"]?.let({ if (it is ObjectNode) EpubRemoteResourceOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $it") }) ?: (EpubRemoteResourceOptions())
            val textSplitOptions = node["textSplitOptions"]?.let({ if (it is ObjectNode) EpubTextNodeSplitOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing EpubTextNodeSplitOptions. Actual: $it") }) ?: (EpubTextNodeSplitOptions())
            // `map` iterates the node's children, and each element is converted with `asText`, so
            // a number 5 becomes "5". An object value yields its field values, and a scalar value
            // yields an empty list, since scalar nodes have no children.
            val additionalLocatorUrls = node["additionalLocatorUrls"]?.let({ it.map { elem -> elem.asText() } }) ?: (listOf())
            val clipboardOptions = node["clipboardOptions"]?.let({ if (it is ObjectNode) ReaderPublicationClipboardOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $it") }) ?: (ReaderPublicationClipboardOptions())
            // There is no default here, so an absent key gives null, mirroring how `serialize`
            // omits a null URL. An explicit JSON null gives the text "null".
            val defaultLocatorUrl = node["defaultLocatorUrl"]?.let({ it.asText() })
            val preventDefaultContextMenu = node["preventDefaultContextMenu"]?.let({ it.asBoolean() }) ?: (false)
            // Like `allowDocumentScripting`, this option defaults to true, unlike the other
            // boolean options.
            val preventDragAndDropActions = node["preventDragAndDropActions"]?.let({ it.asBoolean() }) ?: (true)
            // Arguments are passed by position, so they must follow the constructor's parameter
            // order exactly. Several neighbouring parameters are Booleans, so reordering the
            // properties without updating this call would still compile but swap values.
            return EpubReaderPublicationOptions(allowDocumentScripting, customPublicationCss, elementWhitelistOptions, enableMediaStreaming, fixedLayoutStyleOptions, includeContentLocationInPointerMoveEvents, mediaOverlayOptions, pageCountEstimationAlgorithm, preventDefaultContextMenuOnMediaElements, reflowOptions, remoteResourcesNonScriptedDocumentsOptions, remoteResourcesScriptedDocumentsOptions, textSplitOptions, additionalLocatorUrls, clipboardOptions, defaultLocatorUrl, preventDefaultContextMenu, preventDragAndDropActions)
        }
    }
}
