/*
 * Models the five timeline requests of this message family as nested subclasses of one sealed
 * base, so a `when` over them can be exhaustive. Each subclass has a serialize method that first
 * calls super, letting NativeBridgeMessage write its part, and then writes its own named fields. A
 * companion parse rebuilds the same subclass from a Jackson ObjectNode. Parsing throws IOException
 * when a key is absent, but converts present values leniently through Jackson's as* accessors.
 * Three of the requests carry a SimpleLocatorData, whose own serialize and parse handle the nested
 * locator.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonIntWriter
import java.io.IOException

/**
Generated from
  IContentPositionTimelineFetchLocatorAsRangeRequest
  IContentPositionTimelineFetchLocatorRequest
  IContentPositionTimelineFetchTimelinePositionRequest
  IContentPositionTimelineFetchTimelineRangeRequest
  IContentPositionTimelineIntersectsLocatorRequest

#### Typescript interface
```ts
export type IContentPositionTimelineFetchLocatorAsRangeRequest = {
  timelineId: number;
  startPosition: number;
  endPosition: number | null;
} & IBasePayload;
```

#### Typescript interface
```ts
export type IContentPositionTimelineFetchLocatorRequest = {
  timelineId: number;
  contentPosition: number;
} & IBasePayload;
```

#### Typescript interface
```ts
export type IContentPositionTimelineFetchTimelinePositionRequest = {
  timelineId: number;
  locator: ISimpleLocatorData;
} & IBasePayload;
```

#### Typescript interface
```ts
export type IContentPositionTimelineFetchTimelineRangeRequest = {
  timelineId: number;
  locator: ISimpleLocatorData;
} & IBasePayload;
```

#### Typescript interface
```ts
export type IContentPositionTimelineIntersectsLocatorRequest = {
  timelineId: number;
  locator: ISimpleLocatorData;
} & IBasePayload;
```

**/
sealed class ContentPositionTimelineOutgoingRequest(type: String) : NativeBridgeMessage(type) {
  /**
   * Only delegates to NativeBridgeMessage; every subclass calls this before writing its fields, so
   * the base's output always comes before theirs.
   */
  open override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }

  
  /**
   * Carries a start and an optional end position for timeline timelineId; a null endPosition is
   * kept as an explicit JSON null rather than a missing key.
   */
  class FetchLocatorAsRange(
    val timelineId: Int,
    val startPosition: Int,
    val endPosition: Int?) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorAsRangeRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("timelineId")
      generator.writeNumber(timelineId)
      generator.writeFieldName("startPosition")
      generator.writeNumber(startPosition)
      // Writing null explicitly keeps the key present, which parse below requires: endPosition =
      // null is written as "endPosition": null and parses back to null, while an omitted key would
      // throw.
      if (endPosition != null) {
        generator.writeFieldName("endPosition")
        generator.writeNumber(endPosition)
      } else {
        generator.writeNullField("endPosition")
      }
    }

    companion object {
    /**
     * Throws IOException only when a key is absent. A key present with JSON null passes the check,
     * because Jackson returns a NullNode rather than Kotlin null, and asInt then gives 0 for
     * timelineId or startPosition.
     */
    fun parse(node: ObjectNode): FetchLocatorAsRange {
      val timelineIdSerialized = node["timelineId"]
      if (timelineIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'timelineId'")
      }
      // asInt never throws: a numeric string such as "12" gives 12, 4.7 is truncated to 4, and
      // text that is not a number gives 0.
      val timelineId = timelineIdSerialized.asInt()
      val startPositionSerialized = node["startPosition"]
      if (startPositionSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'startPosition'")
      }
      val startPosition = startPositionSerialized.asInt()
      val endPositionSerialized = node["endPosition"]
      if (endPositionSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'endPosition'")
      }
      // Only this field maps JSON null to Kotlin null; any other value goes through asInt, so
      // "endPosition": 9 gives 9.
      val endPosition = if ((endPositionSerialized.isNull)) { null } else { endPositionSerialized.asInt() }
      return FetchLocatorAsRange(timelineId, startPosition, endPosition)
    }
  }

  }
  
  /**
   * Carries a single content position for timeline timelineId; both fields are non-null Ints and
   * have no null encoding.
   */
  class FetchLocator(
    val timelineId: Int,
    val contentPosition: Int) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("timelineId")
      generator.writeNumber(timelineId)
      generator.writeFieldName("contentPosition")
      generator.writeNumber(contentPosition)
    }

    companion object {
    /**
     * Same key rule as FetchLocatorAsRange.parse: absent keys throw, while present null or
     * non-numeric values become 0.
     */
    fun parse(node: ObjectNode): FetchLocator {
      val timelineIdSerialized = node["timelineId"]
      if (timelineIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
      }
      val timelineId = timelineIdSerialized.asInt()
      val contentPositionSerialized = node["contentPosition"]
      if (contentPositionSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchLocator: 'contentPosition'")
      }
      val contentPosition = contentPositionSerialized.asInt()
      return FetchLocator(timelineId, contentPosition)
    }
  }

  }
  
  /**
   * Pairs a timeline with a locator, and leaves the nested locator's JSON to
   * SimpleLocatorData.serialize instead of writing each value itself as the number-only requests
   * do.
   */
  class FetchTimelinePosition(
    val timelineId: Int,
    val locator: SimpleLocatorData) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelinePositionRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("timelineId")
      JsonIntWriter.write(generator, timelineId, "locator")
      locator.serialize(generator)
      generator.writeEndObject()
    }

    companion object {
    /**
     * Keys are checked in order, timelineId then locator, so input missing both reports
     * timelineId.
     */
    fun parse(node: ObjectNode): FetchTimelinePosition {
      val timelineIdSerialized = node["timelineId"]
      if (timelineIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
      }
      val timelineId = timelineIdSerialized.asInt()
      val locatorSerialized = node["locator"]
      if (locatorSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
      }
      var locator: SimpleLocatorData? = null
      // A locator given as a string, number or JSON null is rejected here rather than defaulted.
      // The else branch always throws, so locator is set whenever the return is reached.
      if (locatorSerialized is ObjectNode) {
        locator = SimpleLocatorData.parse(locatorSerialized)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorSerialized")
      }
      return FetchTimelinePosition(timelineId, locator)
    }
  }

  }
  
  /**
   * Same fields and wire shape as FetchTimelinePosition; only the type string passed to the base
   * differs, so the two are told apart by type, not by content.
   */
  class FetchTimelineRange(
    val timelineId: Int,
    val locator: SimpleLocatorData) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelineRangeRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("timelineId")
      JsonIntWriter.write(generator, timelineId, "locator")
      locator.serialize(generator)
      generator.writeEndObject()
    }

    companion object {
    /**
     * Identical checks to FetchTimelinePosition.parse, with error messages naming
     * FetchTimelineRange.
     */
    fun parse(node: ObjectNode): FetchTimelineRange {
      val timelineIdSerialized = node["timelineId"]
      if (timelineIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
      }
      val timelineId = timelineIdSerialized.asInt()
      val locatorSerialized = node["locator"]
      if (locatorSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")
      }
      var locator: SimpleLocatorData? = null
      if (locatorSerialized is ObjectNode) {
        locator = SimpleLocatorData.parse(locatorSerialized)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorSerialized")
      }
      return FetchTimelineRange(timelineId, locator)
    }
  }

  }
  
  /**
   * Third timelineId-plus-locator request; it shares FetchTimelinePosition's serialize and parse
   * shape under its own type string.
   */
  class IntersectsLocator(
    val timelineId: Int,
    val locator: SimpleLocatorData) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineIntersectsLocatorRequest") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("timelineId")
      JsonIntWriter.write(generator, timelineId, "locator")
      locator.serialize(generator)
      generator.writeEndObject()
    }

    companion object {
    fun parse(node: ObjectNode): IntersectsLocator {
      val timelineIdSerialized = node["timelineId"]
      if (timelineIdSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'timelineId'")
      }
      val timelineId = timelineIdSerialized.asInt()
      val locatorSerialized = node["locator"]
      if (locatorSerialized == null) {
        throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'locator'")
      }
      var locator: SimpleLocatorData? = null
      // This level only checks that the locator is an object; the checks on its contents are left
      // to SimpleLocatorData.parse.
      if (locatorSerialized is ObjectNode) {
        locator = SimpleLocatorData.parse(locatorSerialized)
      } else {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorSerialized")
      }
      return IntersectsLocator(timelineId, locator)
    }
  }

  }
  
  }
