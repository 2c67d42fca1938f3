/*
 * Models the single fetch request of this family, which names a source by sourceId and a span from
 * start to end. parse builds a Fetch from an ObjectNode and requires all three keys. serialize
 * writes the three fields back after the base message's fields.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
Generated from
  IRandomAccessDataSourceFetchRequest

#### Typescript interface
```ts
export type IRandomAccessDataSourceFetchRequest = {
  sourceId: number;
  start: number;
  end: number;
} & IBasePayload;
```

**/
sealed class RandomAccessDataSourceIncomingRequest(type: String) : NativeBridgeMessage(type) {
  open override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }

  
  /**
   * start and end are Long, unlike sourceId, so values past Int.MAX_VALUE (2147483647) survive
   * both serialize and parse, which reads them with asLong.
   */
  class Fetch(
    val sourceId: Int,
    val start: Long,
    val end: Long) : RandomAccessDataSourceIncomingRequest("IRandomAccessDataSourceFetchRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("sourceId")
      generator.writeNumber(sourceId)
      generator.writeFieldName("start")
      generator.writeNumber(start)
      generator.writeFieldName("end")
      generator.writeNumber(end)
    }

    companion object {
    /**
     * No relation between start and end is checked, so start greater than end or negative values
     * pass through unchanged. Absent keys throw, while present null or non-numeric values become
     * 0.
     */
    fun parse(node: ObjectNode): Fetch {
      val sourceIdSerialized = node["sourceId"]
      if (sourceIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing Fetch: 'sourceId'")
      }
      val sourceId = sourceIdSerialized.asInt()
      val startSerialized = node["start"]
      if (startSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing Fetch: 'start'")
      }
      val start = startSerialized.asLong()
      val endSerialized = node["end"]
      if (endSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing Fetch: 'end'")
      }
      val end = endSerialized.asLong()
      return Fetch(sourceId, start, end)
    }
  }

  }
  
  }
