package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for breaking lists
 */
data class ListBreakOptionsPenaltyRule (
    /**
     * A minimum limit of list items that should be on the page to start
     * evaluating whether an orphan or widow penalty should be added to
     * list item.
     */
    val minItems: Int,

    /**
     * The penalty that should be added in case of an orphan or widow
     */
    val penalty: Int
) {
  /**
   * Both properties are required; a missing key throws an IOException.
   */
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ListBreakOptionsPenaltyRule {
      // asInt coerces the value, so a non-numeric value becomes 0 instead of failing, and a
      // decimal is truncated.
      val minItems = (node["minItems"] ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'minItems'")).asInt()
      val penalty = (node["penalty"] ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'penalty'")).asInt()
      return ListBreakOptionsPenaltyRule(
          minItems,
          penalty
      )
    }
  }

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // Writes fields only; the caller opens and closes the surrounding object.
    generator.writeFieldName("minItems")
    generator.writeNumber(minItems)
    generator.writeFieldName("penalty")
    generator.writeNumber(penalty)
  }
}
