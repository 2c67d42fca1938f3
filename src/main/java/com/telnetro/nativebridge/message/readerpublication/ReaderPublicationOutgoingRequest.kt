/*
 * Defines the requests that the native bridge sends for a reader publication, one nested subclass
 * per request kind, each able to write itself to a Jackson JsonGenerator and to rebuild itself
 * from an ObjectNode. Each serialize first calls the inherited serialize and then writes its own
 * fields by name. Nested values such as locators and option sets are written by wrapping their own
 * serialize calls in start and end object markers. The matching companion parse reads the same
 * field names back, checks the shape of nested objects and throws IOException naming the first
 * property it finds missing. Most requests carry a publicationId plus one or two SimpleLocatorData
 * values, while the timeline-creation requests add index lists and option objects.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.engine.SyncMediaAudioRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfContentPositionTimelineOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonIntWriter
import java.io.IOException

/**
 * Sealed, so every request kind is one of the nested subclasses below, and a Kotlin when over this
 * type can be exhaustive without an else branch. Each subclass passes its own type string to the
 * NativeBridgeMessage constructor, and no two of those strings are the same.
 */
sealed class ReaderPublicationOutgoingRequest(
    type: String
) : NativeBridgeMessage(type) {

    /**
     * Only delegates to NativeBridgeMessage; every subclass calls this through super, so the base
     * output always comes before the subclass fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Request carrying a publication, a locator and a character count; its wire layout matches
     * LocationTextContentAfter exactly, and only the type string differs.
     */
    class LocationTextContentBefore(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val textLength: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentBeforeRequest") {
        /**
         * Writes field names only, without opening or closing the outer object, so the caller must
         * already have an object open on the generator; Jackson rejects a field name outside an
         * object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The publicationId value is written by JsonIntWriter, which is also handed the next
            // field name "locator"; the writeEndObject below closes an object that this method
            // never opens itself, so this call and that end call must be kept together.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            // Closes the locator object after SimpleLocatorData has written its fields; textLength
            // is then written as a sibling of locator, not inside it.
            generator.writeEndObject()
            // textLength goes out as a plain JSON number, so for textLength 250 the output ends
            // with "textLength":250.
            generator.writeFieldName("textLength")
            generator.writeNumber(this.textLength)
        }

        companion object {
            /**
             * Reads the properties in a fixed order: publicationId, locator, textLength. When
             * several are missing, the IOException names the first one in that order; for a node
             * lacking both publicationId and textLength, the message names 'publicationId'.
             */
            fun parse(node: ObjectNode): LocationTextContentBefore {
                // Only a missing key throws here, because Jackson's get returns a node for an
                // explicit JSON null and asInt turns null or non-numeric text into 0. A numeric
                // string such as "12" becomes 12, and a fractional number such as 3.7 is truncated
                // to 3.
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'locator'")
                }
                // A locator that is present but is not a JSON object, for example a string or an
                // array, is rejected with the offending node's JSON text in the message.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                // SimpleLocatorData.parse gets the locator sub-object only, never the outer
                // request node.
                val locator = SimpleLocatorData.parse(locatorNode)
                // textLength follows the same rule as publicationId: it is required as a key, but
                // any value that is not an integer is coerced rather than rejected.
                val textLength = node.get("textLength")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'textLength'")
                return LocationTextContentBefore(
                    publicationId = publicationId,
                    locator = locator,
                    textLength = textLength,
                )
            }
        }
    }

    /**
     * Same fields, field order and parsing rules as LocationTextContentBefore; only the type
     * string passed to the base class differs.
     */
    class LocationTextContentAfter(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val textLength: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentAfterRequest") {
        /**
         * The caller must have the outer object open, because only field names and values are
         * written here.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Hands "locator" to JsonIntWriter after the publicationId value; the unmatched
            // writeEndObject two lines below depends on this call, so the pair must not be
            // separated.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            // textLength is written after this close, so it lands beside locator at the request
            // level.
            generator.writeEndObject()
            generator.writeFieldName("textLength")
            generator.writeNumber(this.textLength)
        }

        companion object {
            /**
             * Checks run in the order publicationId, locator, textLength, and the first failure
             * ends parsing with an IOException.
             */
            fun parse(node: ObjectNode): LocationTextContentAfter {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val textLength = node.get("textLength")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'textLength'")
                return LocationTextContentAfter(
                    publicationId = publicationId,
                    locator = locator,
                    textLength = textLength,
                )
            }
        }
    }

    /**
     * Request pairing a locator with a FetchNavigationItemReferencesOptions object; both nested
     * values are required, and neither may be null.
     */
    class FetchNavigationItemReferences(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val options: FetchNavigationItemReferencesOptions,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchNavigationItemReferencesRequest") {
        /**
         * Writes publicationId, then the locator object, then the options object, all as fields of
         * an object the caller has already opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Passes the next field name "locator" to JsonIntWriter along with publicationId; the
            // writeEndObject after locator.serialize relies on it.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            // Unlike locator, options gets an explicit writeStartObject here, because
            // FetchNavigationItemReferencesOptions.serialize writes only the fields inside the
            // braces.
            generator.writeFieldName("options")
            generator.writeStartObject()
            this.options.serialize(generator)
            // Closes the options object; any field added after this point would be a sibling of
            // options at the request level.
            generator.writeEndObject()
        }

        companion object {
            /**
             * Requires all three properties, and both nested ones must be JSON objects; a null or
             * array value for options fails the object check, not the missing check.
             */
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                // An explicit "options": null gets past this null test, because get returns a null
                // node, and then fails the ObjectNode check below.
                val optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'options'")
                }
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesOptions. Actual: $optionsNode")
                }
                // Only the options sub-object reaches FetchNavigationItemReferencesOptions.parse.
                val options = FetchNavigationItemReferencesOptions.parse(optionsNode)
                return FetchNavigationItemReferences(
                    publicationId = publicationId,
                    locator = locator,
                    options = options,
                )
            }
        }
    }

    /**
     * Smallest publication request: it carries only the publication identifier, with no locator.
     */
    class Navigation(
        val publicationId: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationNavigationRequest") {
        /**
         * Writes one numeric field into the caller's open object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Unlike the locator requests, publicationId is written directly with writeNumber, not
            // through JsonIntWriter.
            generator.writeNumber(this.publicationId)
        }

        companion object {
            /**
             * Only a missing publicationId key throws; an explicit null or non-numeric value
             * becomes 0 through asInt.
             */
            fun parse(node: ObjectNode): Navigation {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationId'")
                return Navigation(
                    publicationId = publicationId,
                )
            }
        }
    }

    /**
     * Request carrying two locators for one publication; LocationEquals, LocationContains,
     * LocationIntersects, LocationIsBefore and LocationIsAfter share this exact layout and parsing
     * and differ only in the type string.
     */
    class LocationCreateRange(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCreateRangeRequest") {
        /**
         * Writes publicationId, locator, otherLocator in that order into an object the caller has
         * opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // JsonIntWriter receives the field name "locator" here, and the writeEndObject after
            // locator.serialize depends on that, so the two must stay together.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            // otherLocator is wrapped explicitly with writeStartObject and writeEndObject, because
            // SimpleLocatorData.serialize writes only the inner fields.
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Parses publicationId, then locator, then otherLocator; each locator must be present
             * and must be a JSON object.
             */
            fun parse(node: ObjectNode): LocationCreateRange {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                // Checked only after locator has been fully parsed, so a request with a bad
                // locator reports that error even when otherLocator is also missing.
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'otherLocator'")
                }
                // The message names SimpleLocatorData, not the property name, so for both locators
                // the text identifies the failing value only by the node printed after "Actual:".
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationCreateRange(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Request naming one resource of a publication by URL; debugInvalidSizeDelta defaults to 0
     * when the constructor omits it.
     */
    class ResourceStreamStart(
        val publicationId: Int,
        val resourceUrl: String,
        val debugInvalidSizeDelta: Int = 0
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamStartRequest") {
        /**
         * All three fields are always written, including debugInvalidSizeDelta when it holds its
         * default 0.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("resourceUrl")
            generator.writeString(this.resourceUrl)
            // Always present in the output, even though parse below treats it as optional.
            generator.writeFieldName("debugInvalidSizeDelta")
            generator.writeNumber(this.debugInvalidSizeDelta)
        }

        companion object {
            /**
             * publicationId and resourceUrl are required keys, and debugInvalidSizeDelta is
             * optional.
             */
            fun parse(node: ObjectNode): ResourceStreamStart {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'publicationId'")
                // A present key is never rejected: asText converts whatever node is there into a
                // string, so a numeric value 5 becomes the text "5".
                val resourceUrl = node.get("resourceUrl")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'resourceUrl'")
                // A missing key gives 0, the same value as the constructor default, so a request
                // serialized with the default parses back to an equal field value.
                val debugInvalidSizeDelta = node.get("debugInvalidSizeDelta")?.asInt()
                    ?: 0
                return ResourceStreamStart(
                    publicationId = publicationId,
                    resourceUrl = resourceUrl,
                    debugInvalidSizeDelta = debugInvalidSizeDelta,
                )
            }
        }
    }

    /**
     * Request addressed by stream id alone; it carries no publicationId, unlike every other
     * request kind here.
     */
    class ResourceStreamNext(
        val streamId: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamNextRequest") {
        /**
         * Writes the single streamId number into the caller's open object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(this.streamId)
        }

        companion object {
            /**
             * Only the absence of the streamId key throws; a null or non-numeric value is coerced
             * to 0 by asInt.
             */
            fun parse(node: ObjectNode): ResourceStreamNext {
                val streamId = node.get("streamId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'streamId'")
                return ResourceStreamNext(
                    streamId = streamId,
                )
            }
        }
    }

    /**
     * Two-locator request; the fields, their order and the validation are the same as
     * LocationCreateRange.
     */
    class LocationEquals(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationEqualsRequest") {
        /**
         * Order on the wire: publicationId, locator, otherLocator.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The name "locator" goes through JsonIntWriter, and the writeEndObject after
            // locator.serialize pairs with this call.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Missing properties are reported in the order publicationId, locator, otherLocator;
             * the first failure stops parsing.
             */
            fun parse(node: ObjectNode): LocationEquals {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'otherLocator'")
                }
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationEquals(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Two-locator request with the same layout and parsing as LocationCreateRange; only the type
     * string differs.
     */
    class LocationContains(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationContainsRequest") {
        /**
         * The caller supplies the enclosing object, and this writes three fields into it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Depends on JsonIntWriter for the "locator" field name; the following end-object call
            // is its partner.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Both locators must exist and be JSON objects; publicationId must exist but may hold
             * any value that asInt can coerce.
             */
            fun parse(node: ObjectNode): LocationContains {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'otherLocator'")
                }
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationContains(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Two-locator request sharing the layout of LocationCreateRange; only the type string sets it
     * apart.
     */
    class LocationIntersects(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIntersectsRequest") {
        /**
         * publicationId, locator and otherLocator are written in that order, with the second
         * locator wrapped explicitly.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Pairs with the writeEndObject two lines below; the field name "locator" is handed to
            // JsonIntWriter here.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Fails fast on the first missing or non-object property, checking publicationId first
             * and otherLocator last.
             */
            fun parse(node: ObjectNode): LocationIntersects {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'otherLocator'")
                }
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationIntersects(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Single-locator request; LocationTextContent, LocationCollapseToStart and
     * LocationCollapseToEnd use the same two fields and the same parsing.
     */
    class LocationFetchReaderDocuments(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationFetchReaderDocumentsRequest") {
        /**
         * Writes publicationId and then the locator object; nothing follows the locator.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // JsonIntWriter receives "locator" as the next field name, and the writeEndObject
            // below balances whatever it leaves open.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            // This is the last write, so the generator returns to the caller's outer object level
            // after it.
            generator.writeEndObject()
        }

        companion object {
            /**
             * Requires publicationId and a locator that is a JSON object; any other property in
             * the node is ignored.
             */
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                return LocationFetchReaderDocuments(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Single-locator request with the same fields and parsing as LocationFetchReaderDocuments.
     */
    class LocationTextContent(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentRequest") {
        /**
         * Leaves the outer object for the caller to open and close.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Must stay paired with the writeEndObject after locator.serialize; "locator" is
            // passed to JsonIntWriter here.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Reads publicationId, then locator; an absent locator and a non-object locator raise
             * different messages.
             */
            fun parse(node: ObjectNode): LocationTextContent {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                return LocationTextContent(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Single-locator request; the layout is the same as LocationFetchReaderDocuments.
     */
    class LocationCollapseToStart(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToStartRequest") {
        /**
         * Writes the two fields into an object the caller has opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Passes the locator field name to JsonIntWriter; the end-object call below is the
            // matching close.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Same checks as the other single-locator requests: publicationId key present, and
             * locator present and an object.
             */
            fun parse(node: ObjectNode): LocationCollapseToStart {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                return LocationCollapseToStart(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Single-locator request; the layout is the same as LocationCollapseToStart, and only the type
     * string differs.
     */
    class LocationCollapseToEnd(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToEndRequest") {
        /**
         * Only field names and values are written; the enclosing braces are the caller's.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The writeEndObject after locator.serialize relies on this call, which hands
            // "locator" to JsonIntWriter.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Stops at the first problem: a missing publicationId key, a missing locator, or a
             * locator that is not an object.
             */
            fun parse(node: ObjectNode): LocationCollapseToEnd {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                return LocationCollapseToEnd(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Two-locator request with the LocationCreateRange layout; here the order of locator and
     * otherLocator is part of the request, since both are kept as separate fields.
     */
    class LocationIsBefore(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsBeforeRequest") {
        /**
         * locator is always written before otherLocator, and parse reads them back into the same
         * properties by name.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // JsonIntWriter gets the field name "locator" after the publicationId value; keep it
            // paired with the end-object call after locator.serialize.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Field checks run publicationId, locator, otherLocator, and each nested value goes to
             * SimpleLocatorData.parse separately.
             */
            fun parse(node: ObjectNode): LocationIsBefore {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'otherLocator'")
                }
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationIsBefore(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Two-locator request; the layout is the same as LocationIsBefore, and only the type string
     * passed to the base class differs.
     */
    class LocationIsAfter(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsAfterRequest") {
        /**
         * The caller must have an object open; this writes three fields into it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The unmatched writeEndObject below depends on this call, which also names the
            // locator field.
            JsonIntWriter.write(generator, this.publicationId, "locator")
            this.locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            this.otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Each locator must be present and a JSON object, and publicationId must be present as
             * a key.
             */
            fun parse(node: ObjectNode): LocationIsAfter {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'publicationId'")
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'locator'")
                }
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'otherLocator'")
                }
                if (otherLocatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $otherLocatorNode")
                }
                val otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                return LocationIsAfter(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Request describing a text-to-speech timeline: identifiers, the reader documents to cover, an
     * optional annotation layer and two required option objects.
     */
    class CreateTtsSyncMediaTimeline(
        val syncMediaTimelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val ttsSynthesizerId: Int,
        val annotationLayerId: Int?,
        val ttsRendererOptions: SyncMediaTtsContentBlockRendererOptions,
        val contentTransformationOptions: SyncMediaTtsTimelineContentTransformationOptions
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateTtsSyncMediaTimelineRequest") {
        /**
         * Writes seven fields in declaration order; annotationLayerId is always present, either as
         * a number or as JSON null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(this.syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            // The indexes go out as a JSON array in list order; listOf(0, 3) becomes
            // "readerDocumentIndexes":[0,3], and an empty list becomes [].
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (readerDocumentIndexesEntry in this.readerDocumentIndexes) {
                generator.writeNumber(readerDocumentIndexesEntry)
            }
            generator.writeEndArray()
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
            // Testing the val for null lets Kotlin smart-cast it to Int for writeNumber, with no
            // !! needed.
            if (this.annotationLayerId != null) {
                generator.writeFieldName("annotationLayerId")
                generator.writeNumber(this.annotationLayerId)
            } else {
                // Writes the key with a null value instead of leaving it out, which is what parse
                // requires: it rejects a missing annotationLayerId key.
                generator.writeNullField("annotationLayerId")
            }
            // Both option objects are wrapped here because their serialize methods write only the
            // inner fields.
            generator.writeFieldName("ttsRendererOptions")
            generator.writeStartObject()
            this.ttsRendererOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("contentTransformationOptions")
            generator.writeStartObject()
            this.contentTransformationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Every key is required, but annotationLayerId may hold null; the properties are
             * checked in declaration order, so the first missing one is the one reported.
             */
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                val syncMediaTimelineId = node.get("syncMediaTimelineId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineId'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'publicationId'")
                // Only the absence of the key is checked; the value is not required to be an
                // array.
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'readerDocumentIndexes'")
                }
                // Iterates the node's elements and coerces each with asInt, so [2, "5", "x"]
                // becomes [2, 5, 0]. A JSON object here would yield its values, and a scalar or
                // null yields an empty list.
                val readerDocumentIndexes = readerDocumentIndexesNode.map { arrayEntryNode ->
                    arrayEntryNode.asInt()
                }
                val ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsSynthesizerId'")
                // The key must exist even when there is no layer; only an explicit null maps to a
                // null annotationLayerId.
                val annotationLayerIdNode = node.get("annotationLayerId")
                if (annotationLayerIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'annotationLayerId'")
                }
                // A non-null value is coerced by asInt, so a string such as "abc" becomes layer 0
                // rather than an error.
                val annotationLayerId = if (annotationLayerIdNode.isNull) null else annotationLayerIdNode.asInt()
                val ttsRendererOptionsNode = node.get("ttsRendererOptions")
                if (ttsRendererOptionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsRendererOptions'")
                }
                // Unlike annotationLayerId, a null here is not accepted: a null node is not an
                // ObjectNode, so it is rejected.
                if (ttsRendererOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRendererOptions. Actual: $ttsRendererOptionsNode")
                }
                val ttsRendererOptions = SyncMediaTtsContentBlockRendererOptions.parse(ttsRendererOptionsNode)
                val contentTransformationOptionsNode = node.get("contentTransformationOptions")
                if (contentTransformationOptionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'contentTransformationOptions'")
                }
                if (contentTransformationOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsTimelineContentTransformationOptions. Actual: $contentTransformationOptionsNode")
                }
                // Each option parser receives only its own sub-object.
                val contentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions.parse(contentTransformationOptionsNode)
                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineId = syncMediaTimelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    ttsSynthesizerId = ttsSynthesizerId,
                    annotationLayerId = annotationLayerId,
                    ttsRendererOptions = ttsRendererOptions,
                    contentTransformationOptions = contentTransformationOptions,
                )
            }
        }
    }

    /**
     * Request for an EPUB synchronized-media timeline, with the same identifiers and index list as
     * the TTS request plus optional audio renderer options.
     */
    class CreateEpubSyncMediaTimeline(
        val syncMediaTimelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val defaultAudioRendererOptions: SyncMediaAudioRendererOptions?
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubSyncMediaTimelineRequest") {
        /**
         * Writes four fields; defaultAudioRendererOptions always appears, either as an object or
         * as null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(this.syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (readerDocumentIndexesEntry in this.readerDocumentIndexes) {
                generator.writeNumber(readerDocumentIndexesEntry)
            }
            generator.writeEndArray()
            // Smart-cast of the nullable val allows calling serialize on it inside the start and
            // end object markers.
            if (this.defaultAudioRendererOptions != null) {
                generator.writeFieldName("defaultAudioRendererOptions")
                generator.writeStartObject()
                this.defaultAudioRendererOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                // The explicit null keeps the key present, which parse below requires.
                generator.writeNullField("defaultAudioRendererOptions")
            }
        }

        companion object {
            /**
             * All four keys must exist; only defaultAudioRendererOptions may be null, and
             * readerDocumentIndexes is coerced element by element with asInt.
             */
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                val syncMediaTimelineId = node.get("syncMediaTimelineId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineId'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'publicationId'")
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'readerDocumentIndexes'")
                }
                // Same conversion as in the TTS request: each element goes through asInt, and a
                // value with no elements gives an empty list.
                val readerDocumentIndexes = readerDocumentIndexesNode.map { arrayEntryNode ->
                    arrayEntryNode.asInt()
                }
                // A missing key throws, while a key holding null yields null options; the two
                // cases are handled differently on purpose.
                val defaultAudioRendererOptionsNode = node.get("defaultAudioRendererOptions")
                if (defaultAudioRendererOptionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'defaultAudioRendererOptions'")
                }
                // Three outcomes: JSON null gives null, an object is parsed, and anything else,
                // such as a string or an array, throws.
                val defaultAudioRendererOptions = if (defaultAudioRendererOptionsNode.isNull) {
                    null
                } else if (defaultAudioRendererOptionsNode is ObjectNode) {
                    SyncMediaAudioRendererOptions.parse(defaultAudioRendererOptionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaAudioRendererOptions. Actual: $defaultAudioRendererOptionsNode")
                }
                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineId = syncMediaTimelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    defaultAudioRendererOptions = defaultAudioRendererOptions,
                )
            }
        }
    }

    /**
     * Request for an EPUB content-position timeline; options are optional here and default to null
     * in the constructor.
     */
    class CreateEpubContentPositionTimeline(
        val timelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val options: EpubContentPositionTimelineOptions? = null
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubContentPositionTimelineRequest") {
        /**
         * Unlike the sync-media requests, a null options value is left out of the output entirely
         * rather than written as null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(this.timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (readerDocumentIndexesEntry in this.readerDocumentIndexes) {
                generator.writeNumber(readerDocumentIndexesEntry)
            }
            generator.writeEndArray()
            // Only when options is set are the options field and its object written; with null
            // options the output ends after the indexes array.
            if (this.options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            /**
             * timelineId, publicationId and readerDocumentIndexes are required keys, and options
             * may be absent.
             */
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                val timelineId = node.get("timelineId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineId'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'publicationId'")
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'readerDocumentIndexes'")
                }
                val readerDocumentIndexes = readerDocumentIndexesNode.map { arrayEntryNode ->
                    arrayEntryNode.asInt()
                }
                // An absent key gives null options, but an explicit "options": null is a null
                // node, not an ObjectNode, so it falls through to the IOException below.
                val optionsNode = node.get("options")
                val options = if (optionsNode == null) {
                    null
                } else if (optionsNode is ObjectNode) {
                    // The unit property selects the subtype, and the whole options object, unit
                    // included, is passed to that subtype's parse. If unit is missing, get returns
                    // null and the asText call throws a NullPointerException rather than an
                    // IOException.
                    val subTypePropertyValue = optionsNode.get("unit").asText()
                    // Matching is exact and case-sensitive: {"unit":"PAGES"} goes to Pages.parse,
                    // while "pages" reaches the else branch and throws.
                    when (subTypePropertyValue) {
                        "CHARACTERS" -> EpubContentPositionTimelineOptions.Characters.parse(optionsNode)
                        "WORDS" -> EpubContentPositionTimelineOptions.Words.parse(optionsNode)
                        "PAGES" -> EpubContentPositionTimelineOptions.Pages.parse(optionsNode)
                        "DOCUMENTS" -> EpubContentPositionTimelineOptions.Documents.parse(optionsNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubContentPositionTimelineOptions: '$subTypePropertyValue'")
                    }
                } else {
                    // Reached for any present options value that is not an object, including JSON
                    // null.
                    throw IOException("JsonParser: Expected an object when parsing EpubContentPositionTimelineOptions. Actual: $optionsNode")
                }
                return CreateEpubContentPositionTimeline(
                    timelineId = timelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    options = options,
                )
            }
        }
    }

    /**
     * PDF counterpart of CreateEpubContentPositionTimeline: same fields and rules, but only two
     * option subtypes are recognised.
     */
    class CreatePdfContentPositionTimeline(
        val timelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val options: PdfContentPositionTimelineOptions? = null
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreatePdfContentPositionTimelineRequest") {
        /**
         * As in the EPUB version, options is omitted when null and written as a wrapped object
         * otherwise.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(this.timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (readerDocumentIndexesEntry in this.readerDocumentIndexes) {
                generator.writeNumber(readerDocumentIndexesEntry)
            }
            generator.writeEndArray()
            // Null options produce no options key at all; parse below reads that back as null.
            if (this.options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                this.options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            /**
             * Requires timelineId, publicationId and readerDocumentIndexes, and accepts a missing
             * options key.
             */
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                val timelineId = node.get("timelineId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineId'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'publicationId'")
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode == null) {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'readerDocumentIndexes'")
                }
                val readerDocumentIndexes = readerDocumentIndexesNode.map { arrayEntryNode ->
                    arrayEntryNode.asInt()
                }
                // Absence gives null, while an explicit JSON null is rejected by the object check
                // below.
                val optionsNode = node.get("options")
                val options = if (optionsNode == null) {
                    null
                } else if (optionsNode is ObjectNode) {
                    // The subtype comes from unit; a missing unit makes get return null, and
                    // asText then throws a NullPointerException.
                    val subTypePropertyValue = optionsNode.get("unit").asText()
                    // Only "DOCUMENTS" and "PAGES" are accepted, so a unit such as "WORDS", which
                    // the EPUB parser accepts, throws here.
                    when (subTypePropertyValue) {
                        "DOCUMENTS" -> PdfContentPositionTimelineOptions.Documents.parse(optionsNode)
                        "PAGES" -> PdfContentPositionTimelineOptions.Pages.parse(optionsNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing PdfContentPositionTimelineOptions: '$subTypePropertyValue'")
                    }
                } else {
                    // Any options value that is present but not an object ends up here, JSON null
                    // included.
                    throw IOException("JsonParser: Expected an object when parsing PdfContentPositionTimelineOptions. Actual: $optionsNode")
                }
                return CreatePdfContentPositionTimeline(
                    timelineId = timelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    options = options,
                )
            }
        }
    }

    /**
     * Request resolving an href within a publication, with an optional base URL.
     */
    class EpubFetchLocatorFromHref(
        val publicationId: Int,
        val href: String,
        val baseUrl: String?
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationEpubFetchLocatorFromHrefRequest") {
        /**
         * Writes publicationId, href and baseUrl; baseUrl is always present, either as a string or
         * as null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("href")
            generator.writeString(this.href)
            // The null check smart-casts the val so that writeString receives a non-null String.
            if (this.baseUrl != null) {
                generator.writeFieldName("baseUrl")
                generator.writeString(this.baseUrl)
            } else {
                // Keeps the key present with a null value, matching parse, which rejects a missing
                // baseUrl key.
                generator.writeNullField("baseUrl")
            }
        }

        companion object {
            /**
             * publicationId, href and baseUrl must all be present as keys; only baseUrl may be
             * null.
             */
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'publicationId'")
                // A present href is never rejected: asText converts any node to text, so a number
                // 7 becomes "7".
                val href = node.get("href")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'href'")
                // Missing and null are distinguished: a missing key throws, while an explicit null
                // yields a null baseUrl.
                val baseUrlNode = node.get("baseUrl")
                if (baseUrlNode == null) {
                    throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'baseUrl'")
                }
                // Non-null values go through asText, so a non-string value is turned into its text
                // form rather than rejected.
                val baseUrl = if (baseUrlNode.isNull) null else baseUrlNode.asText()
                return EpubFetchLocatorFromHref(
                    publicationId = publicationId,
                    href = href,
                    baseUrl = baseUrl,
                )
            }
        }
    }
}
