/*
 * Serializes and parses the outgoing search requests that drive a search result iterator over the
 * native bridge, with one subclass per request kind, each passing its fixed type string to
 * NativeBridgeMessage. As with the notifications, serialize writes the parent fields and then its
 * own, leaving the enclosing JSON object to the caller. Each companion parse reads the same keys
 * back and throws IOException when one is missing. Every request carries searchResultIteratorId,
 * and only IteratorTake adds a second field.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal sealed class SearchOutgoingRequest(
    type: String,
) : NativeBridgeMessage(type = type) {

    public class IteratorNext(
        public val searchResultIteratorId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingRequest("ISearchIteratorNextRequest") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
            generator.writeNumber(searchResultIteratorId)
        }

        public companion object {
            private val FIELD_NAME_SEARCH_RESULT_ITERATOR_ID = "searchResultIteratorId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): IteratorNext {
                // Only a missing key fails here. asInt turns unconvertible values into 0 instead
                // of throwing.
                val searchResultIteratorIdProperty = node.get(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: '$FIELD_NAME_SEARCH_RESULT_ITERATOR_ID'")
                val searchResultIteratorId = searchResultIteratorIdProperty.asInt()

                return IteratorNext(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

    /**
     * Like IteratorNext, this sends only the iterator id; the two requests differ only in their
     * type string.
     */
    public class IteratorTakeRemaining(
        public val searchResultIteratorId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingRequest("ISearchIteratorTakeRemainingRequest") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
            generator.writeNumber(searchResultIteratorId)
        }

        public companion object {
            private val FIELD_NAME_SEARCH_RESULT_ITERATOR_ID = "searchResultIteratorId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): IteratorTakeRemaining {
                val searchResultIteratorIdProperty = node.get(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: '$FIELD_NAME_SEARCH_RESULT_ITERATOR_ID'")
                val searchResultIteratorId = searchResultIteratorIdProperty.asInt()

                return IteratorTakeRemaining(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

    /**
     * Adds amount next to the iterator id. Neither serialize nor parse checks its range, so zero
     * or negative values pass through unchanged.
     */
    public class IteratorTake(
        public val searchResultIteratorId: Int,
        public val amount: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingRequest("ISearchIteratorTakeRequest") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
            generator.writeNumber(searchResultIteratorId)
            generator.writeFieldName(FIELD_NAME_AMOUNT)
            generator.writeNumber(amount)
        }

        public companion object {
            private val FIELD_NAME_SEARCH_RESULT_ITERATOR_ID = "searchResultIteratorId"
            private val FIELD_NAME_AMOUNT = "amount"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): IteratorTake {
                val searchResultIteratorIdProperty = node.get(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: '$FIELD_NAME_SEARCH_RESULT_ITERATOR_ID'")
                val searchResultIteratorId = searchResultIteratorIdProperty.asInt()

                // Both keys are required and are read in the order serialize writes them. For
                // example, searchResultIteratorId 7 and amount 20 round-trip to IteratorTake with
                // those same values.
                val amountProperty = node.get(FIELD_NAME_AMOUNT)
                    ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: '$FIELD_NAME_AMOUNT'")
                val amount = amountProperty.asInt()

                return IteratorTake(
                    searchResultIteratorId = searchResultIteratorId,
                    amount = amount,
                )
            }
        }
    }

    /**
     * Only delegates to the parent, so subclasses that call super.serialize get exactly the
     * NativeBridgeMessage output before their own fields.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
