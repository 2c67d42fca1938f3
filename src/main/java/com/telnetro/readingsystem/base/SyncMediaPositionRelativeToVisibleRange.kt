package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

/**
 * This enum is used to indicate how the timeline position is relative to the visible range in the Reading System.
 * It contains the following values:
 *
 * VISIBLE: The position is within the currently visible range.
 * NEXT: The position is in the next render range (this is for reflowable books, where the next render range is usually the next page.
 *       For fixed layout books, the next render range is the component document currently in view.)
 * PREVIOUS: This is the reverse of NEXT. The position is in the previous render range.
 * AFTER_NEXT: The position is after the next render range.
 * BEFORE_PREVIOUS: This is the reverse of AFTER_NEXT. The position is before the previous render range.
 * NO_MATCHING_DOCUMENT: The position is out of the range of the current section document. This is a special case for
 *                       fixed layout books, since for fixed layout books the Reading System doesn't automatically
 *                       include adjacent section documents in the visible range. This means that if the position is in
 *                       an adjacent section document which is currently not in the visible range, the position will be
 *                       positioned as NO_MATCHING_DOCUMENT
 */
enum class SyncMediaPositionRelativeToVisibleRange constructor(
  val value: String,
) {
  /**
   * The value string of each constant is its wire form in JSON and must stay identical to what the
   * other side sends and expects.
   */
  VISIBLE("VISIBLE"),
  NEXT("NEXT"),
  PREVIOUS("PREVIOUS"),
  AFTER_NEXT("AFTER_NEXT"),
  BEFORE_PREVIOUS("BEFORE_PREVIOUS"),
  NO_MATCHING_DOCUMENT("NO_MATCHING_DOCUMENT"),
  /**
   * New constants need only be added above this line; the value mapper is built from values(), so
   * parse picks them up without further changes.
   */
  ;

  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    /**
     * Built lazily on first parse, mapping each value string to its constant.
     */
    private val valueMapper: Map<String, SyncMediaPositionRelativeToVisibleRange> by lazy { values().associateByTo(HashMap<String, SyncMediaPositionRelativeToVisibleRange>(), SyncMediaPositionRelativeToVisibleRange::value) }

    /**
     * Exact, case-sensitive match on the node text. An unknown or empty string throws IOException,
     * and the message shows the raw node to help trace the bad input.
     */
    fun parse(node: JsonNode): SyncMediaPositionRelativeToVisibleRange {
      return valueMapper[node.asText()] ?:
        throw IOException("JsonParser: Unexpected enum value for SyncMediaPositionRelativeToVisibleRange: '${node}'")
    }
  }
}
