/*
 * Serializes and parses the search notifications sent out over the native bridge, with one
 * subclass per notification kind, each passing its own fixed type string to NativeBridgeMessage.
 * Every serialize first calls the parent serialize and then writes only its own fields, so the
 * caller must open and close the enclosing JSON object. Nested values follow the same rule, and
 * this code wraps them in start and end markers. Each companion parse reads the same keys back
 * from an ObjectNode and throws IOException when a required key is absent, so both directions
 * match as long as they share the companion's key constants.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealed, so the set of outgoing search notifications is closed, and each subclass only adds
 * fields after the parent output.
 */
internal sealed class SearchOutgoingNotification(
    type: String,
) : NativeBridgeMessage(type = type) {

    public class AgentSetQuery(
        public val agentId: Int,
        public val queryId: Int?,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchAgentSetQueryNotification") {

        /**
         * Parent fields come first, then agentId and queryId. A null queryId is written as an
         * explicit JSON null rather than left out, so the key is always present: agentId 3 with no
         * query gives agentId 3 and queryId null.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_AGENT_ID)
            generator.writeNumber(agentId)
            if (queryId != null) {
                generator.writeFieldName(FIELD_NAME_QUERY_ID)
                generator.writeNumber(queryId)
            } else {
                generator.writeNullField(FIELD_NAME_QUERY_ID)
            }
        }

        public companion object {
            /**
             * These key names are shared by serialize and parse in this companion, so renaming one
             * changes both the output and what parse accepts.
             */
            private val FIELD_NAME_AGENT_ID = "agentId"
            private val FIELD_NAME_QUERY_ID = "queryId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AgentSetQuery {
                // Jackson's asInt converts leniently: numeric text is parsed, and a value it
                // cannot convert gives 0 instead of an error, so only a missing key fails here.
                val agentIdProperty = node.get(FIELD_NAME_AGENT_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing AgentSetQuery: '$FIELD_NAME_AGENT_ID'")
                val agentId = agentIdProperty.asInt()

                // queryId must be present even though it is nullable. A missing key throws, while
                // an explicit JSON null becomes a Kotlin null, which matches what serialize
                // writes.
                val queryIdProperty = node.get(FIELD_NAME_QUERY_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing AgentSetQuery: '$FIELD_NAME_QUERY_ID'")
                val queryId = if (queryIdProperty.isNull) {
                    null
                } else {
                    queryIdProperty.asInt()
                }

                return AgentSetQuery(
                    agentId = agentId,
                    queryId = queryId,
                )
            }
        }
    }

    public class CreateAgent(
        public val agentId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchCreateAgentNotification") {

        /**
         * Writes only agentId after the parent fields, and parse below requires that same key.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_AGENT_ID)
            generator.writeNumber(agentId)
        }

        public companion object {
            private val FIELD_NAME_AGENT_ID = "agentId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateAgent {
                val agentIdProperty = node.get(FIELD_NAME_AGENT_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing CreateAgent: '$FIELD_NAME_AGENT_ID'")
                val agentId = agentIdProperty.asInt()

                return CreateAgent(
                    agentId = agentId,
                )
            }
        }
    }

    public class CreateTextQuery(
        public val queryId: Int,
        public val queryString: String,
        public val options: TextSearchQueryOptions,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchCreateTextQueryNotification") {

        /**
         * options is nested as its own JSON object: this method opens and closes it and lets
         * options.serialize fill it, the same split the outer message uses between caller and
         * serialize.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_QUERY_ID)
            generator.writeNumber(queryId)
            generator.writeFieldName(FIELD_NAME_QUERY_STRING)
            generator.writeString(queryString)
            generator.writeFieldName(FIELD_NAME_OPTIONS)
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            private val FIELD_NAME_QUERY_ID = "queryId"
            private val FIELD_NAME_QUERY_STRING = "queryString"
            private val FIELD_NAME_OPTIONS = "options"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): CreateTextQuery {
                val queryIdProperty = node.get(FIELD_NAME_QUERY_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: '$FIELD_NAME_QUERY_ID'")
                val queryId = queryIdProperty.asInt()

                val queryStringProperty = node.get(FIELD_NAME_QUERY_STRING)
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: '$FIELD_NAME_QUERY_STRING'")
                // asText does not fail on a non-string node, so a number here is accepted and
                // turned into its text form instead of being rejected.
                val queryString = queryStringProperty.asText()

                val optionsProperty = node.get(FIELD_NAME_OPTIONS)
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: '$FIELD_NAME_OPTIONS'")
                // Unlike the scalar fields, options has its type checked. Anything other than a
                // JSON object, including an explicit null, throws before
                // TextSearchQueryOptions.parse is reached.
                if (optionsProperty !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TextSearchQueryOptions. Actual: $optionsProperty")
                }
                val options = TextSearchQueryOptions.parse(optionsProperty)

                return CreateTextQuery(
                    queryId = queryId,
                    queryString = queryString,
                    options = options,
                )
            }
        }
    }

    public class DestroyAgent(
        public val agentId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchDestroyAgentNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_AGENT_ID)
            generator.writeNumber(agentId)
        }

        public companion object {
            private val FIELD_NAME_AGENT_ID = "agentId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): DestroyAgent {
                val agentIdProperty = node.get(FIELD_NAME_AGENT_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing DestroyAgent: '$FIELD_NAME_AGENT_ID'")
                val agentId = agentIdProperty.asInt()

                return DestroyAgent(
                    agentId = agentId,
                )
            }
        }
    }

    public class DestroyIterator(
        public val searchResultIteratorId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchDestroyIteratorNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Writes the iterator id under searchResultIteratorId, the same key the iterator
            // requests in SearchOutgoingRequest use.
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
            generator.writeNumber(searchResultIteratorId)
        }

        public companion object {
            private val FIELD_NAME_SEARCH_RESULT_ITERATOR_ID = "searchResultIteratorId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): DestroyIterator {
                val searchResultIteratorIdProperty = node.get(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing DestroyIterator: '$FIELD_NAME_SEARCH_RESULT_ITERATOR_ID'")
                val searchResultIteratorId = searchResultIteratorIdProperty.asInt()

                return DestroyIterator(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

    public class DestroyQuery(
        public val queryId: Int,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchDestroyTextQueryNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_QUERY_ID)
            generator.writeNumber(queryId)
        }

        public companion object {
            private val FIELD_NAME_QUERY_ID = "queryId"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): DestroyQuery {
                val queryIdProperty = node.get(FIELD_NAME_QUERY_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing DestroyQuery: '$FIELD_NAME_QUERY_ID'")
                val queryId = queryIdProperty.asInt()

                return DestroyQuery(
                    queryId = queryId,
                )
            }
        }
    }

    public class ExecuteQuery(
        public val queryId: Int,
        public val searchResultIteratorId: Int,
        public val readerPublicationDocumentIndexes: List<ReaderPublicationDocumentIndexes>,
    ) : com.telnetro.nativebridge.message.search.SearchOutgoingNotification("ISearchExecuteQueryNotification") {

        /**
         * Writes the two ids, then an array with one object per ReaderPublicationDocumentIndexes
         * in list order. Each object is opened and closed here around value.serialize, and an
         * empty list gives an empty array.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName(FIELD_NAME_QUERY_ID)
            generator.writeNumber(queryId)
            generator.writeFieldName(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
            generator.writeNumber(searchResultIteratorId)
            generator.writeFieldName(FIELD_NAME_READER_PUBLICATION_DOCUMENT_INDEXES)
            generator.writeStartArray()
            readerPublicationDocumentIndexes.forEach { value ->
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        public companion object {
            private val FIELD_NAME_QUERY_ID = "queryId"
            private val FIELD_NAME_SEARCH_RESULT_ITERATOR_ID = "searchResultIteratorId"
            private val FIELD_NAME_READER_PUBLICATION_DOCUMENT_INDEXES = "readerPublicationDocumentIndexes"

            @Throws(IOException::class)
            public fun parse(node: ObjectNode): ExecuteQuery {
                val queryIdProperty = node.get(FIELD_NAME_QUERY_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: '$FIELD_NAME_QUERY_ID'")
                val queryId = queryIdProperty.asInt()

                val searchResultIteratorIdProperty = node.get(FIELD_NAME_SEARCH_RESULT_ITERATOR_ID)
                    ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: '$FIELD_NAME_SEARCH_RESULT_ITERATOR_ID'")
                val searchResultIteratorId = searchResultIteratorIdProperty.asInt()

                val readerPublicationDocumentIndexesProperty = node.get(FIELD_NAME_READER_PUBLICATION_DOCUMENT_INDEXES)
                    ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: '$FIELD_NAME_READER_PUBLICATION_DOCUMENT_INDEXES'")
                // Iterating the JsonNode walks array elements in order, so list order is kept. A
                // scalar node iterates nothing and yields an empty list, and the first element
                // that is not an object stops the whole parse with IOException, so no partial list
                // is returned.
                val readerPublicationDocumentIndexes = mutableListOf<ReaderPublicationDocumentIndexes>().apply {
                    readerPublicationDocumentIndexesProperty.forEach { element ->
                        if (element !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $element")
                        }
                        add(ReaderPublicationDocumentIndexes.parse(element))
                    }
                }

                return ExecuteQuery(
                    queryId = queryId,
                    searchResultIteratorId = searchResultIteratorId,
                    readerPublicationDocumentIndexes = readerPublicationDocumentIndexes,
                )
            }
        }
    }

    /**
     * Only delegates to NativeBridgeMessage. Subclasses reach the parent output through this call
     * before writing their own fields.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
