/*
 * Models the responses to search iterator calls: one returns a single next item or null, and two
 * return lists of items. Each variant writes its fields into a JSON object the caller opened,
 * after the base message's output. Its companion parse rebuilds it from an ObjectNode and hands
 * each item to SearchResultItem. The two list variants share the same array encoding and parsing
 * and differ only in the type string passed to the base message.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class SearchIncomingResponse(
    type: String
) : NativeBridgeMessage(type = type) {
    /**
     * item is nullable, and a null item is written as an explicit JSON null rather than left out.
     */
    class IteratorNext(
        val item: SearchResultItem?
    ) : SearchIncomingResponse(
        type = "ISearchIteratorNextResponse"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            if (this.item != null) {
                generator.writeFieldName("item")
                generator.writeStartObject()
                this.item.serialize(generator = generator)
                generator.writeEndObject()
            } else {
                // The key is always written, so parse, which requires the key, still accepts a
                // null item.
                generator.writeNullField("item")
            }
        }

        companion object {
            fun parse(node: ObjectNode): IteratorNext {
                // Three cases: an absent key throws, JSON null gives a null item, and any other
                // non-object value, such as a number, throws.
                val itemNode = node.get("item")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing IteratorNext: 'item'"
                    )
                val item = if (itemNode.isNull) null else {
                    if (itemNode !is ObjectNode) throw IOException(
                        "JsonParser: Expected an object when parsing SearchResultItem. Actual: $itemNode"
                    )
                    SearchResultItem.parse(node = itemNode)
                }


                return IteratorNext(
                    item = item
                )
            }
        }
    }

    /**
     * Holds all items the iterator had left. Its serialization and parsing match IteratorTake.
     */
    class IteratorTakeRemaining(
        val items: List<SearchResultItem>
    ) : SearchIncomingResponse(
        type = "ISearchIteratorTakeRemainingResponse"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            // Each element is bracketed as its own object; an empty list writes "items":[].
            generator.writeFieldName("items")
            generator.writeStartArray()
            for (value in this.items) {
                generator.writeStartObject()
                value.serialize(generator = generator)
                generator.writeEndObject()
            }

            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val itemsNode = node.get("items")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing IteratorTakeRemaining: 'items'"
                    )
                // Elements are parsed in array order, and the first non-object element aborts the
                // whole parse with IOException. An empty array gives an empty list.
                val items = itemsNode.map {
                    if (it !is ObjectNode) throw IOException(
                        "JsonParser: Expected an object when parsing SearchResultItem. Actual: $it"
                    )
                    SearchResultItem.parse(node = it)
                }


                return IteratorTakeRemaining(
                    items = items
                )
            }
        }
    }

    /**
     * Holds a batch of items from the iterator; only its type string tells it apart from
     * IteratorTakeRemaining.
     */
    class IteratorTake(
        val items: List<SearchResultItem>
    ) : SearchIncomingResponse(
        type = "ISearchIteratorTakeResponse"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            generator.writeFieldName("items")
            generator.writeStartArray()
            for (value in this.items) {
                generator.writeStartObject()
                value.serialize(generator = generator)
                generator.writeEndObject()
            }

            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): IteratorTake {
                val itemsNode = node.get("items")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing IteratorTake: 'items'"
                    )
                // Same element rule as IteratorTakeRemaining: order is kept, and the first
                // non-object element throws.
                val items = itemsNode.map {
                    if (it !is ObjectNode) throw IOException(
                        "JsonParser: Expected an object when parsing SearchResultItem. Actual: $it"
                    )
                    SearchResultItem.parse(node = it)
                }


                return IteratorTake(
                    items = items
                )
            }
        }
    }

    /**
     * Adds nothing to the base; each variant calls it through super before writing its own fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }
}
