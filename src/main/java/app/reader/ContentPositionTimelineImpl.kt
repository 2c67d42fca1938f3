package app.reader

import app.bridge.channel.ContentPositionTimelineChannel
import com.telnetro.core.base.IntegerRange
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import zipresource.launchWithResultCallbacks
import kotlin.coroutines.CoroutineContext

/**
 * Implements the timeline by sending each query to the channel tagged with timelineId, so one
 * channel can serve several timelines; length, readerDocuments, serializedData and unit are only
 * stored and exposed as given.
 */
internal class ContentPositionTimelineImpl(
    private val timelineId: Int,
    override val length: Int,
    override val readerDocuments: List<ReaderDocument>,
    override val serializedData: String,
    override val unit: ContentPositionTimelineUnit,
    private val channel: ContentPositionTimelineChannel
) : ContentPositionTimeline, CoroutineScope {

    /**
     * A getter rather than a stored value: each access returns the main dispatcher, and the
     * context carries no Job alongside it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun fetchLocator(
        index: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Inside the lambda the one-argument call resolves to the suspend overload below, not back
        // to this method, because this overload needs three arguments.
        launchWithResultCallbacks({ fetchLocator(index) }, onSuccess, onError)
    }

    override fun fetchLocatorAsRange(
        start: Int,
        end: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Same pattern as fetchLocator: the two-argument suspend overload is launched from this
        // scope and both callbacks are passed along with it.
        launchWithResultCallbacks({ fetchLocatorAsRange(start, end) }, onSuccess, onError)
    }

    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (Int) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Hands the suspend fetchTimelinePosition and the callbacks to the shared launcher helper.
        launchWithResultCallbacks({ fetchTimelinePosition(locator) }, onSuccess, onError)
    }

    override fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (IntegerRange) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Hands the suspend fetchTimelineRange and the callbacks to the shared launcher helper.
        launchWithResultCallbacks({ fetchTimelineRange(locator) }, onSuccess, onError)
    }

    override fun intersectsLocator(
        locator: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Hands the suspend intersectsLocator and the callbacks to the shared launcher helper.
        launchWithResultCallbacks({ intersectsLocator(locator) }, onSuccess, onError)
    }

    /**
     * Each suspend query has the same shape: the channel's return value is wrapped in Success, and
     * any Throwable it raises becomes an Error, so callers get a result value instead of an
     * exception.
     */
    override suspend fun fetchLocator(index: Int): TelnetroResult<SimpleLocatorData> =
        try {
            TelnetroResult.Success(
                channel.fetchLocator(
                    timelineId = timelineId,
                    index = index
                )
            )
        } catch (throwable: Throwable) {
            // Failures of every type are turned into a TelnetroException so that Error always
            // carries one exception type.
            TelnetroResult.Error(throwable.toTelnetroException())
        }

    /**
     * start and end are passed through as given; this code does not check their order or bounds.
     */
    override suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData> =
        try {
            TelnetroResult.Success(
                channel.fetchLocatorAsRange(
                    timelineId = timelineId,
                    start = start,
                    end = end
                )
            )
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }

    /**
     * Maps a locator back to a position on this timeline; the reverse direction of fetchLocator.
     */
    override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int> =
        try {
            TelnetroResult.Success(
                channel.fetchTimelinePosition(
                    timelineId = timelineId,
                    locator = locator
                )
            )
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }

    /**
     * Like fetchTimelinePosition, but the channel returns a span of positions rather than a single
     * one.
     */
    override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange> =
        try {
            TelnetroResult.Success(
                channel.fetchTimelineRange(
                    timelineId = timelineId,
                    locator = locator
                )
            )
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }

    /**
     * Reports whether the locator overlaps this timeline; the answer comes entirely from the
     * channel.
     */
    override suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean> =
        try {
            TelnetroResult.Success(
                channel.intersectsLocator(
                    timelineId = timelineId,
                    locator = locator
                )
            )
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }

}
