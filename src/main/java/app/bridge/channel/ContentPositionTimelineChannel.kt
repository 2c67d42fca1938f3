package app.bridge.channel

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

/**
 * Each method sends one request on CONTENT_POSITION_TIMELINE and suspends until its reply arrives.
 */
class ContentPositionTimelineChannel: BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    suspend fun fetchLocator(index: Int, offset: Int): SimpleLocatorData {
        // The reply is cast to the subtype matching the request; any other subtype throws
        // ClassCastException instead of returning.
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchLocator(index, offset), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchLocator).locator;
    }

    suspend fun fetchLocatorAsRange(index: Int, offset: Int, distanceFromOffset: Int): SimpleLocatorData {
        // Same request-and-cast pattern as fetchLocator, with distanceFromOffset passed through
        // unchanged.
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(index, offset, distanceFromOffset), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchLocatorAsRange).locator;
    }

    suspend fun intersectsLocator(index: Int, locator: SimpleLocatorData): Boolean {
        // Reads only the result flag from the IntersectsLocator reply.
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.IntersectsLocator(index, locator), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.IntersectsLocator).result;
    }

    suspend fun fetchTimelinePosition(index: Int, locator: SimpleLocatorData): Int {
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(index, locator), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchTimelinePosition).timelinePosition;
    }

    suspend fun fetchTimelineRange(index: Int, range: SimpleLocatorData): IntegerRange {
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchTimelineRange(index, range), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchTimelineRange).timelineRange;
    }
}
