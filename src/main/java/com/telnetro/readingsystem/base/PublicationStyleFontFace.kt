/*
 * Describes one font face: its family, optional stretch, style and weight descriptors, a media
 * type, and a font source given as inline data (src) or as a URL (srcUrl). It converts the face to
 * and from JSON with Jackson. serialize and parse share the same property names. The media type is
 * handed to MediaType's own serialize and parse.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontFace(
  /**
   * The family name, for example 'Noto Serif'
   */
  val family: String,
  /**
   * Optional font-stretch descriptor
   */
  val fontStretch: String? = null,
  /**
   * Optional font-style descriptor
   */
  val fontStyle: String? = null,
  /**
   * Optional font-weight descriptor
   */
  val fontWeight: String? = null,
  val mediaType: MediaType,
  /**
   * A data URL containing the font data.
   */
  val src: String? = null,
  /**
   * A URL pointing to a font resource.
   */
  val srcUrl: String? = null
) {
  /**
   * Writes bare fields into an object the caller has opened. Unlike the font defaults, unset
   * optional values are left out entirely rather than written as JSON null.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("family")
    generator.writeString(this.family)
    if (this.fontStretch != null) {
      generator.writeFieldName("fontStretch")
      generator.writeString(this.fontStretch)
    }
    if (this.fontStyle != null) {
      generator.writeFieldName("fontStyle")
      generator.writeString(this.fontStyle)
    }
    if (this.fontWeight != null) {
      generator.writeFieldName("fontWeight")
      generator.writeString(this.fontWeight)
    }
    generator.writeFieldName("mediaType")
    // MediaType writes its own value after the field name, so its serialize must emit exactly one
    // JSON value here.
    this.mediaType.serialize(generator)
    if (this.src != null) {
      generator.writeFieldName("src")
      generator.writeString(this.src)
    }
    if (this.srcUrl != null) {
      generator.writeFieldName("srcUrl")
      generator.writeString(this.srcUrl)
    }
  }
  companion object {
    fun parse(node: ObjectNode): PublicationStyleFontFace {
      val familyNode = node.get("family")
      val family = if (familyNode == null) throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'family'") else familyNode.asText()
      val fontStretchNode = node.get("fontStretch")
      // An optional descriptor is null only when its key is absent. family and mediaType are
      // required and throw IOException when missing.
      val fontStretch = if (fontStretchNode == null) null else fontStretchNode.asText()
      val fontStyleNode = node.get("fontStyle")
      val fontStyle = if (fontStyleNode == null) null else fontStyleNode.asText()
      val fontWeightNode = node.get("fontWeight")
      val fontWeight = if (fontWeightNode == null) null else fontWeightNode.asText()
      val mediaTypeNode = node.get("mediaType")
      val mediaType = if (mediaTypeNode == null) throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'mediaType'") else MediaType.parse(mediaTypeNode)
      val srcNode = node.get("src")
      // Neither src nor srcUrl is required, so parse accepts a face with both sources, either one,
      // or neither.
      val src = if (srcNode == null) null else srcNode.asText()
      val srcUrlNode = node.get("srcUrl")
      val srcUrl = if (srcUrlNode == null) null else srcUrlNode.asText()
      return PublicationStyleFontFace(
        family = family,
        fontStretch = fontStretch,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        mediaType = mediaType,
        src = src,
        srcUrl = srcUrl
      )
    }
  }
}
