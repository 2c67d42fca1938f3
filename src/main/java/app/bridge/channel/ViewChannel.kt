/*
 * Turns page-progression timeline queries and view commands into requests on the VIEW channel.
 * Each method builds a ViewOutgoingRequest, sends it through bridgeInput with this channel's id
 * and suspends until the reply arrives. Most methods then cast the reply to the matching
 * ViewIncomingResponse subtype and return one of its fields, so a reply of any other type makes
 * the call throw. goTo alone hands back the raw reply.
 */
package app.bridge.channel

import com.telnetro.core.base.Length
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.nativebridge.message.NativeBridgeMessage

class ViewChannel : BridgeChannel(), PageProgressionTimelineInteractor {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.VIEW

    /**
     * Null until setInteractor is called; no method in this class reads it.
     */
    internal var interactor: ReadingSystemEventListener? = null
    fun setInteractor(interactor: ReadingSystemEventListener) {
        this.interactor = interactor
    }


    /**
     * Sends pageIndex as the page index of the request.
     */
    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData {
        val request = ViewOutgoingRequest.FetchLocatorFromPageIndex(pageIndex)
        return (bridgeInput.request(request, channelId).await() as ViewIncomingResponse.FetchLocatorFromPageIndex).locator
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData {
        val request = ViewOutgoingRequest.FetchLocatorFromPosition(position)
        return (bridgeInput.request(request, channelId).await() as ViewIncomingResponse.FetchLocatorFromPosition).locator
    }

    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData {
        val request = ViewOutgoingRequest.FetchPositionFromLocator(locator)
        return (bridgeInput.request(request, channelId).await() as ViewIncomingResponse.FetchPositionFromLocator).position
    }

    /**
     * Callers that omit options get a new default ReaderViewGotoOptions on each call. The reply is
     * returned uncast, so the caller must check its type.
     */
    suspend fun goTo(locator: SimpleLocatorData, options: ReaderViewGotoOptions = ReaderViewGotoOptions()): NativeBridgeMessage {
        val request = ViewOutgoingRequest.GoTo(locator, options)
        return bridgeInput.request(request, channelId).await()

    }

    /**
     * Only a horizontal distance is sent. The whole ScrollBy reply is returned rather than a
     * single field.
     */
    suspend fun scrollBy(horizontal: Length): ViewIncomingResponse.ScrollBy {
        val request = ViewOutgoingRequest.ScrollBy(horizontal)
        return bridgeInput.request(request, channelId).await() as ViewIncomingResponse.ScrollBy
    }

    /**
     * Sends the visible page index, locator and options together in one request and returns only
     * the result field of the reply.
     */
    suspend fun fetchVisibleContentRects(visiblePageIndex: Int, locator: SimpleLocatorData?, options: VisibleContentRectsOptions): VisibleContentRectsResultData {
        // A null locator is passed into the request unchanged, so it is the bridge side that
        // handles that case.
        val request = ViewOutgoingRequest.FetchRectsForVisibleContent(visiblePageIndex, locator, options)
        return (bridgeInput.request(request, channelId).await() as ViewIncomingResponse.FetchRectsForVisibleContent).result
    }

}
