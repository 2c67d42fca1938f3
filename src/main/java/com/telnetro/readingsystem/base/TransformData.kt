/*
 * Describes a view transform as a scale plus x and y offsets, with flags for animation and active
 * user gestures. parse requires the three numbers and throws an IOException naming the first one
 * missing, while the flags default to false. serialize writes all five fields into an object that
 * the caller has already opened, so its output always includes the flags.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class TransformData (
    val scale: Double,
    val x: Double,
    val y: Double,
    val animating: Boolean = false,
    val userGestureActive: Boolean = false,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformData {
            val scaleNode = node.get("scale")

            // Only absence is checked. A present value that is not numeric, such as the text
            // "big", passes and becomes 0.0 through asDouble.
            if(scaleNode == null) {
                throw(IOException("JsonParser: Property missing when parsing TransformData: 'scale'"))
            }

            val scale = scaleNode.asDouble()

            val xNode = node.get("x")

            if(xNode == null) {
                throw(IOException("JsonParser: Property missing when parsing TransformData: 'x'"))
            }

            val x = xNode.asDouble()

            val yNode = node.get("y")

            if(yNode == null) {
                throw(IOException("JsonParser: Property missing when parsing TransformData: 'y'"))
            }

            val y = yNode.asDouble()

            val animatingNode = node.get("animating")
            // A present node that is not a boolean is coerced by asBoolean. For example, the
            // number 1 gives true and the text "yes" gives false.
            val animating = if(animatingNode == null) false else animatingNode.asBoolean()

            val userGestureActiveNode = node.get("userGestureActive")
            val userGestureActive = if(userGestureActiveNode == null) false else userGestureActiveNode.asBoolean()

            return TransformData(
                scale = scale,
                x = x,
                y = y,
                animating = animating,
                userGestureActive = userGestureActive,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("scale")
        generator.writeNumber(this.scale)

        generator.writeFieldName("x")
        generator.writeNumber(this.x)

        generator.writeFieldName("y")
        generator.writeNumber(this.y)

        generator.writeFieldName("animating")
        generator.writeBoolean(this.animating)

        generator.writeFieldName("userGestureActive")
        generator.writeBoolean(this.userGestureActive)
    }
}
