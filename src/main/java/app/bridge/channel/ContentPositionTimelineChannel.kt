/*
 * Wraps content-position timeline queries as suspending request and response calls over the
 * bridge. Each method builds an outgoing request carrying the timeline id and sends it through
 * bridgeInput, tagged with the CONTENT_POSITION_TIMELINE id. It then suspends on await until the
 * reply arrives, casts the reply to the matching response type and returns one field. bridgeInput
 * must be assigned before any call.
 */
package app.bridge.channel

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

class ContentPositionTimelineChannel: BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    suspend fun fetchLocator(timelineId: Int, index: Int): SimpleLocatorData {
        // The channel id is passed explicitly rather than read from channelId; here both name the
        // same constant.
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchLocator(timelineId, index), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        // The unchecked cast throws ClassCastException if the reply is some other response type;
        // there is no fallback value.
        return (response as ContentPositionTimelineIncomingResponse.FetchLocator).locator;
    }

    suspend fun fetchLocatorAsRange(timelineId: Int, start: Int, end: Int): SimpleLocatorData {
        // Same request-and-cast pattern as fetchLocator, with end passed through
        // unchanged.
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(timelineId, start, end), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchLocatorAsRange).locator;
    }

    /**
     * Whether the locator overlaps the timeline is decided entirely by the other side; this method
     * only relays the boolean.
     */
    suspend fun intersectsLocator(timelineId: Int, locator: SimpleLocatorData): Boolean {
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.IntersectsLocator(timelineId, locator), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.IntersectsLocator).result;
    }

    suspend fun fetchTimelinePosition(timelineId: Int, locator: SimpleLocatorData): Int {
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(timelineId, locator), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchTimelinePosition).timelinePosition;
    }

    /**
     * Returns the range that the locator covers on the timeline, exactly as reported in the
     * response's timelineRange.
     */
    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData): IntegerRange {
        val response = bridgeInput.request(ContentPositionTimelineOutgoingRequest.FetchTimelineRange(timelineId, locator), NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await();
        return (response as ContentPositionTimelineIncomingResponse.FetchTimelineRange).timelineRange;
    }
}
