/*
 * Carries a publication id and a reader document index across JSON: serialize writes both numbers
 * as fields of an object the caller has already started and will end, and parse rebuilds the pair
 * from an ObjectNode.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class ReaderPublicationDocumentIndexes(
  val publicationId: Int,
  val readerDocumentIndex: Int,
) {
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("publicationId")
    generator.writeNumber(publicationId)

    generator.writeFieldName("readerDocumentIndex")
    generator.writeNumber(readerDocumentIndex)
  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ReaderPublicationDocumentIndexes {
      // Only an absent field throws; a field that is present but null or non-numeric passes
      // through asInt() and becomes 0.
      val publicationId = node.get("publicationId")?.asInt()
          ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'publicationId'")
      val readerDocumentIndex = node.get("readerDocumentIndex")?.asInt()
          ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'readerDocumentIndex'")
      return ReaderPublicationDocumentIndexes(publicationId, readerDocumentIndex)
    }

  }
}
