/*
 * Maps one navigation collection between a Jackson JSON object and an immutable value. parse reads
 * children, index, title and type from an ObjectNode. It hands each child to
 * ReaderPublicationNavigationItemData.parse and the type to NavigationCollectionType.parse, and
 * serialize writes the same four fields back in that order. Every property must be present, and
 * only title may hold an explicit JSON null. serialize writes fields only, so the caller must
 * already have opened the enclosing object and must close it afterwards.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationCollectionData(
    val children: List<ReaderPublicationNavigationItemData>,
    val index: Int,
    val title: String?,
    val type: NavigationCollectionType
) {

    companion object {
        fun parse(node: ObjectNode): ReaderPublicationNavigationCollectionData {
            // Iterating the node walks its elements, so an array of objects yields one parsed item
            // per element, in order. Any element that is not an object aborts the whole parse with
            // an IOException.
            val children: List<ReaderPublicationNavigationItemData> = node.get("children")?.let {
                it.map { child ->
                    if (child is ObjectNode) {
                        ReaderPublicationNavigationItemData.parse(child)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $child")
                    }
                }
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'children'")
            }

            // asInt converts instead of rejecting: a present but null or non-numeric value becomes
            // 0, and a text value such as "7" becomes 7.
            val index: Int = node.get("index")?.asInt() ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'index'")
            }

            // A present JSON null is a valid value; only a missing property is an error.
            val titleNode = node.get("title") ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'title'")
            }
            val title: String? = if (titleNode.isNull) {
                null
            } else {
                titleNode.asText()
            }

            val type: NavigationCollectionType = node.get("type")?.let {
                NavigationCollectionType.parse(it)
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'type'")
            }


            return ReaderPublicationNavigationCollectionData(children, index, title, type)
        }
    }

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        // Each child gets its own start and end object here because the item's serialize emits
        // only its fields.
        this.children.forEach {
            generator.writeStartObject()
                it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("index")
        generator.writeNumber(this.index)

        // Writing an explicit null field instead of leaving the field out keeps the output
        // acceptable to parse, which rejects a missing title.
        this.title?.let {
            generator.writeFieldName("title")
            generator.writeString(it)
        } ?: run {
            generator.writeNullField("title")
        }

        generator.writeFieldName("type")
        this.type.serialize(generator)

    }
}
