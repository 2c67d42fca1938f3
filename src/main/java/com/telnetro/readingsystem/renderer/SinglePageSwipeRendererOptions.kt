/*
 * Holds the settings of a page-by-page swipe renderer and converts them to and from Jackson JSON.
 * serialize writes every field as a name/value pair into an object the caller has opened, writing
 * explicit JSON nulls for the two unset animation durations. parse reads an ObjectNode and falls
 * back to the constructor defaults for missing keys. The defaults are repeated in the constructor
 * and in parse, so a change to one needs the same change in the other.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SinglePageSwipeRendererOptions (
	val direction: Axis = Axis.X,
	val minMarginBetweenPages: Int = 24,
	val rubberBandElasticity: Double = 0.65,
	val showPageBackgroundShadow: Boolean = false,

	val useWindowDimensionsForPageContainers: Boolean = true,
	val animationDurationMs: Double? = null,
	val disableAnimations: Boolean = false,
	val goToAnimationDurationMs: Int? = null,

	val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff"
) {

  /**
   * No key is ever omitted: all ten fields are written, including the two nullable durations.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {

    generator.writeFieldName("direction")
    // Axis.serialize must write exactly one value, since the field name is already pending.
    this.direction.serialize(generator)

    generator.writeFieldName("minMarginBetweenPages")
    generator.writeNumber(this.minMarginBetweenPages)

    generator.writeFieldName("rubberBandElasticity")
    generator.writeNumber(this.rubberBandElasticity)

    generator.writeFieldName("showPageBackgroundShadow")
    generator.writeBoolean(this.showPageBackgroundShadow)

    generator.writeFieldName("useWindowDimensionsForPageContainers")
    generator.writeBoolean(this.useWindowDimensionsForPageContainers)

    if (this.animationDurationMs != null) {
      generator.writeFieldName("animationDurationMs")
      generator.writeNumber(this.animationDurationMs)
    } else {
      // Writes the key together with a JSON null, which parse maps back to null through its isNull
      // checks.
      generator.writeNullField("animationDurationMs")
    }

    generator.writeFieldName("disableAnimations")
    generator.writeBoolean(this.disableAnimations)

    if (this.goToAnimationDurationMs != null) {
      generator.writeFieldName("goToAnimationDurationMs")
      generator.writeNumber(this.goToAnimationDurationMs)
    } else {
      generator.writeNullField("goToAnimationDurationMs")
    }

    generator.writeFieldName("ignoreAspectRatio")
    generator.writeBoolean(this.ignoreAspectRatio)

    generator.writeFieldName("pageBackgroundColor")
    generator.writeString(this.pageBackgroundColor)
  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): SinglePageSwipeRendererOptions {

      val directionNode = node["direction"]
      // Only a missing key gives Axis.X. An explicit JSON null arrives as a NullNode and is passed
      // to Axis.parse.
      val direction = if (directionNode == null) Axis.X else Axis.parse(directionNode)

      val minMarginBetweenPagesNode = node["minMarginBetweenPages"]
      // asInt truncates fractions and coerces other types, so 24.9 reads as 24 and non-numeric
      // text reads as 0, not 24.
      val minMarginBetweenPages = minMarginBetweenPagesNode?.asInt() ?: 24

      val rubberBandElasticityNode = node["rubberBandElasticity"]
      val rubberBandElasticity = rubberBandElasticityNode?.asDouble() ?: 0.65

      val showPageBackgroundShadowNode = node["showPageBackgroundShadow"]
      val showPageBackgroundShadow = showPageBackgroundShadowNode?.asBoolean() ?: false

      val useWindowDimensionsForPageContainersNode = node["useWindowDimensionsForPageContainers"]
      // Unlike the other flags, a missing key here means true.
      val useWindowDimensionsForPageContainers = useWindowDimensionsForPageContainersNode?.asBoolean() ?: true

      val animationDurationMsNode = node["animationDurationMs"]
      // Without the isNull check, the JSON null that serialize writes for an unset duration would
      // come back through asDouble as 0.0.
      val animationDurationMs = if (animationDurationMsNode == null || animationDurationMsNode.isNull) null else animationDurationMsNode.asDouble()

      val disableAnimationsNode = node["disableAnimations"]
      val disableAnimations = disableAnimationsNode?.asBoolean() ?: false

      val goToAnimationDurationMsNode = node["goToAnimationDurationMs"]
      // Read as an Int, so a stored 300.5 comes back as 300.
      val goToAnimationDurationMs = if (goToAnimationDurationMsNode == null || goToAnimationDurationMsNode.isNull) null else goToAnimationDurationMsNode.asInt()

      val ignoreAspectRatioNode = node["ignoreAspectRatio"]
      val ignoreAspectRatio = ignoreAspectRatioNode?.asBoolean() ?: false

      val pageBackgroundColorNode = node["pageBackgroundColor"]
      val pageBackgroundColor = pageBackgroundColorNode?.asText() ?: "#ffffff"

      return SinglePageSwipeRendererOptions(
        direction = direction,
        minMarginBetweenPages = minMarginBetweenPages,
        rubberBandElasticity = rubberBandElasticity,
        showPageBackgroundShadow = showPageBackgroundShadow,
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
