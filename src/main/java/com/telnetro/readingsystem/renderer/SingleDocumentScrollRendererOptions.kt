/*
 * Holds the layout settings of a scroll-style document renderer and converts them to and from
 * Jackson JSON. serialize writes name/value pairs into an object the caller has opened, and it
 * leaves out Length fields that are null. parse reads an ObjectNode back, turning missing keys
 * into null or into the constructor defaults. The defaults appear in both the constructor and
 * parse, so they must be changed together.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Length
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SingleDocumentScrollRendererOptions (
  val maxWidth: Length? = null,
  val readingAreaOffsetBottom: Length? = null,
  val readingAreaOffsetTop: Length? = null,
  val ignoreAspectRatio: Boolean = false,
  val pageBackgroundColor: String = "#ffffff"
) {

  /**
   * The caller opens and closes the surrounding object. A null Length writes no key, and parse
   * reads that missing key back as null.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {

    if (this.maxWidth != null) {
      generator.writeFieldName("maxWidth")
      // The braces are written here, so Length.serialize fills in only the fields between them.
      generator.writeStartObject()
      this.maxWidth.serialize(generator)
      generator.writeEndObject()
    }

    if (this.readingAreaOffsetBottom != null) {
      generator.writeFieldName("readingAreaOffsetBottom")
      generator.writeStartObject()
      this.readingAreaOffsetBottom.serialize(generator)
      generator.writeEndObject()
    }

    if (this.readingAreaOffsetTop != null) {
      generator.writeFieldName("readingAreaOffsetTop")
      generator.writeStartObject()
      this.readingAreaOffsetTop.serialize(generator)
      generator.writeEndObject()
    }

    generator.writeFieldName("ignoreAspectRatio")
    generator.writeBoolean(this.ignoreAspectRatio)

    generator.writeFieldName("pageBackgroundColor")
    generator.writeString(this.pageBackgroundColor)
  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): SingleDocumentScrollRendererOptions {

      var maxWidth: Length? = null
      run {
        val maxWidthNode = node["maxWidth"]
        if (maxWidthNode != null) {
          // Jackson returns a NullNode, not Kotlin null, for an explicit JSON null, so
          // {"maxWidth": null} fails here with the IOException instead of yielding null.
          if (maxWidthNode is ObjectNode) {
            maxWidth = Length.parse(maxWidthNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxWidthNode")
          }
        }
      }

      var readingAreaOffsetBottom: Length? = null
      run {
        val readingAreaOffsetBottomNode = node["readingAreaOffsetBottom"]
        if (readingAreaOffsetBottomNode != null) {
          if (readingAreaOffsetBottomNode is ObjectNode) {
            readingAreaOffsetBottom = Length.parse(readingAreaOffsetBottomNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing Length. Actual: $readingAreaOffsetBottomNode")
          }
        }
      }

      var readingAreaOffsetTop: Length? = null
      run {
        val readingAreaOffsetTopNode = node["readingAreaOffsetTop"]
        if (readingAreaOffsetTopNode != null) {
          if (readingAreaOffsetTopNode is ObjectNode) {
            readingAreaOffsetTop = Length.parse(readingAreaOffsetTopNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing Length. Actual: $readingAreaOffsetTopNode")
          }
        }
      }

      val ignoreAspectRatioNode = node["ignoreAspectRatio"]
      // asBoolean coerces rather than validates, so a wrongly typed value gives a boolean instead
      // of an error. Only a missing key takes the false default.
      val ignoreAspectRatio = ignoreAspectRatioNode?.asBoolean() ?: false

      val pageBackgroundColorNode = node["pageBackgroundColor"]
      // Any present value is turned into text with asText, and its format as a color is not
      // checked.
      val pageBackgroundColor = pageBackgroundColorNode?.asText() ?: "#ffffff"

      return SingleDocumentScrollRendererOptions(
        maxWidth = maxWidth,
        readingAreaOffsetBottom = readingAreaOffsetBottom,
        readingAreaOffsetTop = readingAreaOffsetTop,
        ignoreAspectRatio = ignoreAspectRatio,
        pageBackgroundColor = pageBackgroundColor,
      )
    }
  }
}
