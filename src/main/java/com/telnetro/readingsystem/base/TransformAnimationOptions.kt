/*
 * Carries the duration and CSS-style easing for a transform animation. These are parsed leniently
 * from JSON and written back into an object that the caller has opened.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class TransformAnimationOptions (
    val durationMs: Int? = null,
    val easing: String = "cubic-bezier(0.4, 0.0, 0.2, 1)",
) {
    companion object {
        fun parse(node: ObjectNode): TransformAnimationOptions {
            val durationMsNode = node.get("durationMs");
            // A missing field leaves durationMs null and serialize then omits it, so absence
            // survives a round trip. An explicit JSON null is a present node, so it yields 0.
            val durationMs = if(durationMsNode == null) null else durationMsNode.asInt()

            val easingNode = node.get("easing");
            val easing = if(easingNode == null) "cubic-bezier(0.4, 0.0, 0.2, 1)" else easingNode.asText()

            return TransformAnimationOptions(
                durationMs = durationMs,
                easing = easing,
            );
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if(this.durationMs != null) {
            generator.writeFieldName("durationMs")
            generator.writeNumber(this.durationMs)
        }

        generator.writeFieldName("easing")
        generator.writeString(this.easing)
    }
}
