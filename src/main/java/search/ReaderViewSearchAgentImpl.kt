/*
 * Holds one search agent's view-side state: its id, the annotation layer it draws on, the
 * annotations created for each document and the options chosen for each result item.
 * ReaderDocumentSearchImpl fills annotationsByRange and itemByAnnotation from channel callbacks.
 * The methods here restyle existing annotations or send AgentSetQuery.
 */
package search

import app.bridge.channel.SearchChannel

import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

class ReaderViewSearchAgentImpl(
    private val searchChannel: SearchChannel,
    internal val annotationLayer: ReaderViewAnnotationLayer
) : ReaderViewSearchAgent {

    /**
     * Taken from the shared AgentIdSequence and then incremented, so each agent gets the next
     * number. This id is the key in agentsById.
     */
    internal val agentId = AgentIdSequence.value.also { AgentIdSequence.value++ }
    internal val itemByAnnotation = LinkedHashMap<ReaderViewAnnotation, SearchResultItem>()
    /**
     * Per document, maps each result item to the annotation drawn for it. A replace callback
     * overwrites the whole inner map for that document.
     */
    internal val annotationsByRange =
        LinkedHashMap<DocumentKey, Map<SearchResultItem, ReaderViewAnnotation>>()
    /**
     * Options are kept by item so that annotations created later, in onAgentReplaceAnnotations, get
     * them as well.
     */
    internal val optionsByItem = mutableMapOf<SearchResultItem, ReaderViewAnnotationOptions>()

    override fun clearAllSearchResultItemAnnotationOptions() {
        // items is a live view of the keys, read before clear() runs below. Only annotations whose
        // items had saved options are reset to null.
        val items = optionsByItem.keys
        annotationsByRange.forEach { (_, annotationByItem) ->
            annotationByItem
                .filter { (item, _) -> items.contains(item) }
                .forEach { (_, annotation) -> annotation.setOptions(null) }
        }
        optionsByItem.clear()
    }

    override fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem? {
        return itemByAnnotation[annotation]
    }

    override fun setSearchQuery(query: ReaderDocumentSearchQuery?) {
        searchChannel.send(
            SearchOutgoingNotification.AgentSetQuery(
                agentId = agentId,
                queryId = (query as? ReaderDocumentSearchQueryImpl)?.queryId
            )
        )
    }

    override fun setSearchResultItemAnnotationOptions(
        searchResultItems: List<SearchResultItem>,
        options: ReaderViewAnnotationOptions
    ) {
        // Options are saved first so that later annotations pick them up. They are then applied to
        // every existing annotation of the listed items, in all documents.
        searchResultItems.forEach { item -> optionsByItem[item] = options }
        annotationsByRange.forEach { (_, annotationByItem) ->
            annotationByItem
                .filter { (item, _) -> searchResultItems.contains(item) }
                .forEach { (_, annotation) -> annotation.setOptions(options) }
        }
    }
}
