/*
 * Tests SearchIterator against a local Engine dispatcher that answers from a fixed list of hits.
 * take() is expected to send exactly one IteratorTake request, carrying the iterator's id and the
 * amount, on the READER_DOCUMENT_SEARCH channel, and to wrap the answer in TelnetroResult.Success.
 * A failed request becomes TelnetroResult.Error with the failure's message. The SearchChannel
 * reaches the dispatcher through its bridgeInput.
 */
package search

import app.bridge.channel.SearchChannel
import app.webresource.NativeBridgeDispatcher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.readingsystem.base.SearchResultItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchIteratorTest {
    /**
     * Five hits in files ch1.xhtml to ch5.xhtml, with fragments #p1 to #p5, all for the word
     * "whale".
     */
    private val hits = (1..5).map { SearchResultItem(SimpleLocatorData("ch$it.xhtml", listOf("#p$it")), "whale", it, "after", "before") }

    /** Answers the iterator requests from a list of hits, as the engine would; anything else fails. */
    private class Engine(val hits: List<SearchResultItem>) : NativeBridgeDispatcher {
        /**
         * Records every request with its channel, so the tests can check what the iterator sent.
         */
        val requests = ArrayList<Pair<NativeBridgeMessage, NativeBridgeChannelId>>()
        override fun send(message: NativeBridgeMessage, channelId: NativeBridgeChannelId) {}
        override fun request(message: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> {
            requests += message to channelId
            val answer = CompletableDeferred<NativeBridgeMessage>()
            when (message) {
                is SearchOutgoingRequest.IteratorTake -> answer.complete(SearchIncomingResponse.IteratorTake(hits.take(message.amount)))
                else -> answer.completeExceptionally(IllegalStateException("engine refused ${message.type}"))
            }
            return answer
        }
    }

    @Test
    fun takeAsksTheEngineForItsIteratorAndAmount() {
        val engine = Engine(hits)
        val channel = SearchChannel().apply { bridgeInput = engine }
        val iterator = SearchIterator(channel)
        val taken = runBlocking { iterator.take(3) }
        assertEquals(hits.take(3), (taken as TelnetroResult.Success).data)
        // single() also fails the test if take() sent no request or more than one.
        val (request, channelId) = engine.requests.single()
        assertEquals(iterator.iteratorId, (request as SearchOutgoingRequest.IteratorTake).searchResultIteratorId)
        assertEquals(NativeBridgeChannelId.READER_DOCUMENT_SEARCH, channelId)
        // every iterator gets its own id
        assertTrue(SearchIterator(channel).iteratorId != iterator.iteratorId)
    }

    @Test
    fun engineFailureBecomesAnErrorResult() {
        val iterator = SearchIterator(SearchChannel().apply { bridgeInput = Engine(hits) })
        // next() sends a request that is not IteratorTake, so the dispatcher refuses it and the
        // iterator is expected to return an Error.
        val result = runBlocking { iterator.next() }
        assertEquals("engine refused ISearchIteratorNextRequest", (result as TelnetroResult.Error).exception.message)
    }
}
