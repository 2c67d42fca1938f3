/*
 * Moves publication metadata between an object and a Jackson tree: a list of metadata items, three
 * lists of integers and a type. serialize writes these as named fields, items as objects and
 * integers as numbers. parse rebuilds them from the same keys, throwing IOException when a key is
 * absent or an item is not an object.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class PublicationMetadataData(
        val all: List<PublicationMetadataItem>,
        val identifierIndexes: List<Int>,
        val languageIndexes: List<Int>,
        val titleIndexes: List<Int>,
        val type: PublicationMetadataType,
) {
    /**
     * Like PublicationData.serialize, this writes only fields, so it must run inside an object the
     * caller has opened.
     */
    @Throws(IOException::class)
    open fun serialize(gen: JsonGenerator) {
        gen.writeFieldName("all")
        gen.writeStartArray()
        all.forEach {
            gen.writeStartObject()
            it.serialize(gen)
            gen.writeEndObject()
        }
        gen.writeEndArray()
        gen.writeFieldName("identifierIndexes")
        gen.writeStartArray()
        // Integers are written in list order, duplicates included; an empty list gives [].
        identifierIndexes.forEach {
            gen.writeNumber(it)
        }
        gen.writeEndArray()
        gen.writeFieldName("languageIndexes")
        gen.writeStartArray()
        languageIndexes.forEach {
            gen.writeNumber(it)
        }
        gen.writeEndArray()
        gen.writeFieldName("titleIndexes")
        gen.writeStartArray()
        titleIndexes.forEach {
            gen.writeNumber(it)
        }
        gen.writeEndArray()
        gen.writeFieldName("type")
        type.serialize(gen)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(jsonObject: ObjectNode): PublicationMetadataData {
            // Each element of all must be an object; the first one that is not stops parsing with
            // IOException.
            val all: List<PublicationMetadataItem> = (jsonObject.get("all")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'all'"))
                    .map {
                        when (it) {
                            is ObjectNode -> PublicationMetadataItem.parse(it)
                            else -> throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $it")
                        }
                    }
            // asInt also converts numeric text, so "3" gives 3; nothing here checks these values
            // against the size of all.
            val identifierIndexes: List<Int> = (jsonObject.get("identifierIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'identifierIndexes'"))
                    .map { it.asInt() }

            val languageIndexes: List<Int> = (jsonObject.get("languageIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'languageIndexes'"))
                    .map { it.asInt() }

            val titleIndexes: List<Int> = (jsonObject.get("titleIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'titleIndexes'"))
                    .map { it.asInt() }

            // type is read last but, like every key, independently of its position in the input.
            val type: PublicationMetadataType = (jsonObject.get("type")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'type'"))
                    .let { PublicationMetadataType.parse(it) }
            return PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, type)
        }
    }
}
