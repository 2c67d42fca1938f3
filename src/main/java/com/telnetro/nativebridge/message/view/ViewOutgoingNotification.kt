/*
 * Defines the closed set of view notifications, each a subclass that carries its payload and
 * passes a fixed type string to NativeBridgeMessage. Writing goes through serialize: each subclass
 * first calls the base serialize, then writes its own fields as name/value pairs into an object
 * the caller has already opened. Nested objects such as renderer configurations and view options
 * get their braces opened and closed here. Reading goes through each companion's parse, which
 * looks fields up by the same names serialize writes. It throws IOException when a required key is
 * absent.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** @suppress */
public sealed class ViewOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Only delegates to NativeBridgeMessage, so the super.serialize call at the top of each
     * subclass writes the base output before any of that subclass's fields. The serialize methods
     * here write fields only and never open or close the enclosing object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries one CSS string, and serialize and parse both use the key "css", so a written message
     * reads back with the same text.
     */
    public class AddCustomCss(public val css: String) : ViewOutgoingNotification("IViewAddCustomCssNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("css")
            generator.writeString(this.css)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AddCustomCss {
                // get returns null only when the key is absent, which raises IOException; a key
                // that is present with a JSON null value passes this check.
                val cssNode = node.get("css")
                    ?: throw IOException("JsonParser: Property missing when parsing AddCustomCss: 'css'")
                val css = cssNode.asText()
                return AddCustomCss(css)
            }
        }
    }

    /**
     * mediaQueryRule is the one nullable field in this file that is left out of the output when
     * null, rather than written as an explicit JSON null.
     */
    public class AddRenderer(public val configuration: RendererConfiguration, public val mediaQueryRule: String? = null) : ViewOutgoingNotification("IViewAddRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            // The configuration's serialize writes fields only, so the object braces around it are
            // written here; without them the field name would have no well-formed value.
            generator.writeStartObject()
            this.configuration.serialize(generator)
            generator.writeEndObject()
            // Skipping the key when null keeps it out of the JSON entirely; parse below treats a
            // missing key as null, so AddRenderer(c, null) reads back with a null rule.
            if (this.mediaQueryRule != null) {
                generator.writeFieldName("mediaQueryRule")
                generator.writeString(this.mediaQueryRule)
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AddRenderer {
                // A missing configuration is an error, and a present one must be a JSON object
                // before any subtype parser sees it.
                val configurationNode = node.get("configuration")
                    ?: throw IOException("JsonParser: Property missing when parsing AddRenderer: 'configuration'")
                // A configuration given as a scalar or array, such as "configuration": 5, fails
                // here instead of reaching a subtype parser.
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                // The "type" string inside the configuration object selects which concrete
                // RendererConfiguration parser reads the rest of that object.
                val subtypeValue = configurationNode.get("type").asText()
                // Any "type" without a branch throws, so each subtype that must be readable needs
                // an entry here; SetRendererOptions.parse keeps its own copy of this same table.
                val configuration = when(subtypeValue) {
                    "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                    "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                    "SINGLE_DOCUMENT_SCROLL" -> RendererConfiguration.SingleDocumentScroll.parse(configurationNode)
                    "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                    "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$subtypeValue'")
                }
                // Unlike every other field in this file, a missing mediaQueryRule is not an error:
                // get returns null and the let block is skipped.
                val mediaQueryRuleNode = node.get("mediaQueryRule")
                val mediaQueryRule = mediaQueryRuleNode?.let { it.asText() }
                return AddRenderer(configuration, mediaQueryRule)
            }
        }
    }

    /**
     * Has no payload, so only the base serialize output is written for it.
     */
    public class ClearContentSelection() : ViewOutgoingNotification("IViewClearContentSelectionNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {

            /**
             * The node is not read at all, so any extra fields are ignored and this parse cannot
             * fail.
             */
            public fun parse(node: ObjectNode): ClearContentSelection {
                return ClearContentSelection()
            }
        }
    }

    /**
     * layerId is written as a JSON number and read back with asInt.
     */
    public class CreateAnnotationLayer(public val layerId: Int) : ViewOutgoingNotification("IViewCreateAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateAnnotationLayer {
                val layerIdNode = node.get("layerId")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateAnnotationLayer: 'layerId'")
                // asInt converts rather than validates. A numeric string such as "7" gives 7,
                // while a JSON null or non-numeric text gives 0, so a present but malformed id
                // becomes layer 0 without an exception.
                val layerId = layerIdNode.asInt()
                return CreateAnnotationLayer(layerId)
            }
        }
    }

    /**
     * Mirrors CreateAnnotationLayer, using the same "layerId" key and the same Int handling.
     */
    public class DestroyAnnotationLayer(public val layerId: Int) : ViewOutgoingNotification("IViewDestroyAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): DestroyAnnotationLayer {
                val layerIdNode = node.get("layerId")
                    ?: throw IOException("JsonParser: Property missing when parsing DestroyAnnotationLayer: 'layerId'")
                val layerId = layerIdNode.asInt()
                return DestroyAnnotationLayer(layerId)
            }
        }
    }

    /**
     * forced is required on parse, and serialize always writes it as a JSON boolean.
     */
    public class Refresh(public val forced: Boolean) : ViewOutgoingNotification("IViewRefreshNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("forced")
            generator.writeBoolean(this.forced)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): Refresh {
                val forcedNode = node.get("forced")
                    ?: throw IOException("JsonParser: Property missing when parsing Refresh: 'forced'")
                // asBoolean gives true for JSON true and for the text "true". It gives false for
                // JSON false, JSON null and other text, so a null "forced" reads as false rather
                // than failing.
                val forced = forcedNode.asBoolean()
                return Refresh(forced)
            }
        }
    }

    /**
     * rendererId here is a plain required Int, unlike the nullable id in SetActiveRenderer.
     */
    public class RemoveRenderer(public val rendererId: Int) : ViewOutgoingNotification("IViewRemoveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("rendererId")
            generator.writeNumber(this.rendererId)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): RemoveRenderer {
                val rendererIdNode = node.get("rendererId")
                    ?: throw IOException("JsonParser: Property missing when parsing RemoveRenderer: 'rendererId'")
                // Converted with asInt, so a JSON null or non-numeric text under this key yields 0
                // instead of an exception.
                val rendererId = rendererIdNode.asInt()
                return RemoveRenderer(rendererId)
            }
        }
    }

    /**
     * A null rendererId is meaningful here and is sent as an explicit JSON null rather than by
     * leaving the key out.
     */
    public class SetActiveRenderer(public val rendererId: Int?) : ViewOutgoingNotification("IViewSetActiveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Both branches write the key, which is why parse below can insist that "rendererId"
            // is always present.
            if (this.rendererId != null) {
                generator.writeFieldName("rendererId")
                generator.writeNumber(this.rendererId)
            } else {
                generator.writeNullField("rendererId")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetActiveRenderer {
                val rendererIdNode = node.get("rendererId")
                    ?: throw IOException("JsonParser: Property missing when parsing SetActiveRenderer: 'rendererId'")
                // A present JSON null maps back to a null id, and any other value goes through
                // asInt, so 3 reads as 3; an absent key has already thrown above.
                val rendererId = if (rendererIdNode.isNull) null else rendererIdNode.asInt()
                return SetActiveRenderer(rendererId)
            }
        }
    }

    /**
     * Carries a list of gesture types, written as a JSON array in list order.
     */
    public class SetAllowedGestureTypes(public val allowedGestureTypes: List<ReaderViewGestureType>) : ViewOutgoingNotification("IViewSetAllowedGestureTypesNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("allowedGestureTypes")
            generator.writeStartArray()
            for (gestureType in this.allowedGestureTypes) {
                // Each ReaderViewGestureType writes its own array element; no object braces are
                // opened here, unlike the configuration fields.
                gestureType.serialize(generator)
            }
            generator.writeEndArray()
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetAllowedGestureTypes {
                val allowedGestureTypesNode = node.get("allowedGestureTypes")
                    ?: throw IOException("JsonParser: Property missing when parsing SetAllowedGestureTypes: 'allowedGestureTypes'")
                // The node is iterated as Jackson's Iterable of child nodes, so an empty array
                // yields an empty list and element order is kept. Each element goes to
                // ReaderViewGestureType.parse as a plain JsonNode, with no ObjectNode check.
                val allowedGestureTypes = (allowedGestureTypesNode).map { ReaderViewGestureType.parse(it) }
                return SetAllowedGestureTypes(allowedGestureTypes)
            }
        }
    }

    /**
     * A required boolean read with asBoolean, so a JSON null here reads as false, as in Refresh.
     */
    public class SetContentDocumentEventHandlersEnabled(public val enabled: Boolean) : ViewOutgoingNotification("IViewSetContentDocumentEventHandlersEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(this.enabled)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentDocumentEventHandlersEnabled {
                val enabledNode = node.get("enabled")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentDocumentEventHandlersEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetContentDocumentEventHandlersEnabled(enabled)
            }
        }
    }

    /**
     * html is nullable and always written, either as a string or as an explicit JSON null, so
     * parse requires the key to be present.
     */
    public class SetContentOnActiveRendererMissing(public val html: String?) : ViewOutgoingNotification("IViewSetContentOnActiveRendererMissingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this.html)
            } else {
                generator.writeNullField("html")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentOnActiveRendererMissing {
                val htmlNode = node.get("html")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnActiveRendererMissing: 'html'")
                // An explicit JSON null yields a null html, and any other present value is read
                // with asText.
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnActiveRendererMissing(html)
            }
        }
    }

    /**
     * Same shape as SetContentOnActiveRendererMissing: a nullable html under the key "html", with
     * its own type string.
     */
    public class SetContentOnEmptyPage(public val html: String?) : ViewOutgoingNotification("IViewSetContentOnEmptyPageNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this.html)
            } else {
                generator.writeNullField("html")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentOnEmptyPage {
                val htmlNode = node.get("html")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnEmptyPage: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnEmptyPage(html)
            }
        }
    }

    /**
     * Shares the nullable html handling of the other SetContentOn notifications: explicit null on
     * write, required key on read.
     */
    public class SetContentOnLicenseGracePeriodExpired(public val html: String?) : ViewOutgoingNotification("IViewSetContentOnLicenseGracePeriodExpiredNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this.html)
            } else {
                generator.writeNullField("html")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentOnLicenseGracePeriodExpired {
                val htmlNode = node.get("html")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLicenseGracePeriodExpired: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnLicenseGracePeriodExpired(html)
            }
        }
    }

    /**
     * Two independent nullable fields; each is written as a string or an explicit null, so either
     * may be null without the other.
     */
    public class SetContentOnLoadError(public val html: String?, public val buttonText: String?) : ViewOutgoingNotification("IViewSetContentOnLoadErrorNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this.html)
            } else {
                generator.writeNullField("html")
            }
            // buttonText follows the same rule as html and is written after it.
            if (this.buttonText != null) {
                generator.writeFieldName("buttonText")
                generator.writeString(this.buttonText)
            } else {
                generator.writeNullField("buttonText")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentOnLoadError {
                val htmlNode = node.get("html")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                // Checked after html, so a message missing both keys reports 'html' in the
                // exception.
                val buttonTextNode = node.get("buttonText")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'buttonText'")
                val buttonText = if (buttonTextNode.isNull) null else buttonTextNode.asText()
                return SetContentOnLoadError(html, buttonText)
            }
        }
    }

    /**
     * Nullable html, written and read like the other SetContentOn notifications.
     */
    public class SetContentOnLoading(public val html: String?) : ViewOutgoingNotification("IViewSetContentOnLoadingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.html != null) {
                generator.writeFieldName("html")
                generator.writeString(this.html)
            } else {
                generator.writeNullField("html")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentOnLoading {
                val htmlNode = node.get("html")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoading: 'html'")
                val html = if (htmlNode.isNull) null else htmlNode.asText()
                return SetContentOnLoading(html)
            }
        }
    }

    /**
     * A required boolean written and read under the key "enabled".
     */
    public class SetContentSelectionEnabled(public val enabled: Boolean) : ViewOutgoingNotification("IViewSetContentSelectionEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(this.enabled)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetContentSelectionEnabled {
                val enabledNode = node.get("enabled")
                    ?: throw IOException("JsonParser: Property missing when parsing SetContentSelectionEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetContentSelectionEnabled(enabled)
            }
        }
    }

    /**
     * Four margins written as JSON numbers in the order left, top, right, bottom.
     */
    public class SetMargins(public val left: Int, public val top: Int, public val right: Int, public val bottom: Int) : ViewOutgoingNotification("IViewSetMarginsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("left")
            generator.writeNumber(this.left)
            generator.writeFieldName("top")
            generator.writeNumber(this.top)
            generator.writeFieldName("right")
            generator.writeNumber(this.right)
            generator.writeFieldName("bottom")
            generator.writeNumber(this.bottom)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetMargins {
                // Keys are checked in the same order, so the exception names the earliest missing
                // one; a node holding only left and right reports 'top'.
                val leftNode = node.get("left")
                    ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'left'")
                val left = leftNode.asInt()
                val topNode = node.get("top")
                    ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'top'")
                val top = topNode.asInt()
                val rightNode = node.get("right")
                    ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'right'")
                val right = rightNode.asInt()
                val bottomNode = node.get("bottom")
                    ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'bottom'")
                val bottom = bottomNode.asInt()
                return SetMargins(left, top, right, bottom)
            }
        }
    }

    /**
     * Sends a list of ReaderPublicationDocumentIndexes as an array of objects, one per list entry
     * and in list order.
     */
    public class SetReaderDocuments(public val readerPublicationDocumentIndexes: List<ReaderPublicationDocumentIndexes>) : ViewOutgoingNotification("IViewSetReaderDocumentsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublicationDocumentIndexes")
            generator.writeStartArray()
            for (indexes in this.readerPublicationDocumentIndexes) {
                // Each entry's serialize writes fields only, so its object braces are opened and
                // closed around it here.
                generator.writeStartObject()
                indexes.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetReaderDocuments {
                val readerPublicationDocumentIndexesNode = node.get("readerPublicationDocumentIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing SetReaderDocuments: 'readerPublicationDocumentIndexes'")
                // The map runs element by element and throws at the first non-object, so an array
                // such as [{...}, 4] fails on its second element and no partial list is returned.
                val readerPublicationDocumentIndexes = (readerPublicationDocumentIndexesNode).map {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $it")
                    }
                    ReaderPublicationDocumentIndexes.parse(it)
                }
                return SetReaderDocuments(readerPublicationDocumentIndexes)
            }
        }
    }

    /**
     * A required boolean, handled like the other enabled flags.
     */
    public class SetRefreshOnResizeEnabled(public val enabled: Boolean) : ViewOutgoingNotification("IViewSetRefreshOnResizeEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(this.enabled)
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetRefreshOnResizeEnabled {
                val enabledNode = node.get("enabled")
                    ?: throw IOException("JsonParser: Property missing when parsing SetRefreshOnResizeEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetRefreshOnResizeEnabled(enabled)
            }
        }
    }

    /**
     * Carries a RendererConfiguration on its own, wrapped in the same object braces as in
     * AddRenderer.
     */
    public class SetRendererOptions(public val configuration: RendererConfiguration) : ViewOutgoingNotification("IViewSetRendererOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            generator.writeStartObject()
            this.configuration.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetRendererOptions {
                val configurationNode = node.get("configuration")
                    ?: throw IOException("JsonParser: Property missing when parsing SetRendererOptions: 'configuration'")
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                // Same "type" dispatch as AddRenderer.parse; the two tables must list the same
                // subtypes for both messages to accept them.
                val subtypeValue = configurationNode.get("type").asText()
                val configuration = when(subtypeValue) {
                    "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                    "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                    "SINGLE_DOCUMENT_SCROLL" -> RendererConfiguration.SingleDocumentScroll.parse(configurationNode)
                    "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                    "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$subtypeValue'")
                }
                return SetRendererOptions(configuration)
            }
        }
    }

    /**
     * Has no payload; parse ignores the node and always succeeds.
     */
    public class SetResponsive() : ViewOutgoingNotification("IViewSetResponsiveNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {

            public fun parse(node: ObjectNode): SetResponsive {
                return SetResponsive()
            }
        }
    }

    /**
     * A nullable player id, sent under "playerId" as a number or an explicit JSON null.
     */
    public class SetSyncMediaPlayer(public val playerId: Int?) : ViewOutgoingNotification("IViewSetSyncMediaPlayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (this.playerId != null) {
                generator.writeFieldName("playerId")
                generator.writeNumber(this.playerId)
            } else {
                generator.writeNullField("playerId")
            }
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetSyncMediaPlayer {
                val playerIdNode = node.get("playerId")
                    ?: throw IOException("JsonParser: Property missing when parsing SetSyncMediaPlayer: 'playerId'")
                // A JSON null gives no player; otherwise asInt converts the value, so "playerId":
                // 2 yields 2.
                val playerId = if (playerIdNode.isNull) null else playerIdNode.asInt()
                return SetSyncMediaPlayer(playerId)
            }
        }
    }

    /**
     * Wraps ReaderViewOptions in its own JSON object under the key "options".
     */
    public class SetViewOptions(public val options: ReaderViewOptions) : ViewOutgoingNotification("IViewSetViewOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            // Like the configuration fields, the options write fields only, so the braces come
            // from the two surrounding calls.
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): SetViewOptions {
                val optionsNode = node.get("options")
                    ?: throw IOException("JsonParser: Property missing when parsing SetViewOptions: 'options'")
                // An options value that is not an object fails here, before
                // ReaderViewOptions.parse is called.
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewOptions. Actual: $optionsNode")
                }
                val options = ReaderViewOptions.parse(optionsNode)
                return SetViewOptions(options)
            }
        }
    }
}
