/*
 * Converts one navigation entry, which may contain nested entries, between a Jackson ObjectNode
 * and an immutable value. parse reads the six properties, recursing into children so the whole
 * subtree is built depth-first, and hands the locator to SimpleLocatorData.parse. serialize
 * mirrors parse field for field and recurses the same way. All six properties are required;
 * locator and parentId accept an explicit JSON null, while the others are converted by Jackson's
 * as-methods. Like the collection, serialize emits fields only and expects its caller to wrap them
 * in an object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationItemData(
    val children: List<ReaderPublicationNavigationItemData>,
    val id: Int,
    val isTargetingReaderDocumentInSpine: Boolean,
    val locator: SimpleLocatorData?,
    val parentId: Int?,
    val textContent: String,
) {

    companion object {
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemData {
            // Each nested entry is parsed by this same method, so nesting depth in the input sets
            // the recursion depth.
            val children: List<ReaderPublicationNavigationItemData> = node.get("children")?.let {
                it.map { child ->
                    if (child is ObjectNode) {
                        ReaderPublicationNavigationItemData.parse(child)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $child")
                    }
                }
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'children'")
            }

            val id: Int = node.get("id")?.asInt() ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'id'")
            }

            // asBoolean converts rather than checks, so a present JSON null reads as false instead
            // of throwing.
            val isTargetingReaderDocumentInSpine: Boolean = node.get("isTargetingReaderDocumentInSpine")?.let {
                it.asBoolean()
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'isTargetingReaderDocumentInSpine'")
            }

            // A present JSON null is a valid value; only a missing property is an error.
            val locatorNode = node.get("locator") ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'locator'")
            }
            val locator: SimpleLocatorData? = if (locatorNode.isNull) {
                null
            } else {
                // A locator that is neither null nor an object, such as a string, is rejected
                // instead of converted.
                if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
            }

            // This follows the same missing-versus-null rule as locator. A non-null value is
            // converted with asInt, so the text "4" gives 4.
            val parentIdNode = node.get("parentId") ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'parentId'")
            }
            val parentId: Int? = if (parentIdNode.isNull) {
                null
            } else {
                parentIdNode.asInt()
            }

            // A present JSON null passes this check, and asText on it returns the text "null"
            // rather than throwing.
            val textContent: String = node.get("textContent")?.let {
                it.asText()
            } ?: run {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'textContent'")
            }


            return ReaderPublicationNavigationItemData(children, id, isTargetingReaderDocumentInSpine, locator, parentId, textContent)
        }
    }

    fun serialize(generator: JsonGenerator) {
        // Field order follows the constructor, so the output lists children before the scalar
        // fields.
        generator.writeFieldName("children")
        generator.writeStartArray()
        this.children.forEach {
            generator.writeStartObject()
                it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("id")
        generator.writeNumber(this.id)

        generator.writeFieldName("isTargetingReaderDocumentInSpine")
        generator.writeBoolean(this.isTargetingReaderDocumentInSpine)

        // Writing an explicit null field instead of leaving the field out keeps the output
        // acceptable to parse, which rejects a missing locator or parentId.
        this.locator?.let {
            generator.writeFieldName("locator")
            generator.writeStartObject()
                it.serialize(generator)
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("locator")
        }

        this.parentId?.let {
            generator.writeFieldName("parentId")
            generator.writeNumber(it)
        } ?: run {
            generator.writeNullField("parentId")
        }

        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)

    }
}
