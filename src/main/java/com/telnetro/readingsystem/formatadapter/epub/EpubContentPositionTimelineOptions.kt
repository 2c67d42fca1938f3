/*
 * Describes how a content position timeline is set up for an EPUB, as a sealed hierarchy of four
 * subclasses: Documents, Pages, Words and Characters. Each subclass is tied to one
 * ContentPositionTimelineUnit and passes it to the base, so callers never pass a unit themselves.
 * The base serialize writes the shared fields and the unit, and the Words and Characters overrides
 * then add a nested mappingOptions object. Each companion parse reads the shared fields from an
 * ObjectNode but never reads unit, so the caller must already know which subclass to build.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A sealed class cannot be created directly, so only the nested subclasses reach this constructor.
 * unit has no default, which means each subclass must supply it.
 */
public sealed class EpubContentPositionTimelineOptions(

    /**
     * If `true` the book will be downloaded using low network priority. Defaults to `false`.
     */
    val fetchWithLowPriority: Boolean = false,

    /**
     * Content position timeline data in a serialized format.
     */
    val serializedData: String? = null,

    val unit: ContentPositionTimelineUnit,
) {
    public class Documents(
        /**
         * If `true` the book will be downloaded using low network priority. Defaults to `false`.
         */
        fetchWithLowPriority: Boolean = false,

        /**
         * Content position timeline data in a serialized format.
         */
        serializedData: String? = null,
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority,
        serializedData,
        ContentPositionTimelineUnit.DOCUMENTS
    ) {
        /**
         * Adds nothing to the base fields, so a Documents value serializes as
         * fetchWithLowPriority, an optional serializedData and the unit.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {

            /**
             * A missing fetchWithLowPriority key gives false. A missing serializedData key leaves
             * it null, and serialize then leaves that field out.
             */
            fun parse(node: ObjectNode): Documents {
                return Documents(
                    fetchWithLowPriority = node.get("fetchWithLowPriority")?.asBoolean() ?: false,
                    serializedData = node.get("serializedData")?.asText(),
                )
            }
        }
    }

    public class Pages(
        /**
         * If `true` the book will be downloaded using low network priority. Defaults to `false`.
         */
        fetchWithLowPriority: Boolean = false,

        /**
         * Content position timeline data in a serialized format.
         */
        serializedData: String? = null,
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority,
        serializedData,
        ContentPositionTimelineUnit.PAGES
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {

            fun parse(node: ObjectNode): Pages {
                return Pages(
                    fetchWithLowPriority = node.get("fetchWithLowPriority")?.asBoolean() ?: false,
                    serializedData = node.get("serializedData")?.asText(),
                )
            }
        }
    }

    public class Words(
        /**
         * If `true` the book will be downloaded using low network priority. Defaults to `false`.
         */
        fetchWithLowPriority: Boolean = false,

        /**
         * Content position timeline data in a serialized format.
         */
        serializedData: String? = null,
        val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = EpubWordsContentPositionTimelineMappingOptions(),
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority,
        serializedData,
        ContentPositionTimelineUnit.WORDS
    ) {

        /**
         * The shared fields come first, then mappingOptions as a nested object that is opened and
         * closed here.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("mappingOptions")
            generator.writeStartObject();
            this.mappingOptions.serialize(generator);
            generator.writeEndObject();
        }

        companion object {

            fun parse(node: ObjectNode): Words {
                return Words(
                    fetchWithLowPriority = node.get("fetchWithLowPriority")?.asBoolean() ?: false,
                    serializedData = node.get("serializedData")?.asText(),
                    mappingOptions = node.get("mappingOptions")
                        ?.let { v ->
                            if (v is ObjectNode) {
                                // Defaults are used only when the mappingOptions key is absent. A
                                // present value that is not an object, including JSON null, throws
                                // an IOException instead of being ignored.
                                EpubWordsContentPositionTimelineMappingOptions.parse(v)
                            } else {
                                throw IOException("JsonParser: Expected an object when parsing EpubWordsContentPositionTimelineMappingOptions. Actual: $v")
                            }
                        } ?: EpubWordsContentPositionTimelineMappingOptions()
                )
            }
        }
    }

    public class Characters(
        /**
         * If `true` the book will be downloaded using low network priority. Defaults to `false`.
         */
        fetchWithLowPriority: Boolean = false,

        /**
         * Content position timeline data in a serialized format.
         */
        serializedData: String? = null,
        val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = EpubCharactersContentPositionTimelineMappingOptions(),
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority,
        serializedData,
        ContentPositionTimelineUnit.CHARACTERS
    ) {

        /**
         * The start and end calls are needed here because the Characters mapping options serialize
         * writes only bare fields and opens no object of its own.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("mappingOptions")
            generator.writeStartObject();
            this.mappingOptions.serialize(generator);
            generator.writeEndObject();
        }

        companion object {

            /**
             * Follows the same rules as Words.parse. An absent mappingOptions gives the defaults,
             * and any non-object value, JSON null included, throws an IOException whose message
             * contains the offending node.
             */
            fun parse(node: ObjectNode): Characters {
                return Characters(
                    fetchWithLowPriority = node.get("fetchWithLowPriority")?.asBoolean() ?: false,
                    serializedData = node.get("serializedData")?.asText(),
                    mappingOptions = node.get("mappingOptions")
                        ?.let { v ->
                            if (v is ObjectNode) {
                                EpubCharactersContentPositionTimelineMappingOptions.parse(v)
                            } else {
                                throw IOException("JsonParser: Expected an object when parsing EpubCharactersContentPositionTimelineMappingOptions. Actual: $v")
                            }
                        } ?: EpubCharactersContentPositionTimelineMappingOptions()
                )
            }
        }
    }

    /**
     * Writes fields only, so the caller must open the JSON object before this call and close it
     * after. Subclasses call this first and then add their own fields. serializedData is left out
     * when null instead of being written as JSON null, and the unit goes last through the enum's
     * own serialize.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fetchWithLowPriority")
        generator.writeBoolean(this.fetchWithLowPriority)
        this.serializedData?.let { v ->
            generator.writeFieldName("serializedData")
            generator.writeString(v)
        }
        generator.writeFieldName("unit")
        this.unit.serialize(generator)
    }

}
