package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Various customization options used to modify the behavior and visual appearance of the visual book renderer.
 *
 * @param fixDisappearingCharactersInChromeForAndroid
 *   Default value: `false`. If set to `true`, the renderer will apply the following workaround:
 *   `-webkit-transform: translateZ(0)` on the iframe element.
 *   This workaround may fix an issue in Chrome for Android where the text disappears during rendering.
 *   The drawback of this workaround is that rendering performance will degrade.
 *
 * @param hideEmptySpreadSlots
 *   Default value: `true`.
 *   By default empty spread slots are hidden for spreads which are part of the start and end of the book,
 *   i.e. spreads that contain a cover page.
 *   If set to `false` the left and/or right spread slots may be visible for spreads
 *   which take up the full viewport. This includes the case when `ignoreAspectRatio` is set to `true`.
 *
 * @param pageFoldShadowOpacity
 *   Default value: `0.5`. A positive float value in the range `[0.0, 1.0]` which can be used to set the opacity of the
 *   page fold shadow. Only applicable if `showPageFoldShadow` is set to `true`.
 *
 * @param pageTurnShadowMaxOpacity
 *   Default value: `0.2`. A positive float value in the range `[0.0, 1.0]` which can be used to set the opacity of
 *   the gradient shadow on the page revealed by the page turn. Only applicable if `showPageTurnShadow` is set to `true`.
 *
 * @param perspectiveFactor
 *   The perspective factor determines the ”strength” of the 3D effect and ranges from `2.0` to `5.0`. The greater value,
 *   the less noticeable the effect. The value `Infinity` results in no perspective being applied.
 *
 * @param rendererBackgroundShadowOpacity
 *   Default value: `0.2`. A positive floating point value in the range `[0.0, 1.0]` which can be used to set the opacity of the
 *   background shadow. The background shadow may appear behind the page spread to make it appear as a part of the
 *   book itself.
 *   Only applicable if `showRendererBackgroundShadow` is set to `true`.
 *
 * @param rubberBandElasticity
 *   Default value: `0.65`. A positive float value in the range `[0.2, 1.0]` which controls the elasticity of
 *   the rubber band effect at the boundaries. Only applicable if `isRubberBandEffectEnabled` is set to `true`. A
 *   greater value results in the renderer being able to expand/display more content at the boundaries.
 *
 * @param showPageFoldShadow
 *   Default value: `false`. If set to `true`, a visual gradient is displayed along the page fold to improve
 *   the depth perception.
 *
 * @param showPageTurnShadow
 *   Default value: `true`. If set to `true`, a visual gradient is displayed on the page below the current page
 *   to improve the depth perception of the page turn animation.
 *
 * @param showRendererBackgroundShadow
 *   Default value: `true`. If set to true a visual gradient shadow is displayed behind the page spread
 *   to make it appear as a part of the book itself.
 *
 * @param animationDurationMs
 *   The duration in milliseconds of automatic animations when pages are turned.
 *   Can be used to create a book which turns the pages instantly by setting it to `0` regardless of any requested animation duration in `Navigation.goTo()`/`goToFullChapter()`/`goToFullPublication()`
 *
 * @param disableAnimations
 *   Default value: `false`. If set to `true`, all animations and transitions are disabled.
 *
 * @param goToAnimationDurationMs
 *   Default value: `null`. In some use cases, it may be desired that all navigation operations are instant,
 *   while manual turning of pages is still animated.
 *   If this option is provided, and an animationDurationMs is provided to a navigation
 *   operation API, then this option override, and set, the animation duration for that operation.
 *
 * @param ignoreAspectRatio
 *   Default value: `false`. If set to `true`, spreads can access the full width of the viewport.
 *   Spreads slots which do not have any content will be hidden if `hideEmptySpreadSlots` is set to `true`.
 *
 * @param pageBackgroundColor
 *   Default value: `#ffffff`. The color of the visible parts of the previous/next pages.
 *   It should match the page background color used in your CSS to create the best reading experience.
 *   This value should be chosen carefully, as it may negatively affect page turn animations and the "rubber band"
 *   effect if its value does not match the page background color used in your CSS.
 *
 * @param reflowable
 *   Default value: `true`. Whether the publication's content reflows (false for fixed-layout content).
 */
