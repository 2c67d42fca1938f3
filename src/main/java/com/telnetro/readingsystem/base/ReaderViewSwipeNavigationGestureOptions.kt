/*
 * Holds the reader view's swipe-gesture settings and converts them to and from JSON with Jackson:
 * serialize writes both fields into an object the caller has already opened, and parse reads an
 * ObjectNode, using the defaults for any missing field.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewSwipeNavigationGestureOptions(
  /**
   * The threshold in pixels for pointer drags to be recognized as swipe gestures.
   * 
   * Default: 32
   */
  val pointerDragThresholdPx: Int = 32,
  /**
   * Configuration of which pointer types are recognized by the reader view.
   */
  val pointerTypes: PointerTypeOptions = PointerTypeOptions(),
) {
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("pointerDragThresholdPx")
    generator.writeNumber(pointerDragThresholdPx)
    
    generator.writeFieldName("pointerTypes")
    generator.writeStartObject()
    
    pointerTypes.serialize(generator)
    
    generator.writeEndObject()
  }
  
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ReaderViewSwipeNavigationGestureOptions {
      
      // A missing field gives 32, but a present value that is not numeric goes through asInt and
      // becomes 0.
      val pointerDragThresholdPx = node.get("pointerDragThresholdPx")?.asInt() ?: 32
      
      val pointerTypes = node.get("pointerTypes")?.let { node ->
        if (node !is ObjectNode)  {
          throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: $node")
        }
        PointerTypeOptions.parse(node)
      } ?: PointerTypeOptions()
      
      return ReaderViewSwipeNavigationGestureOptions(
        pointerDragThresholdPx,
        pointerTypes,
      )
    }
  }

}
