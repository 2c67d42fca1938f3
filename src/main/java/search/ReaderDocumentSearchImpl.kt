/*
 * Coordinates search across a SearchChannel. It registers agents by id, sends create and destroy
 * notifications for agents and queries, and receives callbacks that tell an agent which
 * annotations to draw. An agent stays in agentsById from creation until
 * destroyReaderViewSearchAgent, and callbacks for an unknown id are dropped. Replacing annotations
 * stores them under a DocumentKey made of publication id and document index, and removing looks
 * them up by the same pair. Both callbacks must therefore agree on both numbers.
 */
package search

import android.util.Log

import app.bridge.channel.SearchChannel
import app.bridge.channel.SearchResultListener

import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

class ReaderDocumentSearchImpl(private val searchChannel: SearchChannel) :
    ReaderDocumentSearch,
    SearchResultListener {

    private val agentsById = mutableMapOf<Int, ReaderViewSearchAgentImpl>()

    override fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent {
        val agent = ReaderViewSearchAgentImpl(searchChannel, annotationLayer)
        // The agent is stored before CreateAgent is sent, so the map already holds it when its id
        // is announced.
        agentsById[agent.agentId] = agent
        searchChannel.send(
            SearchOutgoingNotification.CreateAgent(agentId = agent.agentId)
        )
        return agent
    }

    override fun createTextQuery(queryString: String, options: TextSearchQueryOptions): ReaderDocumentSearchQuery {
        // The query is not tracked here. Only its id goes out with the text and options, and the
        // query sends its own DestroyQuery when it is finalized.
        val query = ReaderDocumentSearchQueryImpl(searchChannel)
        searchChannel.send(
            SearchOutgoingNotification.CreateTextQuery(query.queryId, queryString, options)
        )
        return query
    }

    override fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent) {
        // Agents from other implementations are ignored silently, and no notification is sent for
        // them.
        if (agent !is ReaderViewSearchAgentImpl) return
        // Every annotation this agent drew is destroyed through its layer before the agent is
        // removed from the map.
        agentsById[agent.agentId]?.annotationLayer?.destroyAllAnnotations()
        agentsById.remove(agent.agentId)
        searchChannel.send(
            SearchOutgoingNotification.DestroyAgent(agent.agentId)
        )
    }

    override fun onAgentReplaceAnnotations(
        agentId: Int,
        publicationId: Int,
        readerDocumentIndex: Int,
        items: List<SearchResultItem>
    ) {
        val agent = agentsById[agentId] ?: return
        try {
            // Each item gets a new annotation at its locator. The annotation uses any options
            // saved earlier by setSearchResultItemAnnotationOptions, or null if there are none,
            // and is recorded in itemByAnnotation for reverse lookup.
            val createdAnnotations = items.associateWith { item ->
                agent.annotationLayer.createAnnotation(item.locator).also { annotation ->
                    annotation.setOptions(agent.optionsByItem[item])
                    agent.itemByAnnotation[annotation] = item
                }
            }
            // This assignment replaces the map for this document. If createAnnotation throws, the
            // assignment is skipped and no partial map is stored, but items handled before the
            // failure remain in itemByAnnotation.
            agent.annotationsByRange[DocumentKey(publicationId = publicationId, readerDocumentIndex = readerDocumentIndex)] =
                createdAnnotations
        } catch (e: ViewAnnotationLayerDestroyedException) {
            // Logs only when webViewLogLevel compares at or below ERROR. Any other exception above
            // falls through to the silent catch.
            if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                Log.e("TelnetroReaderFramework", "Cannot use a destroyed annotation layer with a search agent")
            }
        } catch (e: Exception) {
            // Other failures are ignored.
        }
    }

    override fun onAgentRemoveAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int) {
        val agent = agentsById[agentId] ?: return
        // Each annotation stored for this document is removed from the reverse lookup and
        // destroyed on the layer. A key with no entry does nothing.
        agent.annotationsByRange[DocumentKey(publicationId = publicationId, readerDocumentIndex = readerDocumentIndex)]
            ?.forEach { entry ->
                agent.itemByAnnotation.remove(entry.value)
                agent.annotationLayer.destroyAnnotation(entry.value)
            }
        agent.annotationsByRange.remove(DocumentKey(publicationId = publicationId, readerDocumentIndex = readerDocumentIndex))
    }
}
