/*
 * Turns locator and position lookups on a timeline interactor into results and callbacks, and
 * reports the timeline's type, page count and visible range from a data snapshot. Callback methods
 * hand their suspending overloads to launchWithResultCallbacks, which is given this adapter as its
 * coroutine scope. The suspending overloads call the interactor and wrap its answer or failure.
 * The snapshot and the interactor are the only state the methods share.
 */
package app.reader

import zipresource.launchWithResultCallbacks

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Exposes the interactor's suspending timeline lookups as a PageProgressionTimeline, both as suspending
 * calls returning a TelnetroResult and as callback variants launched on the main dispatcher.
 */
class PageProgressionTimelineAdapter(
    data: PageProgressionTimelineData,
    readerViewChannelInteractor: PageProgressionTimelineInteractor
) : CoroutineScope, PageProgressionTimeline {

    /**
     * Public and reassignable. The three overriding getters below keep no copy of their own, so
     * assigning a new snapshot here changes what they return from the next read on.
     */
    var timelineData: PageProgressionTimelineData = data

    val interactor: PageProgressionTimelineInteractor = readerViewChannelInteractor

    /**
     * The context holds only the main dispatcher and no Job, so nothing in this class cancels
     * coroutines started in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override val timelineType: PageProgressionTimelineType
        get() = timelineData.timelineType

    override val totalNumberOfPages: Int
        get() = timelineData.totalNumberOfPages

    override val visibleTimelineRange: PageProgressionTimelineRangeData
        get() = timelineData.visibleTimelineRange

    override fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The lambda calls the one-argument suspending overload, not this callback overload, so
        // there is no recursion. Its TelnetroResult is what launchWithResultCallbacks is given to
        // route to onSuccess or onError.
        launchWithResultCallbacks({ fetchLocatorFromPageIndex(pageIndex) }, onSuccess, onError)
    }

    override fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ fetchLocatorFromPosition(position) }, onSuccess, onError)
    }

    override fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ fetchPositionFromLocator(locator) }, onSuccess, onError)
    }

    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData> {
        // Any Throwable from the interactor becomes a TelnetroResult.Error, so suspending callers
        // get a result and never see the interactor's exception.
        return try {
            val locator = interactor.fetchLocatorFromPageIndex(pageIndex)
            TelnetroResult.Success(locator)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    /**
     * Resolves a timeline position rather than a page index to a locator. Failures are wrapped the
     * same way as in the page-index lookup.
     */
    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        return try {
            val locator = interactor.fetchLocatorFromPosition(position)
            TelnetroResult.Success(locator)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    /**
     * Inverse of fetchLocatorFromPosition: it maps a locator back to a timeline position with the
     * same error wrapping.
     */
    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData> {
        return try {
            val timelinePosition = interactor.fetchPositionFromLocator(locator)
            TelnetroResult.Success(timelinePosition)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }
}
