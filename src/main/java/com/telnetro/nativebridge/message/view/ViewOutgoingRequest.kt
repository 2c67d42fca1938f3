/*
 * Converts reader-view commands between Kotlin objects and JSON. Each nested subclass of the
 * sealed request type holds its own arguments. It writes them through a Jackson JsonGenerator in
 * serialize and rebuilds itself from a Jackson ObjectNode in its companion parse. Every serialize
 * calls the shared base serialize first and then appends its own fields, without opening or
 * closing the enclosing object, so the caller must start that object beforehand and close it
 * afterwards. Parsing looks fields up by name, so field order in the input does not matter. A
 * missing required key, or a non-object where an object is expected, is reported as an
 * IOException.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Because the class is sealed and its constructor is private, the nested classes below are the
 * complete set of requests. A `when` over a ViewOutgoingRequest can therefore be exhaustive. Each
 * subclass passes a fixed type string, such as "IViewGoToRequest", to the base message.
 */
internal sealed class ViewOutgoingRequest private constructor(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds nothing beyond the base output. Every subclass override calls this before writing its
     * own fields, so the base output always comes first in the object.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * transformData is nullable but not optional: serialize writes an explicit JSON null, and
     * parse demands the key. animationOptions is truly optional and is left out entirely when
     * null. For example, ApplyTransform(null) produces the base fields plus "transformData": null,
     * with no animationOptions key.
     */
    class ApplyTransform(
        val transformData: TransformData?,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewApplyTransformRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            if (transformData != null) {
                generator.writeFieldName("transformData")
                // The braces for the nested value are opened and closed here, around its serialize
                // call, the same way the caller wraps the message itself. Each nested type
                // therefore writes its fields into an object that this code owns.
                generator.writeStartObject()
                transformData.serialize(generator)
                generator.writeEndObject()
            } else {
                // The null is written rather than omitted because parse below rejects a missing
                // transformData key. Skipping this line would make the output unreadable by parse.
                generator.writeNullField("transformData")
            }
        
            // The key is omitted when null, and parse maps an absent key back to null, so a round
            // trip keeps the value.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ApplyTransform {
                // A missing key is an error even though the value is nullable. Only an explicit
                // JSON null produces a null transformData. Any other non-object value, such as a
                // number or a string, throws below.
                val transformDataNode = node["transformData"] ?: throw IOException("JsonParser: Property missing when parsing ApplyTransform: 'transformData'")
                val transformData: TransformData? = if (transformDataNode.isNull) {
                    null
                } else {
                    if (transformDataNode is ObjectNode) {
                        TransformData.parse(transformDataNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: $transformDataNode")
                    }
                }
                val animationOptionsNode = node["animationOptions"]
                // An absent key yields null. A present key holding anything other than an object
                // throws, and that includes an explicit JSON null, because Jackson returns a null
                // node rather than Kotlin null for it. Serialize never writes null for this field,
                // so its own output always passes.
                val animationOptions: TransformAnimationOptions? = if (animationOptionsNode != null) {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(animationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                    }
                } else {
                    null
                }
                return ApplyTransform(transformData, animationOptions)
            }
        }
    }
    
    /**
     * Carries a single integer index, written as a bare JSON number rather than a nested object.
     */
    class FetchLocatorFromPageIndex(
        val pageIndex: Int,
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPageIndexRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("pageIndex")
            generator.writeNumber(pageIndex)
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                val pageIndexNode = node["pageIndex"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'pageIndex'")
                // asInt converts leniently. Numeric text such as "7" gives 7, and a fraction such
                // as 2.9 is truncated to 2. A node with no numeric meaning, such as an object or a
                // null, gives 0 instead of an exception, so a malformed index arrives here as 0.
                val pageIndex: Int = pageIndexNode.asInt()
                return FetchLocatorFromPageIndex(pageIndex)
            }
        }
    }
    
    /**
     * position is required and non-nullable; unlike transformData, there is no null branch. A JSON
     * null or a scalar in the position key fails the ObjectNode check and throws.
     */
    class FetchLocatorFromPosition(
        val position: PageProgressionTimelinePositionData,
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPositionRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // Writes the field name, then the braces this code owns, with the nested fields
            // written between them by position.serialize.
            generator.writeFieldName("position")
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                val positionNode = node["position"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'position'")
                // Only an ObjectNode is handed to the nested parse, so
                // PageProgressionTimelinePositionData.parse never sees an array, a scalar or a
                // null node from this path.
                val position: PageProgressionTimelinePositionData = if (positionNode is ObjectNode) {
                        PageProgressionTimelinePositionData.parse(positionNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $positionNode")
                    }
                return FetchLocatorFromPosition(position)
            }
        }
    }
    
    /**
     * The mirror image of FetchLocatorFromPosition: a required, non-null locator object goes in.
     * It uses the same write and parse pattern for a different nested type.
     */
    class FetchPositionFromLocator(
        val locator: SimpleLocatorData,
    ) : ViewOutgoingRequest("IViewFetchPositionFromLocatorRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'locator'")
                val locator: SimpleLocatorData = if (locatorNode is ObjectNode) {
                        SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                return FetchPositionFromLocator(locator)
            }
        }
    }
    
    /**
     * Mixes all three field kinds used in this file. visiblePageIndex is a bare number. locator
     * must be present but may be JSON null. options is a required object. Only locator gets the
     * explicit-null treatment, so passing null for options is impossible at compile time.
     */
    class FetchRectsForVisibleContent(
        val visiblePageIndex: Int,
        val locator: SimpleLocatorData?,
        val options: VisibleContentRectsOptions,
    ) : ViewOutgoingRequest("IViewFetchRectsForVisibleContentRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // The index is written before locator and options, but parse reads by key, so
            // reordering these writes would not affect parsing.
            generator.writeFieldName("visiblePageIndex")
            generator.writeNumber(visiblePageIndex)
        
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.serialize(generator)
                generator.writeEndObject()
            } else {
                // Written as an explicit null, because parse below throws when the locator key is
                // missing.
                generator.writeNullField("locator")
            }
        
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                val visiblePageIndexNode = node["visiblePageIndex"] ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'visiblePageIndex'")
                // The same lenient asInt conversion as in FetchLocatorFromPageIndex: a non-numeric
                // node becomes 0 instead of failing.
                val visiblePageIndex: Int = visiblePageIndexNode.asInt()
                // The key is required even though the value may be null. Compare
                // FetchPositionFromLocator, where null is not accepted at all.
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'locator'")
                val locator: SimpleLocatorData? = if (locatorNode.isNull) {
                    null
                } else {
                    if (locatorNode is ObjectNode) {
                        SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                }
                // options is parsed only after locator succeeds. The first failing field stops
                // parsing, so its message names that field.
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'options'")
                val options: VisibleContentRectsOptions = if (optionsNode is ObjectNode) {
                        VisibleContentRectsOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsOptions. Actual: $optionsNode")
                    }
                return FetchRectsForVisibleContent(visiblePageIndex, locator, options)
            }
        }
    }
    
    /**
     * Wraps exactly one required options object, with no null or absent form.
     */
    class FocusOnReadingPosition(
        val options: FocusOnReadingPositionOptions,
    ) : ViewOutgoingRequest("IViewFocusOnReadingPositionRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPosition: 'options'")
                val options: FocusOnReadingPositionOptions = if (optionsNode is ObjectNode) {
                        FocusOnReadingPositionOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing FocusOnReadingPositionOptions. Actual: $optionsNode")
                    }
                return FocusOnReadingPosition(options)
            }
        }
    }
    
    /**
     * Both arguments are required objects. Neither can be null on either side, so parse throws if
     * either key is missing or holds a non-object.
     */
    class GoTo(
        val locator: SimpleLocatorData,
        val options: ReaderViewGotoOptions,
    ) : ViewOutgoingRequest("IViewGoToRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // locator is written before options. Parse looks each up by key, so the order is only
            // cosmetic for consumers that read by name.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): GoTo {
                // Each required field is checked for presence first and then for object type. The
                // two checks give different IOException messages for a missing key and a wrong
                // kind of value.
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing GoTo: 'locator'")
                val locator: SimpleLocatorData = if (locatorNode is ObjectNode) {
                        SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                    }
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing GoTo: 'options'")
                val options: ReaderViewGotoOptions = if (optionsNode is ObjectNode) {
                        ReaderViewGotoOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderViewGotoOptions. Actual: $optionsNode")
                    }
                return GoTo(locator, options)
            }
        }
    }
    
    /**
     * Carries no arguments. Its JSON holds only what the base serialize writes.
     */
    class GoToStart : ViewOutgoingRequest("IViewGoToStartRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        
        companion object {
            fun parse(node: ObjectNode): GoToStart {
                return GoToStart()
            }
        }
    }
    
    /**
     * Argument-free like GoToStart: serialize adds nothing beyond the base output, and parse
     * ignores its input.
     */
    class Next : ViewOutgoingRequest("IViewNextRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        
        companion object {
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }
    }
    
    /**
     * Argument-free like Next. Only the type string passed to the base distinguishes the JSON of
     * these three classes.
     */
    class Previous : ViewOutgoingRequest("IViewPreviousRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        
        companion object {
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }
    }
    
    /**
     * The only argument is optional, so RemoveActiveTransform() with the default produces just the
     * base fields.
     */
    class RemoveActiveTransform(
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewRemoveActiveTransformRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // Skipped entirely when null, so the parser's absent-key branch is what restores null
            // on a round trip.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RemoveActiveTransform {
                val animationOptionsNode = node["animationOptions"]
                // This branch uses the same rule as ApplyTransform, with the test inverted: absent
                // means null, a present object is parsed, and anything else, including an explicit
                // JSON null, throws.
                val animationOptions: TransformAnimationOptions? = if (animationOptionsNode == null) {
                    null
                } else {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(animationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                    }
                }
                return RemoveActiveTransform(animationOptions)
            }
        }
    }
    
    /**
     * Takes a single required Length, which is written as a nested object rather than a bare
     * number.
     */
    class ScrollBy(
        val length: Length,
    ) : ViewOutgoingRequest("IViewScrollByRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("length")
            generator.writeStartObject()
            length.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ScrollBy {
                // A Length given as a plain number, such as "length": 10, is not an ObjectNode and
                // throws here.
                val lengthNode = node["length"] ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'length'")
                val length: Length = if (lengthNode is ObjectNode) {
                        Length.parse(lengthNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing Length. Actual: $lengthNode")
                    }
                return ScrollBy(length)
            }
        }
    }
    
    /**
     * clientX, clientY and scale are bare Double numbers, and only animationOptions is optional.
     * The defaulted last parameter lets callers omit the animation.
     */
    class ZoomToClientPosition(
        val clientX: Double,
        val clientY: Double,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToClientPositionRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // The three numbers are written as JSON numbers without wrapping, so a value like 1.5
            // stays 1.5 on both sides.
            generator.writeFieldName("clientX")
            generator.writeNumber(clientX)
        
            generator.writeFieldName("clientY")
            generator.writeNumber(clientY)
        
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
        
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToClientPosition {
                val clientXNode = node["clientX"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'clientX'")
                // asDouble also parses numeric text, such as "2.5" giving 2.5, and yields 0.0 for
                // nodes with no numeric meaning. A coordinate or scale sent as an object therefore
                // arrives as 0.0 with no error, while a missing key still throws.
                val clientX: Double = clientXNode.asDouble()
                val clientYNode = node["clientY"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'clientY'")
                val clientY: Double = clientYNode.asDouble()
                val scaleNode = node["scale"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'scale'")
                val scale: Double = scaleNode.asDouble()
                // Parsed by the same rule as the other animationOptions fields: absent gives null,
                // an object is parsed, and anything else throws.
                val animationOptionsNode = node["animationOptions"]
                val animationOptions: TransformAnimationOptions? = if (animationOptionsNode == null) {
                    null
                } else {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(animationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                    }
                }
                return ZoomToClientPosition(clientX, clientY, scale, animationOptions)
            }
        }
    }
    
    /**
     * Here options is optional and defaults to null. In ZoomToPublicationViewportRect, the same
     * TransformRectZoomOptions type is required, so the two parsers treat a missing options key
     * differently.
     */
    class ZoomToClientRect(
        val rect: Rect,
        val options: TransformRectZoomOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToClientRectRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("rect")
            generator.writeStartObject()
            rect.serialize(generator)
            generator.writeEndObject()
        
            // Written only when present. Parse maps a missing key to null, so the field survives a
            // round trip either way.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToClientRect {
                val rectNode = node["rect"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToClientRect: 'rect'")
                val rect: Rect = if (rectNode is ObjectNode) {
                        Rect.parse(rectNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $rectNode")
                    }
                // An absent options key gives null here, whereas in ZoomToPublicationViewportRect
                // the same absence throws.
                val optionsNode = node["options"]
                val options: TransformRectZoomOptions? = if (optionsNode == null) {
                    null
                } else {
                    if (optionsNode is ObjectNode) {
                        TransformRectZoomOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformRectZoomOptions. Actual: $optionsNode")
                    }
                }
                return ZoomToClientRect(rect, options)
            }
        }
    }
    
    /**
     * Combines a required MouseEngineEventData object, a bare Double scale and the usual optional
     * animation settings.
     */
    class ZoomToEventPosition(
        val eventData: MouseEngineEventData,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToEventPositionRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // The event data is written as a nested object, with the braces owned here around its
            // serialize call.
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
        
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
        
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToEventPosition {
                val eventDataNode = node["eventData"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'eventData'")
                val eventData: MouseEngineEventData = if (eventDataNode is ObjectNode) {
                        MouseEngineEventData.parse(eventDataNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $eventDataNode")
                    }
                val scaleNode = node["scale"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'scale'")
                // The same lenient asDouble conversion applies: a non-numeric scale node becomes
                // 0.0 instead of failing.
                val scale: Double = scaleNode.asDouble()
                val animationOptionsNode = node["animationOptions"]
                val animationOptions: TransformAnimationOptions? = if (animationOptionsNode == null) {
                    null
                } else {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(animationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                    }
                }
                return ZoomToEventPosition(eventData, scale, animationOptions)
            }
        }
    }
    
    /**
     * x and y are Length objects rather than plain numbers, unlike clientX and clientY in
     * ZoomToClientPosition. Each coordinate is written and parsed as its own nested object.
     */
    class ZoomToPublicationViewportPosition(
        val x: Length,
        val y: Length,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToPublicationViewportPositionRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            // x and y are written as two separate objects with identical handling. Swapping them
            // here would still parse by key, but the values would land in the wrong fields on the
            // other side.
            generator.writeFieldName("x")
            generator.writeStartObject()
            x.serialize(generator)
            generator.writeEndObject()
        
            generator.writeFieldName("y")
            generator.writeStartObject()
            y.serialize(generator)
            generator.writeEndObject()
        
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
        
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToPublicationViewportPosition {
                // Each coordinate is checked independently. The first missing or non-object
                // coordinate throws, and its message names that key.
                val xNode = node["x"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'x'")
                val x: Length = if (xNode is ObjectNode) {
                        Length.parse(xNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing Length. Actual: $xNode")
                    }
                val yNode = node["y"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'y'")
                val y: Length = if (yNode is ObjectNode) {
                        Length.parse(yNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing Length. Actual: $yNode")
                    }
                // The scale key is required and converted with asDouble, so it may be numeric
                // text, and a non-numeric node gives 0.0.
                val scaleNode = node["scale"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'scale'")
                val scale: Double = scaleNode.asDouble()
                val animationOptionsNode = node["animationOptions"]
                val animationOptions: TransformAnimationOptions? = if (animationOptionsNode == null) {
                    null
                } else {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(animationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                    }
                }
                return ZoomToPublicationViewportPosition(x, y, scale, animationOptions)
            }
        }
    }
    
    /**
     * All three arguments are required, including options, which is optional in ZoomToClientRect.
     * unit is the only field in this file that is written without surrounding braces.
     */
    class ZoomToPublicationViewportRect(
        val rect: Rect,
        val unit: LengthUnit,
        val options: TransformRectZoomOptions,
    ) : ViewOutgoingRequest("IViewZoomToPublicationViewportRectRequest") {
        
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        
            generator.writeFieldName("rect")
            generator.writeStartObject()
            rect.serialize(generator)
            generator.writeEndObject()
        
            // No braces are written around unit. LengthUnit.serialize must therefore write one
            // complete JSON value right after this field name, or the generator would be left
            // expecting a value.
            generator.writeFieldName("unit")
            unit.serialize(generator)
        
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        
        }
        
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToPublicationViewportRect {
                val rectNode = node["rect"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'rect'")
                val rect: Rect = if (rectNode is ObjectNode) {
                        Rect.parse(rectNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $rectNode")
                    }
                val unitNode = node["unit"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'unit'")
                // The raw node of any kind, not only an ObjectNode, is handed to LengthUnit.parse.
                // This mirrors how serialize lets LengthUnit write its own value, and it leaves
                // any checking of the node's kind to that method.
                val unit: LengthUnit = LengthUnit.parse(unitNode)
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'options'")
                val options: TransformRectZoomOptions = if (optionsNode is ObjectNode) {
                        TransformRectZoomOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TransformRectZoomOptions. Actual: $optionsNode")
                    }
                // Reached only when rect, unit and options were all found and parsed. Any failure
                // above leaves this method by an IOException before a request is built.
                return ZoomToPublicationViewportRect(rect, unit, options)
            }
        }
    }
}
