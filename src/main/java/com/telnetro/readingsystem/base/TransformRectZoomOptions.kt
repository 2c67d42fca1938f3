/*
 * Holds options for zooming to a rectangle: optional animation settings and an optional cap on the
 * scale factor. parse hands the nested object to TransformAnimationOptions.parse. serialize wraps
 * that class's output in its own start and end object, because that class writes only fields. Null
 * members are left out when writing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class TransformRectZoomOptions (
    val animationOptions: TransformAnimationOptions? = null,
    val maxScaleFactor: Double? = null,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformRectZoomOptions {
            val animationOptionsNode = node.get("animationOptions");
            var animationOptions: TransformAnimationOptions? = null

            if(animationOptionsNode != null) {
                // A present value that is not an object, such as a number or a string, is rejected
                // with an IOException instead of being ignored.
                if(animationOptionsNode is ObjectNode) {
                    animationOptions = TransformAnimationOptions.parse(animationOptionsNode);
                } else {
                    throw(IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: " + animationOptionsNode));
                }
            }


            val maxScaleFactorNode = node.get("maxScaleFactor");
            // A missing field gives null, which serialize skips. A present value that is not
            // numeric becomes 0.0.
            val maxScaleFactor = if(maxScaleFactorNode == null) null else maxScaleFactorNode.asDouble()

            return TransformRectZoomOptions(
                animationOptions = animationOptions,
                maxScaleFactor = maxScaleFactor,
            );
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if(this.animationOptions != null) {
            generator.writeFieldName("animationOptions")
            generator.writeStartObject()
            this.animationOptions.serialize(generator)
            generator.writeEndObject()
        }

        if(this.maxScaleFactor != null) {
            generator.writeFieldName("maxScaleFactor")
            generator.writeNumber(this.maxScaleFactor)
        }
    }
}
