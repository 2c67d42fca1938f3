/*
 * Holds a resolved position for synchronized media: a locator, the index of the reader document in
 * the spine, and a timeline position. It converts this position to and from Jackson JSON.
 * serialize writes only the three fields, so the caller must open and close the enclosing object,
 * while serialize wraps the two nested values in objects itself. parse reads the same three
 * required properties back from an ObjectNode and throws IOException on the first one that is
 * missing or has the wrong shape.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaResolvedLocatorData(
  val locator: SimpleLocatorData,
  val readerDocumentIndexInSpine: Int,
  val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) {
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // Fields go into an object the caller has already started; Jackson rejects a field name
    // written outside writeStartObject/writeEndObject.
    generator!!.writeFieldName("locator")
    generator.writeStartObject()
    locator!!.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(readerDocumentIndexInSpine)
    generator.writeFieldName("syncMediaTimelinePosition")
    generator.writeStartObject()
    syncMediaTimelinePosition!!.serialize(generator)
    generator.writeEndObject()
  }
  companion object {
    @Throws(IOException::class)
    fun parse(objectNode: ObjectNode): SyncMediaResolvedLocatorData {
      val locatorNode: JsonNode = objectNode.get("locator") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'locator'")
      val locator: SimpleLocatorData
      if (locatorNode is ObjectNode) {
        locator = SimpleLocatorData.parse(locatorNode)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
      }
      val readerDocumentIndexInSpineNode: JsonNode = objectNode.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'readerDocumentIndexInSpine'")
      val readerDocumentIndexInSpine: Int
      // asInt does not fail on a wrong type: a textual "3" gives 3, while a value that cannot be
      // converted, such as "abc" or an object, gives 0.
      readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
      val syncMediaTimelinePositionNode: JsonNode = objectNode.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'syncMediaTimelinePosition'")
      val syncMediaTimelinePosition: SyncMediaTimelinePositionData
      if (syncMediaTimelinePositionNode is ObjectNode) {
        syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${syncMediaTimelinePositionNode}")
      }
      return SyncMediaResolvedLocatorData(
        locator,
        readerDocumentIndexInSpine,
        syncMediaTimelinePosition
      )
    }
  }
}