public data class FlipBookRendererOptions(
    val fixDisappearingCharactersInChromeForAndroid: Boolean = false,
    val hideEmptySpreadSlots: Boolean = true,
    val pageFoldShadowOpacity: Double = 0.5,
    val pageTurnShadowMaxOpacity: Double = 0.2,
    val perspectiveFactor: Double = 2.0,
    val rendererBackgroundShadowOpacity: Double = 0.2,
    val rubberBandElasticity: Double = 0.65,
    val showPageFoldShadow: Boolean = false,
    val showPageTurnShadow: Boolean = true,
    val showRendererBackgroundShadow: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int?  = null,
    val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff",
    val reflowable: Boolean = true
) {
    /**
     * Writes the fields only, with no start or end object: the caller must have opened a JSON
     * object on the generator and closes it afterwards. Every field is always written, including
     * defaults, so the output never relies on the reader's own defaults.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fixDisappearingCharactersInChromeForAndroid")
        generator.writeBoolean(fixDisappearingCharactersInChromeForAndroid)

        generator.writeFieldName("hideEmptySpreadSlots")
        generator.writeBoolean(hideEmptySpreadSlots)

        generator.writeFieldName("pageFoldShadowOpacity")
        generator.writeNumber(pageFoldShadowOpacity)

        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(pageTurnShadowMaxOpacity)

        generator.writeFieldName("perspectiveFactor")
        generator.writeNumber(perspectiveFactor)

        generator.writeFieldName("rendererBackgroundShadowOpacity")
        generator.writeNumber(rendererBackgroundShadowOpacity)

        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)

        generator.writeFieldName("showPageFoldShadow")
        generator.writeBoolean(showPageFoldShadow)

        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(showPageTurnShadow)

        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(showRendererBackgroundShadow)

        // A null duration is written as an explicit JSON null rather than omitted, so the key is
        // always present. parse() treats a missing key and a JSON null the same way, so either
        // form reads back as null.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        // Same rule as animationDurationMs: null goes out as an explicit JSON null. The value is
        // an Int here, while animationDurationMs is a Double, so the two fields carry different
        // number types on the wire.
        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")

            generator.writeNumber(goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)

        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)

        generator.writeFieldName("reflowable")
        generator.writeBoolean(reflowable)
    }

    companion object {
        /**
         * Each field falls back to the same default as the constructor when its key is missing, so
         * parse() of an empty object gives the same result as FlipBookRendererOptions(). Values
         * are not checked against the documented ranges, and a key with the wrong JSON type is
         * coerced by Jackson rather than rejected.
         */
        fun parse(node: ObjectNode): FlipBookRendererOptions {
            val fixDisappearingCharactersInChromeForAndroidNode: JsonNode? = node.get("fixDisappearingCharactersInChromeForAndroid")
            // A present JSON null is not a missing key: asBoolean() on a null node gives false, so
            // "hideEmptySpreadSlots": null reads as false, not as the default true. The same holds
            // for every Boolean field below.
            val fixDisappearingCharactersInChromeForAndroid = fixDisappearingCharactersInChromeForAndroidNode?.asBoolean() ?: false

            val hideEmptySpreadSlotsNode: JsonNode? = node.get("hideEmptySpreadSlots")
            val hideEmptySpreadSlots = hideEmptySpreadSlotsNode?.asBoolean() ?: true

            val pageFoldShadowOpacityNode: JsonNode? = node.get("pageFoldShadowOpacity")
            // asDouble() coerces non-numeric nodes instead of failing. A JSON null or a
            // non-numeric string gives 0.0, not 0.5, so an explicit null opacity turns the shadow
            // fully transparent.
            val pageFoldShadowOpacity = pageFoldShadowOpacityNode?.asDouble() ?: 0.5

            val pageTurnShadowMaxOpacityNode: JsonNode? = node.get("pageTurnShadowMaxOpacity")
            val pageTurnShadowMaxOpacity = pageTurnShadowMaxOpacityNode?.asDouble() ?: 0.2

            val perspectiveFactorNode: JsonNode? = node.get("perspectiveFactor")
            // The default 2.0 is the lower end of the documented range of 2.0 to 5.0. A
            // perspective of Infinity cannot be sent as a plain JSON number, so it only arrives
            // here if the generator and parser both allow non-numeric numbers.
            val perspectiveFactor = perspectiveFactorNode?.asDouble() ?: 2.0

            val rendererBackgroundShadowOpacityNode: JsonNode? = node.get("rendererBackgroundShadowOpacity")
            val rendererBackgroundShadowOpacity = rendererBackgroundShadowOpacityNode?.asDouble() ?: 0.2

            val rubberBandElasticityNode: JsonNode? = node.get("rubberBandElasticity")
            val rubberBandElasticity = rubberBandElasticityNode?.asDouble() ?: 0.65

            val showPageFoldShadowNode: JsonNode? = node.get("showPageFoldShadow")
            val showPageFoldShadow = showPageFoldShadowNode?.asBoolean() ?: false

            val showPageTurnShadowNode: JsonNode? = node.get("showPageTurnShadow")
            val showPageTurnShadow = showPageTurnShadowNode?.asBoolean() ?: true

            val showRendererBackgroundShadowNode: JsonNode? = node.get("showRendererBackgroundShadow")
            val showRendererBackgroundShadow = showRendererBackgroundShadowNode?.asBoolean() ?: true

            val animationDurationMsNode: JsonNode? = node.get("animationDurationMs")
            // The isNull check is needed because asDouble() on a null node would give 0.0. Without
            // it, an explicit null would turn into a zero duration and make page turns instant
            // instead of leaving the duration unset.
            val animationDurationMs = if (animationDurationMsNode != null && !animationDurationMsNode.isNull) {
                animationDurationMsNode.asDouble()
            } else {
                null
            }

            val disableAnimationsNode: JsonNode? = node.get("disableAnimations")
            val disableAnimations = disableAnimationsNode?.asBoolean() ?: false

            val goToAnimationDurationMsNode: JsonNode? = node.get("goToAnimationDurationMs")
            val goToAnimationDurationMs = if (goToAnimationDurationMsNode != null && !goToAnimationDurationMsNode.isNull) {
                // asInt() truncates fractions, so 250.9 reads as 250. It also gives 0 for a
                // non-numeric string, which would make navigation instant.
                goToAnimationDurationMsNode.asInt()
            } else {
                null
            }

            val ignoreAspectRatioNode: JsonNode? = node.get("ignoreAspectRatio")
            val ignoreAspectRatio = ignoreAspectRatioNode?.asBoolean() ?: false

            val pageBackgroundColorNode: JsonNode? = node.get("pageBackgroundColor")
            // asText() on a JSON null node gives the text "null", not the default color, so only a
            // missing key falls back to "#ffffff".
            val pageBackgroundColor = pageBackgroundColorNode?.asText() ?: "#ffffff"
            val reflowable = node.get("reflowable")?.asBoolean() ?: true

            return FlipBookRendererOptions(
                fixDisappearingCharactersInChromeForAndroid = fixDisappearingCharactersInChromeForAndroid,
                hideEmptySpreadSlots = hideEmptySpreadSlots,
                pageFoldShadowOpacity = pageFoldShadowOpacity,
                pageTurnShadowMaxOpacity = pageTurnShadowMaxOpacity,
                perspectiveFactor = perspectiveFactor,
                rendererBackgroundShadowOpacity = rendererBackgroundShadowOpacity,
                rubberBandElasticity = rubberBandElasticity,
                showPageFoldShadow = showPageFoldShadow,
                showPageTurnShadow = showPageTurnShadow,
                showRendererBackgroundShadow = showRendererBackgroundShadow,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio,
                pageBackgroundColor = pageBackgroundColor,
                reflowable = reflowable
            )
        }
    }
}
