/*
 * Defines a closed set of bridge messages, each carrying result data that round-trips through JSON
 * via the Jackson streaming and tree APIs. Every nested subclass fixes its own type string. Its
 * serialize lets the superclass write first and then appends its own fields into a JSON object the
 * caller has already opened. Its companion parse reads the same field names back from an
 * ObjectNode and throws IOException when a required key is absent. Structured values are handed to
 * their own serialize and parse, while this code writes the braces around them.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Only classes nested in this body can call the private constructor, so the set of subclasses is
 * exactly the ones below, and each passes a distinct type string up to NativeBridgeMessage.
 */
public sealed class ReaderPublicationIncomingResponse private constructor(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds no fields of its own; every subclass calls it as its first step, so whatever
     * NativeBridgeMessage writes always precedes the subclass fields in the output.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries an integer timeline length, a unit and a string payload that this code passes
     * through as opaque text without inspecting it.
     */
    public class CreateEpubContentPositionTimeline(
        public val timelineLength: Int,
        public val unit: ContentPositionTimelineUnit,
        public val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubContentPositionTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Nothing here calls writeStartObject, so the caller must have an object open before
            // this call and close it afterwards; otherwise Jackson rejects the writeFieldName
            // calls that follow.
            super.serialize(generator)
            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)
            generator.writeFieldName("unit")
            // The unit writes its own complete value right after the field name, unlike the
            // structured data fields in other subclasses, which are wrapped in braces by this
            // code.
            unit.serialize(generator)
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        /**
         * parse looks fields up by name, so the key order written by serialize does not matter
         * when reading back.
         */
        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                // A null from get means the key is absent. A present value that is not numeric is
                // coerced by Jackson's asInt instead of triggering this error, so a JSON null or a
                // non-numeric string reads as 0.
                val timelineLength = node.get("timelineLength")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineLength'")
                // The raw node of whatever JSON kind is handed to
                // ContentPositionTimelineUnit.parse, which alone decides whether it is acceptable;
                // only a missing key or a null result from that parse hits this throw.
                val unit = node.get("unit")?.let { ContentPositionTimelineUnit.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'unit'")
                // asText never yields null for a present node, so a JSON null arrives as the
                // four-character text null rather than failing here.
                val serializedData = node.get("serializedData")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'serializedData'")
                // Named arguments keep the constructor call correct if the property order in the
                // class header is ever rearranged.
                return CreateEpubContentPositionTimeline(timelineLength = timelineLength, unit = unit, serializedData = serializedData)
            }
        }
    }

    /**
     * Wraps one SyncMediaTimelineData value, serialized as a nested JSON object under
     * syncMediaTimelineData.
     */
    public class CreateEpubSyncMediaTimeline(
        public val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubSyncMediaTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineData")
            // The braces are written here, so SyncMediaTimelineData.serialize must emit only the
            // inner fields; dropping these calls, or having the nested serialize open its own
            // object, changes the shape that parse expects.
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                // Missing key and wrong kind are told apart. Absent gives null and falls through
                // to the missing-property throw. A present non-object, including JSON null, which
                // Jackson represents as a NullNode, fails the cast and throws the
                // expected-an-object error instead.
                val syncMediaTimelineData = node.get("syncMediaTimelineData")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: $it") }
                    ?.let { SyncMediaTimelineData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineData'")
                return CreateEpubSyncMediaTimeline(syncMediaTimelineData = syncMediaTimelineData)
            }
        }
    }

    /**
     * Same wire layout and parse rules as the EPUB content position variant; only the type string
     * passed to the superclass differs.
     */
    public class CreatePdfContentPositionTimeline(
        public val timelineLength: Int,
        public val unit: ContentPositionTimelineUnit,
        public val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreatePdfContentPositionTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)
            generator.writeFieldName("unit")
            unit.serialize(generator)
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                // Each required key is checked in turn, so the first absent one among
                // timelineLength, unit and serializedData decides the error message.
                val timelineLength = node.get("timelineLength")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineLength'")
                val unit = node.get("unit")?.let { ContentPositionTimelineUnit.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'unit'")
                val serializedData = node.get("serializedData")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'serializedData'")
                return CreatePdfContentPositionTimeline(timelineLength = timelineLength, unit = unit, serializedData = serializedData)
            }
        }
    }

    /**
     * Same layout as the EPUB sync media variant, with its own type string.
     */
    public class CreateTtsSyncMediaTimeline(
        public val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateTtsSyncMediaTimelineResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                // Uses the same cast chain as the EPUB sync media parse, so JSON null and
                // non-object values give the expected-an-object error, not the missing one.
                val syncMediaTimelineData = node.get("syncMediaTimelineData")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: $it") }
                    ?.let { SyncMediaTimelineData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineData'")
                return CreateTtsSyncMediaTimeline(syncMediaTimelineData = syncMediaTimelineData)
            }
        }
    }

    /**
     * Holds one SimpleLocatorData result, written as a nested object under the key result.
     */
    public class EpubFetchLocatorFromHref(
        public val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationEpubFetchLocatorFromHrefResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            // SimpleLocatorData.serialize writes only fields into the object opened here, matching
            // the ObjectNode that parse hands back to SimpleLocatorData.parse.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                // For example, {"result": {...}} parses, {} throws the missing-property error and
                // {"result": 5} throws the expected-an-object error.
                val result = node.get("result")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it") }
                    ?.let { SimpleLocatorData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'result'")
                return EpubFetchLocatorFromHref(result = result)
            }
        }
    }

    /**
     * Holds a FetchNavigationItemReferencesResultData result, nested under result like the locator
     * responses.
     */
    public class FetchNavigationItemReferences(
        public val result: FetchNavigationItemReferencesResultData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchNavigationItemReferencesResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): FetchNavigationItemReferences {
                // The ObjectNode cast guards the call to
                // FetchNavigationItemReferencesResultData.parse, which takes an ObjectNode and so
                // is never reached with an array or scalar.
                val result = node.get("result")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesResultData. Actual: $it") }
                    ?.let { FetchNavigationItemReferencesResultData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'result'")
                return FetchNavigationItemReferences(result = result)
            }
        }
    }

    /**
     * Same single SimpleLocatorData result shape as EpubFetchLocatorFromHref, distinguished only
     * by its type string.
     */
    public class LocationCollapseToEnd(
        public val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToEndResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationCollapseToEnd {
                // Identical parse path to the other SimpleLocatorData results; only the class name
                // in the missing-property message changes.
                val result = node.get("result")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it") }
                    ?.let { SimpleLocatorData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'result'")
                return LocationCollapseToEnd(result = result)
            }
        }
    }

    /**
     * Mirror of LocationCollapseToEnd with its own type string.
     */
    public class LocationCollapseToStart(
        public val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToStartResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationCollapseToStart {
                val result = node.get("result")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it") }
                    ?.let { SimpleLocatorData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'result'")
                return LocationCollapseToStart(result = result)
            }
        }
    }

    /**
     * Carries a single boolean written directly as the value of result, with no nested object.
     */
    public class LocationContains(
        public val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationContainsResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationContains {
                // Any present node passes the presence check, and Jackson's asBoolean coerces it
                // rather than failing. A JSON true or the text true gives true, so a malformed
                // value can silently become a boolean instead of an error.
                val result = node.get("result")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'result'")
                return LocationContains(result = result)
            }
        }
    }

    /**
     * Another single SimpleLocatorData result under result.
     */
    public class LocationCreateRange(
        public val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCreateRangeResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationCreateRange {
                val result = node.get("result")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it") }
                    ?.let { SimpleLocatorData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'result'")
                return LocationCreateRange(result = result)
            }
        }
    }

    /**
     * Boolean result, same layout and coercion rules as LocationContains.
     */
    public class LocationEquals(
        public val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationEqualsResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationEquals {
                val result = node.get("result")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'result'")
                return LocationEquals(result = result)
            }
        }
    }

    /**
     * Carries a list of integer indexes written as a JSON array.
     */
    public class LocationFetchReaderDocuments(
        public val readerDocumentIndexes: List<Int>
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationFetchReaderDocumentsResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            // Each index is written as a bare number in list order; an empty list produces an
            // empty array [], which parse reads back as an empty list.
            readerDocumentIndexes.forEach { item ->
                generator.writeNumber(item)
            }
            generator.writeEndArray()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                // JsonNode is iterable, so map walks an array's elements: [3, 7] becomes listOf(3,
                // 7). A scalar or JSON null has no elements and becomes an empty list rather than
                // an error, and elements that are not numbers are coerced by asInt.
                val readerDocumentIndexes = node.get("readerDocumentIndexes")
                    ?.map { it.asInt() }
                    ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'readerDocumentIndexes'")
                return LocationFetchReaderDocuments(readerDocumentIndexes = readerDocumentIndexes)
            }
        }
    }

    /**
     * Boolean result, same layout and coercion rules as LocationContains.
     */
    public class LocationIntersects(
        public val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIntersectsResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationIntersects {
                val result = node.get("result")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'result'")
                return LocationIntersects(result = result)
            }
        }
    }

    /**
     * Boolean result, same layout and coercion rules as LocationContains.
     */
    public class LocationIsAfter(
        public val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsAfterResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationIsAfter {
                val result = node.get("result")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'result'")
                return LocationIsAfter(result = result)
            }
        }
    }

    /**
     * Boolean result, same layout and coercion rules as LocationContains.
     */
    public class LocationIsBefore(
        public val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsBeforeResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationIsBefore {
                val result = node.get("result")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'result'")
                return LocationIsBefore(result = result)
            }
        }
    }

    /**
     * Carries one string written directly as the value of result.
     */
    public class LocationTextContentAfter(
        public val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentAfterResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationTextContentAfter {
                // As with other asText reads, a JSON null here becomes the text null and a number
                // becomes its decimal text, so only an absent key is rejected.
                val result = node.get("result")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'result'")
                return LocationTextContentAfter(result = result)
            }
        }
    }

    /**
     * Same single-string layout as LocationTextContentAfter.
     */
    public class LocationTextContentBefore(
        public val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentBeforeResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationTextContentBefore {
                val result = node.get("result")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'result'")
                return LocationTextContentBefore(result = result)
            }
        }
    }

    /**
     * Same single-string layout as LocationTextContentAfter.
     */
    public class LocationTextContent(
        public val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(result)
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): LocationTextContent {
                val result = node.get("result")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'result'")
                return LocationTextContent(result = result)
            }
        }
    }

    /**
     * Holds a ReaderPublicationNavigationData value nested under publicationNavigation, written
     * and read with the same wrap-and-cast pattern as the other structured results.
     */
    public class Navigation(
        public val publicationNavigation: ReaderPublicationNavigationData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationNavigationResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationNavigation")
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): Navigation {
                val publicationNavigation = node.get("publicationNavigation")
                    ?.let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationData. Actual: $it") }
                    ?.let { ReaderPublicationNavigationData.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationNavigation'")
                return Navigation(publicationNavigation = publicationNavigation)
            }
        }
    }

    /**
     * One step of a resource stream: a done flag plus an optional base64 text chunk, which may be
     * null.
     */
    public class ResourceStreamNext(
        public val done: Boolean,
        public val base64: String?
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamNextResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            // The base64 key is always written, as a string or as an explicit JSON null, because
            // parse requires the key even when its value is null; omitting it would make the
            // message unreadable by parse.
            if (base64 != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64)
            } else {
                generator.writeNullField("base64")
            }
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ResourceStreamNext {
                val done = node.get("done")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'done'")
                // get returns null only for an absent key, which is an error here, while a JSON
                // null is a NullNode and is accepted as a missing chunk.
                val base64Node: JsonNode = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'base64'")
                // For example, "base64": null gives null, "base64": "QUJD" gives that text
                // unchanged, and no decoding happens in this class.
                val base64 = if (base64Node.isNull) null else base64Node.asText()
                return ResourceStreamNext(done = done, base64 = base64)
            }
        }
    }

    /**
     * Start of a resource stream: an integer stream id, an optional Long size, the done flag and
     * an optional first base64 chunk.
     */
    public class ResourceStreamStart(
        public val streamId: Int,
        public val size: Long?,
        public val done: Boolean,
        public val base64: String?
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamStartResponse") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)
            // size follows the same always-present rule as base64: an unknown size is written as
            // "size": null so the key survives the round trip.
            if (size != null) {
                generator.writeFieldName("size")
                generator.writeNumber(size)
            } else {
                generator.writeNullField("size")
            }
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            if (base64 != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64)
            } else {
                generator.writeNullField("base64")
            }
        }

        public companion object {
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ResourceStreamStart {
                val streamId = node.get("streamId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'streamId'")
                // The size key must exist even when its value is null; only its absence raises
                // this error.
                val sizeNode: JsonNode = node.get("size")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'size'")
                // asLong keeps sizes above the Int range; a non-null, non-numeric value is coerced
                // by Jackson to 0 rather than rejected.
                val size = if (sizeNode.isNull) null else sizeNode.asLong()
                val done = node.get("done")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'done'")
                val base64Node: JsonNode = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'base64'")
                val base64 = if (base64Node.isNull) null else base64Node.asText()
                // The four checks run in field order, so the first absent key among streamId,
                // size, done and base64 decides which message the IOException carries.
                return ResourceStreamStart(streamId = streamId, size = size, done = done, base64 = base64)
            }
        }
    }

}
