package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for zooming and panning the reader view. Each field round-trips through serialize and
 * parse under the same JSON key, so a renamed property must be renamed in both places.
 */
data class ReaderViewTransformManagerOptions(
    // Tells how much the publication can be panned horizontally before it is clamped
    val maxPanOffsetHorizontal: Length? = null,
    // Tells how much the publication can be panned vertically before it is clamped
    val maxPanOffsetVertical: Length? = null,
    // Defines the max scale factor allowed for zooming the publication.
    val maxScaleFactor: Double? = null,
    // Specifies the duration (in `ms`) for the transition from a specific transform state (such as zoom or pan)
    // back to the default transform state when the publication transform is automatically reset after a navigation event.
    val removeTransformAnimationDurationMs: Int = 300,
    // If set to `true`, the reader will automatically remove any applied transforms when navigation occurs.
    // This, for example, means that if a publication has been zoomed and panned and a navigation (such as `goToNextPage` or `goToNextScreen`)
    // occurs, the transform state of the publication will be reset to its default state.
    val removeTransformOnNavigation: Boolean = true
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator)
        {

        // A null offset is written as an explicit JSON null rather than omitted, so the receiver
        // always sees all five keys.
        if (maxPanOffsetHorizontal != null) {
            generator.writeFieldName("maxPanOffsetHorizontal")
            // The Length writes only its own fields, so the enclosing object braces are written
            // here around it.
            generator.writeStartObject()
            maxPanOffsetHorizontal.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("maxPanOffsetHorizontal")
        }
        if (maxPanOffsetVertical != null) {
            generator.writeFieldName("maxPanOffsetVertical")
            generator.writeStartObject()
            maxPanOffsetVertical.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("maxPanOffsetVertical")
        }
        // The boxed Double is non-null inside this branch, so writeNumber gets the double value.
        if (maxScaleFactor != null) {
            generator.writeFieldName("maxScaleFactor")
            generator.writeNumber(maxScaleFactor)
        } else {
            generator.writeNullField("maxScaleFactor")
        }
        generator.writeFieldName("removeTransformAnimationDurationMs")
        generator.writeNumber(removeTransformAnimationDurationMs)
        generator.writeFieldName("removeTransformOnNavigation")
        generator.writeBoolean(removeTransformOnNavigation)
    
    }



    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewTransformManagerOptions {

        // A missing key and an explicit null both give a null offset; any other non-object value,
        // such as a number or string, is rejected with an IOException.
        val maxPanOffsetHorizontalJson: JsonNode? = node.get("maxPanOffsetHorizontal")
var    maxPanOffsetHorizontal: Length?
if (maxPanOffsetHorizontalJson == null || maxPanOffsetHorizontalJson.isNull) {
    maxPanOffsetHorizontal = null
} else if (maxPanOffsetHorizontalJson is ObjectNode) {
    maxPanOffsetHorizontal = Length.parse(maxPanOffsetHorizontalJson)
} else {
    throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxPanOffsetHorizontalJson")
}
val maxPanOffsetVerticalJson: JsonNode? = node.get("maxPanOffsetVertical")
var    maxPanOffsetVertical: Length?
if (maxPanOffsetVerticalJson == null || maxPanOffsetVerticalJson.isNull) {
    maxPanOffsetVertical = null
} else if (maxPanOffsetVerticalJson is ObjectNode) {
    maxPanOffsetVertical = Length.parse(maxPanOffsetVerticalJson)
} else {
    throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxPanOffsetVerticalJson")
}
val maxScaleFactorJson: JsonNode? = node.get("maxScaleFactor")
var    maxScaleFactor: Double?
if (maxScaleFactorJson == null || maxScaleFactorJson.isNull) {
    maxScaleFactor = null
} else {
    maxScaleFactor = maxScaleFactorJson.asDouble()
}
val removeTransformAnimationDurationMsJson: JsonNode? = node.get("removeTransformAnimationDurationMs")
var    removeTransformAnimationDurationMs: Int
// Only an absent key falls back to 300 ms. An explicit null or non-numeric value goes through
// asInt and yields 0, meaning no animation.
if (removeTransformAnimationDurationMsJson == null) {
    removeTransformAnimationDurationMs = 300
} else {
    removeTransformAnimationDurationMs = removeTransformAnimationDurationMsJson.asInt()
}
val removeTransformOnNavigationJson: JsonNode? = node.get("removeTransformOnNavigation")
var    removeTransformOnNavigation: Boolean
// Only an absent key keeps the default of true. An explicit null becomes false through asBoolean,
// so null and absent act differently here.
if (removeTransformOnNavigationJson == null) {
    removeTransformOnNavigation = true
} else {
    removeTransformOnNavigation = removeTransformOnNavigationJson.asBoolean()
}

        return ReaderViewTransformManagerOptions(
        maxPanOffsetHorizontal = maxPanOffsetHorizontal,
        maxPanOffsetVertical = maxPanOffsetVertical,
        maxScaleFactor = maxScaleFactor,
        removeTransformAnimationDurationMs = removeTransformAnimationDurationMs,
        removeTransformOnNavigation = removeTransformOnNavigation
    
        )

        }

    }

}
