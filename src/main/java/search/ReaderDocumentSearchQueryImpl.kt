/*
 * Stands for one text search query, identified by an id from QueryIdSequence. Executing it creates
 * a SearchIterator and sends ExecuteQuery with the iterator's id and each document's publication
 * handle and spine index, then returns that iterator. Execute can run more than once, and each run
 * uses a fresh iterator. Once the object is finalized, a DestroyQuery for its id is posted.
 */
package search

import android.os.Handler
import android.os.Looper

import app.bridge.channel.SearchChannel

import app.reader.ReaderDocumentImpl

import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.SearchResultItemIterator

class ReaderDocumentSearchQueryImpl(private val searchChannel: SearchChannel) : ReaderDocumentSearchQuery {

    /**
     * Reads the shared counter and then increments it, so queries created one after another get
     * consecutive ids, such as 5 and then 6.
     */
    internal val queryId = QueryIdSequence.value.also { QueryIdSequence.value++ }

    override fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator {
        val iterator = SearchIterator(searchChannel)
        val iteratorId = iterator.iteratorId
        // Every document must be a ReaderDocumentImpl. Otherwise the cast throws
        // ClassCastException before anything is sent.
        val readerPublicationDocumentIndexes = readerDocuments.map { readerDocument ->
            readerDocument as ReaderDocumentImpl
            ReaderPublicationDocumentIndexes(
                readerDocument.publicationHandle,
                readerDocument.readerDocumentData.indexInSpine
            )
        }
        searchChannel.send(
            SearchOutgoingNotification.ExecuteQuery(
                queryId = queryId,
                searchResultIteratorId = iteratorId,
                readerPublicationDocumentIndexes = readerPublicationDocumentIndexes
            )
        )
        return iterator
    }

    /**
     * The JVM calls this from its finalizer thread once the query is unreachable, so the send is
     * handed to the main looper instead of being made here.
     */
    fun finalize() {
        // The destroy notification is posted to the main thread.
        Handler(Looper.getMainLooper()).post(::sendDestroyQuery)
    }

    private fun sendDestroyQuery() {
        searchChannel.send(
            SearchOutgoingNotification.DestroyQuery(
                queryId
            )
        )
    }
}
