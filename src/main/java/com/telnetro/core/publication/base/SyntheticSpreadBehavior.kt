/*
 * Maps the synthetic spread behavior to and from a JSON string, where each constant's text matches
 * its name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Indicate the pagination behavior over two-page layouts depending on the screen orientation and width.
 */
public enum class SyntheticSpreadBehavior(public val value: String) {
  NONE("NONE"),
  LANDSCAPE("LANDSCAPE"),
  BOTH("BOTH"),
  AUTO("AUTO");

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    /**
     * Filled once from values() on first access and only read afterwards.
     */
    private val valueMapper: HashMap<String, SyntheticSpreadBehavior> by lazy {
      val mapper = HashMap<String, SyntheticSpreadBehavior>()
      values().forEach {
        mapper[it.value] = it
      }
      mapper
    }

    public fun parse(node: JsonNode): SyntheticSpreadBehavior {
      // Looks up the node's text exactly, so "BOTH" gives BOTH and any other text throws
      // IOException naming the node.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '$node'")
    }
  }
}
