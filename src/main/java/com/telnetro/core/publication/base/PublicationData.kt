/*
 * Converts a publication's settings and spine between Jackson JSON trees and an object. serialize
 * writes each property as a named field, handing the enum fields to their own serialize methods
 * and wrapping each spine entry in its own object. parse reads the same eight keys back, throws
 * IOException on any missing key and then calls the constructor.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Representation of the publication's data.
 */
open class PublicationData(
        /**
         * The default layout method of the publication.
         *
         * See [ContentDocumentLayout] for possible options.
         */
        val defaultLayout: ContentDocumentLayout,

        /**
         * The hash signature of the publication.
         */
        val hashSignature: String,

        /**
         * The page progression direction of the publication.
         *
         * See [PageProgressionDirection] for possible options.
         */
        val pageProgressionDirection: PageProgressionDirection,

        /**
         * The preferred flow mode of the publication.
         *
         * See [ContentDocumentFlowMode] for possible options.
         */
        val preferredFlowMode: ContentDocumentFlowMode,

        /**
         * The preferred orientation of the publication.
         *
         * See [PublicationOrientation] for possible options.
         */
        val preferredOrientation: PublicationOrientation,

        /**
         * The preferred synthetic spread behavior of the publication.
         *
         * See [SyntheticSpreadBehavior] for possible options.
         */
        val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,

        /**
         * The spine of the publication.
         *
         * See [ContentDocumentData] for more information.
         */
        val spine: List<ContentDocumentData>,

        /**
         * The type of the publication. See [PublicationType] for possible options.
         */
        val type: PublicationType,
) {
    /**
     * Writes fields only, without opening or closing an object, so the caller must have started a
     * JSON object first, since Jackson rejects field names outside an object. Fields are written
     * in constructor order.
     */
    @Throws(IOException::class)
    open fun serialize(gen: JsonGenerator) {
        gen.writeFieldName("defaultLayout")
        defaultLayout.serialize(gen)
        gen.writeFieldName("hashSignature")
        gen.writeString(hashSignature)
        gen.writeFieldName("pageProgressionDirection")
        pageProgressionDirection.serialize(gen)
        gen.writeFieldName("preferredFlowMode")
        preferredFlowMode.serialize(gen)
        gen.writeFieldName("preferredOrientation")
        preferredOrientation.serialize(gen)
        gen.writeFieldName("preferredSyntheticSpreadBehavior")
        preferredSyntheticSpreadBehavior.serialize(gen)
        gen.writeFieldName("spine")
        // This loop opens and closes an object around each entry's serialize call, so every spine
        // entry becomes its own object in the array; an empty spine writes [].
        gen.writeStartArray()
        spine.forEach {
            gen.writeStartObject()
            it.serialize(gen)
            gen.writeEndObject()
        }
        gen.writeEndArray()
        gen.writeFieldName("type")
        type.serialize(gen)
    }

    companion object {
        /**
         * Reads by key, so the order of keys in the input does not matter and extra keys are
         * ignored. Only absent keys reach the elvis throw; an explicit JSON null is a NullNode and
         * is passed on to the field's parser.
         */
        @Throws(IOException::class)
        fun parse(jsonObject: ObjectNode): PublicationData {
            // ContentDocumentLayout.parse throws IOException for any text other than its two
            // names.
            val defaultLayout: ContentDocumentLayout = (jsonObject.get("defaultLayout")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'defaultLayout'"))
                    .let { ContentDocumentLayout.parse(it) }
            // asText gives the node's text form, so a number such as 42 becomes "42" rather than
            // failing.
            val hashSignature: String = (jsonObject.get("hashSignature")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'hashSignature'"))
                    .asText()
            val pageProgressionDirection: PageProgressionDirection = (jsonObject.get("pageProgressionDirection")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'pageProgressionDirection'"))
                    .let { PageProgressionDirection.parse(it) }
            val preferredFlowMode: ContentDocumentFlowMode = (jsonObject.get("preferredFlowMode")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredFlowMode'"))
                    .let { ContentDocumentFlowMode.parse(it) }
            val preferredOrientation: PublicationOrientation = (jsonObject.get("preferredOrientation")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredOrientation'"))
                    .let { PublicationOrientation.parse(it) }
            val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior = (jsonObject.get("preferredSyntheticSpreadBehavior")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredSyntheticSpreadBehavior'"))
                    .let { SyntheticSpreadBehavior.parse(it) }
            // map walks the node's children; for an array that is one entry per element in order,
            // and any element that is not an object aborts the whole parse.
            val spine: List<ContentDocumentData> = (jsonObject.get("spine")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'spine'"))
                    .map {
                        when (it) {
                            is ObjectNode -> ContentDocumentData.parse(it)
                            else -> throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: $it")
                        }
                    }
            val type: PublicationType = (jsonObject.get("type")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'type'"))
                    .let { PublicationType.parse(it) }
            // Every property is required, so the object is built only after all eight reads
            // succeed.
            return PublicationData(defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine, type)
        }
    }
}
