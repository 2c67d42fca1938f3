/*
 * Holds the page-stack renderer's display and animation settings and converts them to and from
 * JSON. parse builds an instance from a Jackson ObjectNode, using the constructor defaults for
 * absent keys. serialize writes every field back as name/value pairs into an object the caller has
 * already opened. The two duration fields are nullable and travel as explicit JSON nulls both
 * ways, so a serialize-then-parse round trip keeps them null.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The default values here are repeated as literals in parse, so changing a default means changing
 * it in both places.
 */
data class StackRendererOptions internal constructor(
    val disable3dPerspective: Boolean = false,

    val fixDisappearingCharactersInChromeForAndroid: Boolean = false,

    val pageTurnShadowMaxOpacity: Double = 0.5,

    val perspectiveFactor: Double = 2.0,

    val rendererBackgroundShadowOpacity: Double = 0.2,

    val rubberBandElasticity: Double = 0.65,

    val showPageTurnShadow: Boolean = true,

    val showRendererBackgroundShadow: Boolean = true,

    val animationDurationMs: Double? = null,

    val disableAnimations: Boolean = false,

    val goToAnimationDurationMs: Int? = null,

    val ignoreAspectRatio: Boolean = false,

    val pageBackgroundColor: String = "#ffffff",

    val reflowable: Boolean = true,
) {
    internal companion object {
        /**
         * Each key is looked up once and the elvis fallback applies only when the key is absent. A
         * key present with a JSON null or a mismatched type is instead converted by Jackson's
         * asBoolean, asDouble or asText.
         */
        fun parse(node: ObjectNode): StackRendererOptions {
            // For the two duration fields, isNull != false is true both when the key is missing
            // (null != false) and when it holds JSON null, so either case yields null.
            // goToAnimationDurationMs goes through asInt, so 250.7 becomes 250.
            return StackRendererOptions(
                disable3dPerspective = node["disable3dPerspective"]?.asBoolean() ?: false,
                fixDisappearingCharactersInChromeForAndroid = node["fixDisappearingCharactersInChromeForAndroid"]?.asBoolean() ?: false,
                pageTurnShadowMaxOpacity = node["pageTurnShadowMaxOpacity"]?.asDouble() ?: 0.5,
                perspectiveFactor = node["perspectiveFactor"]?.asDouble() ?: 2.0,
                rendererBackgroundShadowOpacity = node["rendererBackgroundShadowOpacity"]?.asDouble() ?: 0.2,
                rubberBandElasticity = node["rubberBandElasticity"]?.asDouble() ?: 0.65,
                showPageTurnShadow = node["showPageTurnShadow"]?.asBoolean() ?: true,
                showRendererBackgroundShadow = node["showRendererBackgroundShadow"]?.asBoolean() ?: true,
                animationDurationMs = if (node["animationDurationMs"]?.isNull != false) null else node["animationDurationMs"].asDouble(),
                disableAnimations = node["disableAnimations"]?.asBoolean() ?: false,
                goToAnimationDurationMs = if (node["goToAnimationDurationMs"]?.isNull != false) null else node["goToAnimationDurationMs"].asInt(),
                ignoreAspectRatio = node["ignoreAspectRatio"]?.asBoolean() ?: false,
                pageBackgroundColor = node["pageBackgroundColor"]?.asText() ?: "#ffffff",
                reflowable = node["reflowable"]?.asBoolean() ?: true,
            )
        }
    }

    /**
     * Writes only field names and values, never the surrounding braces. Callers must call
     * writeStartObject before this and writeEndObject after it, or the generator raises an error
     * for a field name outside an object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("disable3dPerspective")
        generator.writeBoolean(this.disable3dPerspective)

        generator.writeFieldName("fixDisappearingCharactersInChromeForAndroid")
        generator.writeBoolean(this.fixDisappearingCharactersInChromeForAndroid)

        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(this.pageTurnShadowMaxOpacity)

        generator.writeFieldName("perspectiveFactor")
        generator.writeNumber(this.perspectiveFactor)

        generator.writeFieldName("rendererBackgroundShadowOpacity")
        generator.writeNumber(this.rendererBackgroundShadowOpacity)

        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(this.rubberBandElasticity)

        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(this.showPageTurnShadow)

        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(this.showRendererBackgroundShadow)

        // A null duration is written as an explicit null field rather than omitted, and parse maps
        // that back to null.
        if (this.animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs)
        }
        else {
            generator.writeNullField("animationDurationMs")
        }

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(this.disableAnimations)

        if (this.goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs)
        }
        else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(this.ignoreAspectRatio)

        // The color string is written exactly as stored, with no format check, just as parse read
        // it.
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(this.pageBackgroundColor)

        generator.writeFieldName("reflowable")
        generator.writeBoolean(this.reflowable)
    }
}
