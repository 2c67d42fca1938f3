package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * All available fragmentable elements options than can be set
 */
data class FragmentableElementsOptions (
    /**
     * If set to true, all elements are fragmentable by default unless specified below.
     * If set to false, no elements are fragmentable by default. Fragmentable elements can
     * also be configured by adding selectors to `whitelistSelectors`.
     */
    val allowByDefault: Boolean,

    /**
     * Do not make elements matching one of the selectors below fragmentable.
     */
    val blacklistSelectors: List<String> = emptyList(),

    /**
     * Do not make elements with computed styles that match one of the style rules below fragmentable.
     */
    val blacklistStyles: List<FragmentableElementsOptionStyleRule> = emptyList(),

    /**
     * Make all elements matching one of the selectors below fragmentable.
     * Use this option to override the default option set by `allowByDefault`.
     */
    val whitelistSelectors: List<String> = emptyList()
) {

  /**
   * Reads and writes the JSON form of these options; parse and serialize use the same four
   * property names so a serialized value parses back to an equal object.
   */
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): FragmentableElementsOptions {
      // allowByDefault is the only required property; a missing key throws, while a present
      // non-boolean value goes through asBoolean instead of failing.
      val allowByDefault = (node["allowByDefault"] ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptions: 'allowByDefault'")).asBoolean()
      // A missing list becomes empty; each element is read with asText, so non-string entries are
      // coerced rather than rejected.
      val blacklistSelectors = node["blacklistSelectors"]?.map { it.asText() } ?: emptyList()
      // Every style rule must be a JSON object, because the rule parser takes an ObjectNode; any
      // other element aborts the whole parse.
      val blacklistStyles = node["blacklistStyles"]?.map {
        if (it !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing FragmentableElementsOptionStyleRule. Actual: $it")
        }
        FragmentableElementsOptionStyleRule.parse(it)
      } ?: emptyList()
      val whitelistSelectors = node["whitelistSelectors"]?.map { it.asText() } ?: emptyList()
      return FragmentableElementsOptions(
          allowByDefault,
          blacklistSelectors,
          blacklistStyles,
          whitelistSelectors
      )
    }
  }

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // serialize writes fields only; the caller must have opened the enclosing object and must
    // close it.
    generator.writeFieldName("allowByDefault")
    generator.writeBoolean(allowByDefault)
    // All three lists are always written, even when empty, so the output always carries every
    // property.
    generator.writeFieldName("blacklistSelectors")
    generator.writeStartArray()
    for (blacklistSelector in blacklistSelectors) {
      generator.writeString(blacklistSelector)
    }
    generator.writeEndArray()
    generator.writeFieldName("blacklistStyles")
    generator.writeStartArray()
    for (blacklistStyle in blacklistStyles) {
      // The rule's serialize writes bare fields, so the object braces are opened and closed here
      // around it.
      generator.writeStartObject()
      blacklistStyle.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    generator.writeFieldName("whitelistSelectors")
    generator.writeStartArray()
    for (whitelistSelector in whitelistSelectors) {
      generator.writeString(whitelistSelector)
    }
    generator.writeEndArray()
  }

}
