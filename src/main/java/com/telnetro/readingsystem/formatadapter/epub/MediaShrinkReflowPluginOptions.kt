package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Plugin options for the MediaShrinkReflow plugin
 */
data class MediaShrinkReflowPluginOptions (
    /**
     * The length at which an image or block that is being broken across pages
     * should not be shrunk in the previous page. Instead the whole image or
     * block should be moved to the next page.
     */
    val activationThreshold: Double = 0.15,

    /**
     * The maximum shrink factor of any given image or box
     */
    val maxShrinkFactor: Double = 0.7,

    /**
     * Penalty at max shrinkage
     */
    val penaltyAtMaxShrinkage: Int = 10
) {
    /**
     * Unlike the other option parsers this one never throws: every property is optional and falls
     * back to the same defaults as the constructor.
     */
    companion object {
      fun parse(node: ObjectNode): MediaShrinkReflowPluginOptions {
        // Keep these fallbacks equal to the constructor defaults, so an empty object parses to
        // MediaShrinkReflowPluginOptions().
        val activationThreshold = node["activationThreshold"]?.asDouble() ?: 0.15
        val maxShrinkFactor = node["maxShrinkFactor"]?.asDouble() ?: 0.7
        // A non-numeric value is coerced by asInt to 0 rather than falling back to 10, because the
        // default applies only when the key is absent.
        val penaltyAtMaxShrinkage = node["penaltyAtMaxShrinkage"]?.asInt() ?: 10
        return MediaShrinkReflowPluginOptions(
            activationThreshold,
            maxShrinkFactor,
            penaltyAtMaxShrinkage
        )
      }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
      // Writes fields only; the caller must open and close the enclosing object.
      generator.writeFieldName("activationThreshold")
      generator.writeNumber(activationThreshold)
      generator.writeFieldName("maxShrinkFactor")
      generator.writeNumber(maxShrinkFactor)
      generator.writeFieldName("penaltyAtMaxShrinkage")
      generator.writeNumber(penaltyAtMaxShrinkage)
    }
  }
