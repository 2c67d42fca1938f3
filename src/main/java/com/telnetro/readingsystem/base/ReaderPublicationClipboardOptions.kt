/*
 * Holds whether copying is allowed and optional text to add before or after copied text, and moves
 * it to and from JSON fields by name. serialize writes fields only, so the caller must open and
 * close the enclosing object. Both text fields are written on every call, as explicit nulls when
 * absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationClipboardOptions(
  val allowCopy: Boolean = true,
  val textToPrependOnCopy: String? = null,
  val textToAppendOnCopy: String? = null
) {

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("allowCopy")
    generator.writeBoolean(this.allowCopy)
    if (this.textToPrependOnCopy != null) {
      generator.writeFieldName("textToPrependOnCopy")
      generator.writeString(this.textToPrependOnCopy)
    } else {
      generator.writeNullField("textToPrependOnCopy")
    }

    if (this.textToAppendOnCopy != null) {
      generator.writeFieldName("textToAppendOnCopy")
      generator.writeString(this.textToAppendOnCopy)
    } else {
      generator.writeNullField("textToAppendOnCopy")
    }
  }

  companion object {
    fun parse(node: ObjectNode): ReaderPublicationClipboardOptions {
      // A missing allowCopy field falls back to true, matching the constructor default.
      val allowCopy = node.get("allowCopy")?.asBoolean() ?: true
      // A missing field and an explicit JSON null both give null, so the null fields that
      // serialize writes parse back unchanged.
      val textToPrependOnCopy = node.get("textToPrependOnCopy")?.let { if (it.isNull) null else it.asText() }
      val textToAppendOnCopy = node.get("textToAppendOnCopy")?.let { if (it.isNull) null else it.asText() }

      return ReaderPublicationClipboardOptions(
        allowCopy = allowCopy,
        textToPrependOnCopy = textToPrependOnCopy,
        textToAppendOnCopy = textToAppendOnCopy
      )
    }
  }

}
