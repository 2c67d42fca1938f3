/*
 * Holds a publication's timeline units, sync media formats, default locator URL, hash signature
 * and spine documents, and moves them to and from a JSON object. serialize writes fields only, so
 * the caller opens and closes the surrounding object, and it writes the lists as arrays in their
 * list order. parse requires every property and throws IOException naming the first missing one,
 * checked in declaration order.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationData(
  val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>,
  val availableSyncMediaFormats: List<SyncMediaFormat>,
  val defaultLocatorUrl: String,
  val sourcePublicationHashSignature: String,
  val spine: List<ReaderDocumentData>
) {

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("availableContentPositionTimelineUnits")
    generator.writeStartArray()
    // Each unit writes its own array element directly, with no enclosing object added here.
    this.availableContentPositionTimelineUnits.forEach { it.serialize(generator) }
    generator.writeEndArray()


    generator.writeFieldName("availableSyncMediaFormats")
    generator.writeStartArray()
    this.availableSyncMediaFormats.forEach { it.serialize(generator) }
    generator.writeEndArray()


    generator.writeFieldName("defaultLocatorUrl")
    generator.writeString(this.defaultLocatorUrl)

    generator.writeFieldName("sourcePublicationHashSignature")
    generator.writeString(this.sourcePublicationHashSignature)

    generator.writeFieldName("spine")
    generator.writeStartArray()
    // Each spine entry is wrapped in its own start and end object around
    // ReaderDocumentData.serialize, and parse expects that ObjectNode when reading it back.
    this.spine.forEach {
      generator.writeStartObject()
      it.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()

  }

  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ReaderPublicationData {
      // map walks the node's child elements in order; only an absent property throws, so an empty
      // array gives an empty list.
      val availableContentPositionTimelineUnits = node.get("availableContentPositionTimelineUnits")?.map {
        ContentPositionTimelineUnit.parse(it)
      } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableContentPositionTimelineUnits'")

      val availableSyncMediaFormats = node.get("availableSyncMediaFormats")?.map {
        SyncMediaFormat.parse(it)
      } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableSyncMediaFormats'")


      // asText does not reject non-string nodes, so a numeric value is accepted in its text form;
      // only an absent field throws here.
      val defaultLocatorUrl = node.get("defaultLocatorUrl")?.asText() ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'defaultLocatorUrl'")

      val sourcePublicationHashSignature = node.get("sourcePublicationHashSignature")?.asText() ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'sourcePublicationHashSignature'")

      // Unlike the other lists, spine entries are type-checked: any element that is not an object
      // aborts the whole parse with IOException, so one bad entry rejects the publication data.
      val spine = node.get("spine")?.map { jsonNode ->
        if (jsonNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing ReaderDocumentData. Actual: $jsonNode")
        }
        val spineObj = ReaderDocumentData.parse(jsonNode)

        spineObj
      } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'spine'")

      return ReaderPublicationData(
        availableContentPositionTimelineUnits = availableContentPositionTimelineUnits,
        availableSyncMediaFormats = availableSyncMediaFormats,
        defaultLocatorUrl = defaultLocatorUrl,
        sourcePublicationHashSignature = sourcePublicationHashSignature,
        spine = spine
      )
    }
  }

}
