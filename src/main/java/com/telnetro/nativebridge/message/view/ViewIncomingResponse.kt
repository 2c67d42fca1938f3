/*
 * Models every reply to a view request as one sealed family. Each subclass fixes the type string
 * it hands to NativeBridgeMessage, and a few also carry a single payload. Reading goes through
 * each companion parse: it takes the already-read ObjectNode of the message, checks the one
 * expected property and builds the instance. Writing goes through serialize: it first lets the
 * base class write its part, then appends the payload field. Because serialize writes field names
 * directly, the caller must already have opened the enclosing JSON object and must close it
 * afterwards.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Being sealed, all reply kinds are the nested classes below, so a when over a
 * ViewIncomingResponse can be exhaustive without an else branch. The constructor's type is passed
 * straight to NativeBridgeMessage, and this is how each subclass fixes its own type string.
 */
sealed class ViewIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds nothing to the base serialization; subclasses still call it through super so that
     * whatever NativeBridgeMessage writes comes before their own fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Reply with no payload: the message type alone carries the answer.
     */
    internal class ApplyTransform() : ViewIncomingResponse("IViewApplyTransformResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * The node is not read, so extra properties are ignored and any object yields a new
             * instance.
             */
            fun parse(node: ObjectNode): ApplyTransform {
                return ApplyTransform()
            }
        }
    }

    internal class FetchLocatorFromPageIndex(
        val locator: SimpleLocatorData,
    ) : ViewIncomingResponse("IViewFetchLocatorFromPageIndexResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Writes "locator" as a field of the enclosing object and then opens a nested object
            // for it. Because the braces are written here, locator.serialize, called between them,
            // must write only the locator's fields.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                // node.get gives Kotlin null only when the key is absent, which throws here. An
                // explicit JSON null comes back as a NullNode and is rejected by the object check
                // below instead.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'locator'")
                // A string, number, array or NullNode stops parsing before SimpleLocatorData.parse
                // sees it, so from here that method only receives an ObjectNode.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                // Any exception from SimpleLocatorData.parse is not caught here and reaches the
                // caller of this parse.
                val locator = SimpleLocatorData.parse(locatorNode)

                return FetchLocatorFromPageIndex(
                    locator = locator,
                )
            }
        }
    }

    /**
     * Same shape as FetchLocatorFromPageIndex: both hold a single "locator" object, so only the
     * type string tells the two replies apart.
     */
    internal class FetchLocatorFromPosition(
        val locator: SimpleLocatorData,
    ) : ViewIncomingResponse("IViewFetchLocatorFromPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                // The missing-key message names this reply class, while the non-object message
                // below names the payload type instead.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'locator'")
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return FetchLocatorFromPosition(
                    locator = locator,
                )
            }
        }
    }

    /**
     * Holds one PageProgressionTimelinePositionData under the "position" key, written and read
     * with the same open, delegate, close and presence-then-object steps as the locator replies.
     */
    internal class FetchPositionFromLocator(
        val position: PageProgressionTimelinePositionData,
    ) : ViewIncomingResponse("IViewFetchPositionFromLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("position")
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val positionNode = node.get("position") ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'position'")
                if (positionNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $positionNode")
                }

                val position = PageProgressionTimelinePositionData.parse(positionNode)

                return FetchPositionFromLocator(
                    position = position,
                )
            }
        }
    }

    /**
     * Payload key is "result"; serialize and parse follow the same pattern as the other
     * single-object replies.
     */
    internal class FetchRectsForVisibleContent(
        val result: VisibleContentRectsResultData,
    ) : ViewIncomingResponse("IViewFetchRectsForVisibleContentResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                val resultNode = node.get("result") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'result'")
                // Example: {"result": [1, 2]} passes the presence check but fails here, because an
                // ArrayNode is not an ObjectNode, giving an IOException that quotes the array.
                if (resultNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsResultData. Actual: $resultNode")
                }

                val result = VisibleContentRectsResultData.parse(resultNode)

                return FetchRectsForVisibleContent(
                    result = result,
                )
            }
        }
    }

    /**
     * Empty acknowledgement. Like the other payload-free replies, serialize writes only what the
     * base writes, and parse builds a fresh instance without reading the node.
     */
    internal class FocusOnReadingPosition() : ViewIncomingResponse("IViewFocusOnReadingPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                return FocusOnReadingPosition()
            }
        }
    }

    internal class Goto() : ViewIncomingResponse("IViewGotoResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Goto {
                return Goto()
            }
        }
    }

    internal class GotoStart() : ViewIncomingResponse("IViewGotoStartResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): GotoStart {
                return GotoStart()
            }
        }
    }

    internal class Next() : ViewIncomingResponse("IViewNextResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }
    }

    internal class Previous() : ViewIncomingResponse("IViewPreviousResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }
    }

    internal class RemoveActiveTransform() : ViewIncomingResponse("IViewRemoveActiveTransformResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): RemoveActiveTransform {
                return RemoveActiveTransform()
            }
        }
    }

    internal class RemoveRenderer() : ViewIncomingResponse("IViewRemoveRendererResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                return RemoveRenderer()
            }
        }
    }

    /**
     * The one subclass declared public rather than internal, and the only one whose payload is a
     * scalar written inline rather than a nested object.
     */
    class ScrollBy(
        val didScroll: Boolean,
    ) : ViewIncomingResponse("IViewScrollByResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Written as a JSON boolean right after its field name, with no nested object around
            // it.
            generator.writeFieldName("didScroll")
            generator.writeBoolean(didScroll)
        }

        companion object {
            fun parse(node: ObjectNode): ScrollBy {
                // Presence is required, but the value's type is not checked; an explicit null
                // passes this line as a NullNode.
                val didScrollNode = node.get("didScroll") ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'didScroll'")
                // asBoolean converts rather than validates. A boolean true, the text "true" or an
                // integer such as 1 give true, while null, zero, other text or an object give
                // false. So {"didScroll": "yes"} parses as false without error.
                val didScroll = didScrollNode.asBoolean()

                return ScrollBy(
                    didScroll = didScroll,
                )
            }
        }
    }

    /**
     * The zoom replies below carry no payload; each differs only in its type string.
     */
    internal class ZoomToClientPosition() : ViewIncomingResponse("IViewZoomToClientPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ZoomToClientPosition {
                return ZoomToClientPosition()
            }
        }
    }

    internal class ZoomToClientRect() : ViewIncomingResponse("IViewZoomToClientRectResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ZoomToClientRect {
                return ZoomToClientRect()
            }
        }
    }

    internal class ZoomToEventPosition() : ViewIncomingResponse("IViewZoomToEventPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ZoomToEventPosition {
                return ZoomToEventPosition()
            }
        }
    }

    internal class ZoomToPublicationViewportPosition() : ViewIncomingResponse("IViewZoomToPublicationViewportPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportPosition {
                return ZoomToPublicationViewportPosition()
            }
        }
    }

    internal class ZoomToPublicationViewportRect() : ViewIncomingResponse("IViewZoomToPublicationViewportRectResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportRect {
                return ZoomToPublicationViewportRect()
            }
        }
    }

}
