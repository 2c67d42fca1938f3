/*
 * Converts a set of swipe-renderer display settings to and from JSON through Jackson, with a
 * default for every setting. serialize writes each setting as a field into a JSON object that the
 * caller has already opened, in a fixed order. parse reads an ObjectNode with any subset of those
 * keys. It falls back to the same defaults the constructor uses, so a serialized value parses back
 * to an equal instance.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

data class SpreadSwipeRendererOptions(
    val direction: Axis = Axis.X,
    val minMarginBetweenSpreads: Int = 24,
    val rubberBandElasticity: Double = 0.65,
    val useWindowDimensionsForPageContainers: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff",
) {
    /**
     * Writes only field names and values, with no start-object or end-object call, so the caller
     * must open the enclosing object before this call and close it afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("direction")
        direction.serialize(generator)
        generator.writeFieldName("minMarginBetweenSpreads")
        generator.writeNumber(minMarginBetweenSpreads)
        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)
        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(useWindowDimensionsForPageContainers)
        // Absent nullable settings are written as explicit JSON null, so the key is always
        // present; parse turns that null back into Kotlin null.
        animationDurationMs?.let {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("animationDurationMs")
        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)
        goToAnimationDurationMs?.let {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("goToAnimationDurationMs")
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)
    }

    companion object {
        /**
         * Each fallback below repeats the matching constructor default, so a change to one default
         * must be made in both places.
         */
        fun parse(node: ObjectNode): SpreadSwipeRendererOptions {
            val direction = (node.get("direction")?.let {
                Axis.parse(it)
            } ?: Axis.X)
            
            // For an explicit JSON null, Jackson's get returns a null node rather than Kotlin
            // null, so the elvis default is skipped. asInt then yields 0, so
            // "minMarginBetweenSpreads": null gives 0, not 24, and the boolean settings give
            // false.
            val minMarginBetweenSpreads = (node.get("minMarginBetweenSpreads")?.let {
                it.asInt()
            } ?: 24)
            
            val rubberBandElasticity = (node.get("rubberBandElasticity")?.let {
                it.asDouble()
            } ?: 0.65)
            
            val useWindowDimensionsForPageContainers = (node.get("useWindowDimensionsForPageContainers")?.let {
                it.asBoolean()
            } ?: true)
            
            // A missing key and an explicit null both produce null, while a number such as 300.5
            // is kept as 300.5.
            val animationDurationMs = node.get("animationDurationMs")?.let {
                if (it.isNull()) {
                    null
                } else it.asDouble()
            }
            
            val disableAnimations = (node.get("disableAnimations")?.let {
                it.asBoolean()
            } ?: false)
            
            // asInt truncates a fractional JSON number, so 250.7 becomes 250.
            val goToAnimationDurationMs = node.get("goToAnimationDurationMs")?.let {
                if (it.isNull()) {
                    null
                } else it.asInt()
            }
            
            val ignoreAspectRatio = (node.get("ignoreAspectRatio")?.let {
                it.asBoolean()
            } ?: false)
            
            // The text is taken as-is without checking that it is a colour. An explicit null gives
            // the text "null", and a number gives its textual form.
            val pageBackgroundColor = (node.get("pageBackgroundColor")?.let {
                it.asText()
            } ?: "#ffffff")
            
            return SpreadSwipeRendererOptions(
                direction = direction,
                minMarginBetweenSpreads = minMarginBetweenSpreads,
                rubberBandElasticity = rubberBandElasticity,
                useWindowDimensionsForPageContainers = useWindowDimensionsForPageContainers,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio,
                pageBackgroundColor = pageBackgroundColor,
                
            )
        }
    }
}
