/*
 * Models two search notifications, each addressing an agent, a publication and a reader document
 * index by integer. One carries only those three ids, and the other also carries a list of search
 * result items. Each variant passes its own type string to the base message and writes its fields
 * into a JSON object the caller has opened. Its companion parse rebuilds it from an ObjectNode and
 * throws IOException for a missing property or an item that is not an object.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class SearchIncomingNotification(
    type: String
) : NativeBridgeMessage(type = type) {
    /**
     * Carries only the three ids; serialize and parse handle exactly agentId, publicationId and
     * readerDocumentIndex.
     */
    class AgentRemoveAnnotations(
        val agentId: Int, val publicationId: Int, val readerDocumentIndex: Int
    ) : SearchIncomingNotification(
        type = "ISearchAgentRemoveAnnotationsNotification"
    ) {
        /**
         * Base output comes first. parse looks keys up by name, so it does not depend on this
         * field order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            generator.writeFieldName("agentId")
            generator.writeNumber(this.agentId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(this.readerDocumentIndex)
        }

        companion object {
            fun parse(node: ObjectNode): AgentRemoveAnnotations {
                // Each id is required, and an absent key throws IOException naming it. Keys are
                // checked in the order agentId, publicationId, readerDocumentIndex, so only the
                // first missing one is reported.
                val agentIdNode = node.get("agentId")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentRemoveAnnotations: 'agentId'"
                    )
                // asInt converts numeric text such as "7" to 7. For a value it cannot convert,
                // including JSON null, it falls back to 0.
                val agentId = agentIdNode.asInt()

                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentRemoveAnnotations: 'publicationId'"
                    )
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexNode = node.get("readerDocumentIndex")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentRemoveAnnotations: 'readerDocumentIndex'"
                    )
                val readerDocumentIndex = readerDocumentIndexNode.asInt()


                return AgentRemoveAnnotations(
                    agentId = agentId,
                    publicationId = publicationId,
                    readerDocumentIndex = readerDocumentIndex
                )
            }
        }
    }

    /**
     * Same three ids as AgentRemoveAnnotations, plus the items that take the place of the agent's
     * annotations.
     */
    class AgentReplaceAnnotations(
        val agentId: Int, val publicationId: Int, val readerDocumentIndex: Int, val items: List<SearchResultItem>
    ) : SearchIncomingNotification(
        type = "ISearchAgentReplaceAnnotationsNotification"
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)

            generator.writeFieldName("agentId")
            generator.writeNumber(this.agentId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(this.readerDocumentIndex)
            // Each item gets its own object bracket, so SearchResultItem.serialize writes only
            // fields. An empty list writes "items":[].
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
            fun parse(node: ObjectNode): AgentReplaceAnnotations {
                val agentIdNode = node.get("agentId")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentReplaceAnnotations: 'agentId'"
                    )
                val agentId = agentIdNode.asInt()

                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentReplaceAnnotations: 'publicationId'"
                    )
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexNode = node.get("readerDocumentIndex")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentReplaceAnnotations: 'readerDocumentIndex'"
                    )
                val readerDocumentIndex = readerDocumentIndexNode.asInt()

                // items is required even when there is nothing to send. An absent key throws,
                // while [] parses to an empty list.
                val itemsNode = node.get("items")
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing AgentReplaceAnnotations: 'items'"
                    )
                // Elements are visited in order. The first element that is not an object aborts
                // with IOException, so no partial list is returned. Example: two objects give two
                // items, while [{...},3] throws on the 3.
                val items = itemsNode.map {
                    if (it !is ObjectNode) throw IOException(
                        "JsonParser: Expected an object when parsing SearchResultItem. Actual: $it"
                    )
                    SearchResultItem.parse(node = it)
                }


                return AgentReplaceAnnotations(
                    agentId = agentId,
                    publicationId = publicationId,
                    readerDocumentIndex = readerDocumentIndex,
                    items = items
                )
            }
        }
    }

    /**
     * Adds nothing to the base; each variant reaches it through super before writing its own
     * fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }
}
