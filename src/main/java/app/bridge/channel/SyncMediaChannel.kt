package app.bridge.channel

import app.reader.SyncMediaPlayerImpl
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

class SyncMediaChannel : BridgeChannel() {

    override val channelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE

    /**
     * Null until setInteractor is called, and pageAt then returns null for every index.
     */
    private var interactor: PageProvider? = null
    fun setInteractor(interactor: PageProvider) {
        this.interactor = interactor
    }

    fun pageAt(pageIndex: Int): SyncMediaPlayerImpl?  = interactor?.getPage(pageIndex)


    /**
     * Maps a position on the sync media timeline of the given context to a locator by a round trip
     * over the bridge, suspending until the reply arrives.
     */
    suspend fun fetchLocator(timelineContextIndex: Int, timelinePosition: SyncMediaTimelinePositionData): SimpleLocatorData {
        val request = SyncMediaOutgoingRequest.FetchLocator(timelineContextIndex, timelinePosition)
        // The response is cast to the matching response type, so a reply of any other type throws
        // ClassCastException instead of returning a wrong value.
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    suspend fun fetchTimelinePosition(timelineContextIndex: Int, locator: SimpleLocatorData): SyncMediaTimelinePositionData {
        val request = SyncMediaOutgoingRequest.FetchTimelinePosition(timelineContextIndex, locator)
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * The range may be null in the reply, and that null is passed through to the caller.
     */
    suspend fun fetchTimelineRange(timelineContextIndex: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData? {
        val request = SyncMediaOutgoingRequest.FetchTimelineRange(timelineContextIndex, locator)
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }

}
