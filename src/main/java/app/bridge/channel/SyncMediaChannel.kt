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
     * Null until setInteractor is called, and syncMediaPlayer then returns null for every id.
     */
    private var interactor: SyncMediaPlayerProvider? = null
    fun setInteractor(interactor: SyncMediaPlayerProvider) {
        this.interactor = interactor
    }

    fun syncMediaPlayer(playerId: Int): SyncMediaPlayerImpl?  = interactor?.getSyncMediaPlayer(playerId)


    /**
     * Maps a position on the sync media timeline with the given id to a locator by a round trip
     * over the bridge, suspending until the reply arrives.
     */
    suspend fun fetchLocator(timelineId: Int, timelinePosition: SyncMediaTimelinePositionData): SimpleLocatorData {
        val request = SyncMediaOutgoingRequest.FetchLocator(timelineId, timelinePosition)
        // The response is cast to the matching response type, so a reply of any other type throws
        // ClassCastException instead of returning a wrong value.
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    suspend fun fetchTimelinePosition(timelineId: Int, locator: SimpleLocatorData): SyncMediaTimelinePositionData {
        val request = SyncMediaOutgoingRequest.FetchTimelinePosition(timelineId, locator)
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * The range may be null in the reply, and that null is passed through to the caller.
     */
    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData? {
        val request = SyncMediaOutgoingRequest.FetchTimelineRange(timelineId, locator)
        return (bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }

}
