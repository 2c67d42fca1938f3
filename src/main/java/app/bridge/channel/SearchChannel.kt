/*
 * Drives a search result iterator that lives on the other side of the bridge and is addressed by
 * an integer id. Each method sends one iterator request on this channel, suspends until the reply
 * arrives and casts it to the matching response type, so a reply of any other type throws
 * ClassCastException. bridgeInput must be set, for example by ReadingSystemChannels.setContext,
 * before any call.
 */
package app.bridge.channel

import app.bridge.channel.BridgeChannel
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.readingsystem.base.SearchResultItem

class SearchChannel: BridgeChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READER_DOCUMENT_SEARCH
    internal var interactor: SearchResultListener? = null

    fun attachInteractor(interactor: SearchResultListener) {
        this.interactor = interactor
    }

    suspend fun takeRemainingItems(iteratorId: Int): List<SearchResultItem> {
        val request = SearchOutgoingRequest.IteratorTakeRemaining(searchResultIteratorId = iteratorId)
        val response = bridgeInput.request(request, channelId).await() as SearchIncomingResponse.IteratorTakeRemaining
        return response.items
    }

    suspend fun fetchNextItem(iteratorId: Int): SearchResultItem? {
        val request = SearchOutgoingRequest.IteratorNext(searchResultIteratorId = iteratorId)
        val response = bridgeInput.request(request, channelId).await() as SearchIncomingResponse.IteratorNext
        return response.item
    }

    /**
     * maxAmount is sent unchanged as the request's amount, and the method returns whatever list
     * the reply carries.
     */
    suspend fun takeItems(iteratorId: Int, maxAmount: Int): List<SearchResultItem> {
        val request = SearchOutgoingRequest.IteratorTake(searchResultIteratorId = iteratorId, amount = maxAmount)
        val response = bridgeInput.request(request, channelId).await() as SearchIncomingResponse.IteratorTake
        return response.items
    }

}
