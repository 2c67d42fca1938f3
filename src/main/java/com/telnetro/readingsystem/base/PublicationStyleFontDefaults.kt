/*
 * Holds the default font family name for each generic family, with only fallback required, and
 * maps them to and from JSON fields through Jackson. serialize and parse use the same six property
 * names. A value written by serialize and read back by parse therefore gives an equal data class
 * instance.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontDefaults(
  /**
   * A cursive font family name, for example 'Pacifico'
   */
  val cursive: String? = null,
  /**
   * A fallback font family name, for example 'Noto Serif'
   */
  val fallback: String,
  /**
   * A fantasy font family name, for example 'Edge Of The Galaxy'
   */
  val fantasy: String? = null,
  /**
   * A monospace font family name, for example 'Space Mono'
   */
  val monospace: String? = null,
  /**
   * A Sans Serif font family name, for example 'Inter'
   */
  val sansSerif: String? = null,
  /**
   * A serif font family name, for example 'Noto Serif'
   */
  val serif: String? = null
) {
  /**
   * Writes fields into an object the caller has already opened. Each optional family is always
   * emitted, as an explicit JSON null when unset, so the output always has all six keys.
   */
  fun serialize(generator: JsonGenerator) {
    if (this.cursive != null) {
      generator.writeFieldName("cursive")
      generator.writeString(this.cursive)
    } else {
      generator.writeNullField("cursive")
    }
    generator.writeFieldName("fallback")
    generator.writeString(this.fallback)
    if (this.fantasy != null) {
      generator.writeFieldName("fantasy")
      generator.writeString(this.fantasy)
    } else {
      generator.writeNullField("fantasy")
    }
    if (this.monospace != null) {
      generator.writeFieldName("monospace")
      generator.writeString(this.monospace)
    } else {
      generator.writeNullField("monospace")
    }
    if (this.sansSerif != null) {
      generator.writeFieldName("sansSerif")
      generator.writeString(this.sansSerif)
    } else {
      generator.writeNullField("sansSerif")
    }
    if (this.serif != null) {
      generator.writeFieldName("serif")
      generator.writeString(this.serif)
    } else {
      generator.writeNullField("serif")
    }
  }
  companion object {
    fun parse(node: ObjectNode): PublicationStyleFontDefaults {
      val cursiveNode = node.get("cursive")
      // A missing key and an explicit JSON null both become null, which matches the nulls that
      // serialize writes.
      val cursive = if (cursiveNode == null || cursiveNode.isNull) null else cursiveNode.asText()
      val fallbackNode = node.get("fallback")
      // fallback is the one required property, and its absence throws IOException. asText turns a
      // non-string value into its text form, so the number 12 becomes "12".
      val fallback = if (fallbackNode == null) throw IOException("JsonParser: Property missing when parsing PublicationStyleFontDefaults: 'fallback'") else fallbackNode.asText()
      val fantasyNode = node.get("fantasy")
      val fantasy = if (fantasyNode == null || fantasyNode.isNull) null else fantasyNode.asText()
      val monospaceNode = node.get("monospace")
      val monospace = if (monospaceNode == null || monospaceNode.isNull) null else monospaceNode.asText()
      val sansSerifNode = node.get("sansSerif")
      val sansSerif = if (sansSerifNode == null || sansSerifNode.isNull) null else sansSerifNode.asText()
      val serifNode = node.get("serif")
      val serif = if (serifNode == null || serifNode.isNull) null else serifNode.asText()
      return PublicationStyleFontDefaults(
        cursive = cursive,
        fallback = fallback,
        fantasy = fantasy,
        monospace = monospace,
        sansSerif = sansSerif,
        serif = serif
      )
    }
  }
}
