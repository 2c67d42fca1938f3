package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewPanZoomGestureOptions(
    /**
     * Whether panning is allowed with a single pointer
     */
    val allowSinglePointerPan: Boolean = true,
    /**
     * Distance that the user can pan the content horizontally
     */
    val maxPanOffsetHorizontal: String = "50%",
    /**
     * Distance that the user can pan the content vertically.
     */
    val maxPanOffsetVertical: String = "50%",
    /**
     * Defines the maximum amount that the user can zoom in
     */
    val maxScaleFactor: Double = 5.0,
    /**
     * Pixel threshold for the pinch zoom gesture
     */
    val pinchZoomThresholdPx: Int = 32,
    /**
     * Defines the types of pointers that should be used to interact with the content
     */
    val pointerTypes: PointerTypeOptions = PointerTypeOptions(),
    /**
     * Enables removing the transformation of the content on a zoom out gesture
     */
    val removeTransformOnZoomOutGesture: Boolean = true,
) {
    

    /**
     * Writes fields only, without the enclosing braces; the caller must call writeStartObject and
     * writeEndObject around this, as done here for pointerTypes.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowSinglePointerPan")
        generator.writeBoolean(this.allowSinglePointerPan)
        generator.writeFieldName("maxPanOffsetHorizontal")
        generator.writeString(this.maxPanOffsetHorizontal)
        generator.writeFieldName("maxPanOffsetVertical")
        generator.writeString(this.maxPanOffsetVertical)
        generator.writeFieldName("maxScaleFactor")
        generator.writeNumber(this.maxScaleFactor)
        generator.writeFieldName("pinchZoomThresholdPx")
        generator.writeNumber(this.pinchZoomThresholdPx)
        generator.writeFieldName("pointerTypes")
        run {
            generator.writeStartObject()
            this.pointerTypes.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("removeTransformOnZoomOutGesture")
        generator.writeBoolean(this.removeTransformOnZoomOutGesture)
    }

	companion object {
		/**
		 * Offsets stay strings so values like "50%" round-trip unchanged; nothing here checks
		 * their format.
		 */
		fun parse(node: ObjectNode): ReaderViewPanZoomGestureOptions {
			return ReaderViewPanZoomGestureOptions(
				allowSinglePointerPan = node["allowSinglePointerPan"]?.asBoolean() ?: true,
				maxPanOffsetHorizontal = node["maxPanOffsetHorizontal"]?.asText() ?: "50%",
				maxPanOffsetVertical = node["maxPanOffsetVertical"]?.asText() ?: "50%",
				maxScaleFactor = node["maxScaleFactor"]?.asDouble() ?: 5.0,
				pinchZoomThresholdPx = node["pinchZoomThresholdPx"]?.asInt() ?: 32,
				pointerTypes = run {
					val _subNode = node["pointerTypes"]
					if (_subNode == null) PointerTypeOptions()
					else {
						// A present but non-object pointerTypes value is rejected rather than
						// replaced by defaults; only an absent key yields PointerTypeOptions().
						if (!(_subNode is ObjectNode)) { throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: " + _subNode) }

						PointerTypeOptions.parse(_subNode)
					}
				},
				removeTransformOnZoomOutGesture = node["removeTransformOnZoomOutGesture"]?.asBoolean() ?: true
			)
		}

    }
}
