/*
 * Holds one timeline's data and answers two kinds of question. Offset conversions walk the copied
 * segment list in order and never touch the channel; getApproximateOffsetMs and
 * getTimelinePositionFromApproximateOffsetMs are inverses for positions inside non-empty segments.
 * Locator, position and range lookups send timelineId with each request and turn any Throwable
 * into an Error result. Each lookup has a callback overload that runs the suspend version and
 * routes the result to onSuccess or onError.
 */
package app.reader

import app.bridge.channel.SyncMediaChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import zipresource.launchWithResultCallbacks

/**
 * [SyncMediaTimelineImpl] is a [SyncMediaTimeline] implementation whose locator and position lookups are forwarded
 * through [app.bridge.channel.SyncMediaChannel]. Offset calculations are done locally from the segment data.
 */
class SyncMediaTimelineImpl(
    internal val timelineId: Int,
    timelineData: SyncMediaTimelineData,
    private val channel: SyncMediaChannel,
) : SyncMediaTimeline, CoroutineScope {

    /**
     * Callback-style fetches launch on the main dispatcher, so the onSuccess and onError callbacks
     * are expected to run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun fetchLocator(
        position: SyncMediaTimelinePositionData,
        onSuccess: (SimpleLocatorData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Delegates to the suspend overload below, which already wraps channel failures in
        // TelnetroResult.Error, so errors reach onError rather than escaping the coroutine.
        launchWithResultCallbacks(
            block = { fetchLocator(position) },
            onSuccess = onSuccess,
            onError = onError,
        )
    }

    /**
     * Unlike the other two lookups, success here always carries a non-null position.
     */
    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks(
            block = { fetchTimelinePosition(locator) },
            onSuccess = onSuccess,
            onError = onError,
        )
    }

    /**
     * A null range on success is passed to onSuccess as it is.
     */
    override fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelineRangeData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks(
            block = { fetchTimelineRange(locator) },
            onSuccess = onSuccess,
            onError = onError,
        )
    }

    override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int {
        // A negative segment index clamps to the timeline start instead of failing the segment
        // lookup.
        if (position.segmentIndex < 0) {
            return 0
        }
        // An index past the last segment clamps to the total duration, which matches the end
        // position returned by getTimelinePositionFromApproximateOffsetMs.
        if (position.segmentIndex > segments.lastIndex) {
            // The value is the approximateDurationMs property, taken from timelineData or set
            // later, and is not recomputed from the segment durations.
            return approximateDurationMs
        }

        // With an empty segment list this point is never reached, since lastIndex is -1 and every
        // index is either negative or above it.
        var msOffset = 0
        // Sums the durations of all earlier segments, then adds the offset inside the target
        // segment. With durations 1000, 2500, 800 and position (2, 300), the result is 1000 + 2500
        // + 300 = 3800.
        for (i in 0 until position.segmentIndex) {
            // Every index below segmentIndex is valid here, because the checks above keep
            // segmentIndex within 0..lastIndex.
            msOffset += segments[i].approximateDurationMs
        }
        msOffset += position.offsetWithinSegmentMs
        return msOffset
    }

    /**
     * Inverse of getApproximateOffsetMs. For durations 1000, 2500, 800, an offset of 3800 gives
     * (2, 300), and an offset of 4300 or more gives (3, 0).
     */
    override fun getTimelinePositionFromApproximateOffsetMs(offsetMs: Int) : SyncMediaTimelinePositionData {
        // Zero and negative offsets map to the first segment start, and the same happens when
        // there are no segments.
        if (offsetMs <= 0) {
            return SyncMediaTimelinePositionData(0, 0)
        }

        var msLeft = offsetMs
        // forEachIndexed is inline, so the return inside the lambda leaves the whole method at the
        // first segment that still has time left.
        segments.forEachIndexed { index, segment ->
            if (msLeft < segment.approximateDurationMs) {
                return SyncMediaTimelinePositionData(index, msLeft)
            } else {
                // A boundary offset moves on: with durations 1000, 2500, 800, an offset of exactly
                // 1000 subtracts to 0 and yields (1, 0), not (0, 1000); a zero-duration segment is
                // never chosen for a positive offset.
                msLeft -= segment.approximateDurationMs
            }
        }
        // Past the end of all segments, the position is segments.size, which is one beyond the
        // last index.
        return SyncMediaTimelinePositionData(segments.size, 0)
    }

    /**
     * Captured once at construction; the property below only reads it.
     */
    private val defaultLocatorUrl: String? = timelineData.readerPublicationDefaultLocatorUrl

    override val syncMediaFormat: SyncMediaFormat = timelineData.syncMediaFormat
    /**
     * A var, so assigning it changes the end clamp in getApproximateOffsetMs but not the segment
     * walk.
     */
    override var approximateDurationMs: Int = timelineData.approximateDurationMs
    override val readerPublicationDefaultLocatorUrl: String?
        get() = defaultLocatorUrl
    override val mediaObjects: List<SyncMediaObjectData> = timelineData.mediaObjects
    /**
     * Copied into a new list at construction, so later changes to timelineData's list do not
     * affect these offsets.
     */
    override val segments: MutableList<SyncMediaSegmentData> = timelineData.segments.toMutableList()

    /**
     * Catches Throwable rather than Exception, so errors as well as exceptions from the channel
     * become Error results.
     */
    override suspend fun fetchLocator(data: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData?> {
        return try {
            TelnetroResult.Success(channel.fetchLocator(timelineId, data))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchTimelinePosition(data: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData> {
        return try {
            TelnetroResult.Success(channel.fetchTimelinePosition(timelineId, data))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    /**
     * A null range from the channel is still a Success.
     */
    override suspend fun fetchTimelineRange(data: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData?> {
        return try {
            TelnetroResult.Success(channel.fetchTimelineRange(timelineId, data))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }
}
