package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Provides information about the synchronization timeline for a specific media format (see SyncMediaFormat enum for available
 * formats).
 */
interface SyncMediaTimeline {
    /**
     * The format of the media related to this timeline
     */
    val syncMediaFormat: SyncMediaFormat

    /**
     * The approximate duration of the media in the timeline
     */
    val approximateDurationMs: Int

    /**
     * A list encapsulating meta information about the sync media segments
     */
    val segments: List<SyncMediaSegmentData>

    /**
     * The media objects of this timeline
     */
    val mediaObjects: List<SyncMediaObjectData>

    /**
     * The default locator URL for this timeline. Depending on the specific contents, this can be null.
     */
    val readerPublicationDefaultLocatorUrl: String?

    /**
     * Fetch a sync media timeline position data from a given SimpleLocatorData
     */
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData) : TelnetroResult<SyncMediaTimelinePositionData>

    /**
     * Fetch a sync media timeline position data from a given SimpleLocatorData
     * @param onSuccess Callback for when fetch timeline position executes successfully
     * @param onError Callback for when fetch timeline position fails
     */
    fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (timelinePosition: SyncMediaTimelinePositionData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )

    /**
     * Fetches a sync media timeline range from a given SimpleLocatorData
     */
    suspend fun fetchTimelineRange(locator: SimpleLocatorData) : TelnetroResult<SyncMediaTimelineRangeData?>

    /**
     * Fetches a sync media timeline range from a given SimpleLocatorData
     * @param onSuccess Callback for when fetch timeline range executes successfully
     * @param onError Callback for when fetch timeline range fails
     */
    fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (timelineRange: SyncMediaTimelineRangeData?) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )

    /**
     * Fetch a SimpleLocatorData from a given sync media timeline position
     */
    suspend fun fetchLocator(position: SyncMediaTimelinePositionData) : TelnetroResult<SimpleLocatorData?>

    /**
     * Fetch a SimpleLocatorData from a given sync media timeline position
     * @param onSuccess Callback for when fetch locator executes successfully
     * @param onError Callback for when fetch locator fails
     */
    fun fetchLocator(
        position: SyncMediaTimelinePositionData,
        onSuccess: (simpleLocatorData: SimpleLocatorData?) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )

    /**
     * Get the approximate offset in milliseconds based on the timeline position of this timeline
     */
    fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int

    /**
     * Get the sync media timeline position from an approximate offset in the timeline
     */
    fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData
}
