/*
 * Keeps a sync media player's playback state locally and mirrors each change to a channel as an
 * outgoing notification tagged with this player's id. Each setter and command returns early once
 * destroyed is true; otherwise it updates the local value first and then sends the matching
 * notification. Play and pause also number their commands and call player listeners synchronously.
 * Playback ranges are checked locally, given a rising version, stored and then sent. The ready,
 * seeking, waiting, destroyed and timelinePosition values are public vars that this class only
 * reads.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener
import app.bridge.channel.SyncMediaChannel

class SyncMediaPlayerImpl(
    override val timeline: SyncMediaTimelineImpl,
    val initOptions: SyncMediaPlayerInitOptions,
    val channel: SyncMediaChannel,
) : SyncMediaPlayer {
    /**
     * Takes the shared counter's current value as the id and advances it, so a counter at 3 gives
     * this player id 3 and leaves 4 for the next one.
     */
    val playerId: Int = PlayerIdGenerator.value.also { PlayerIdGenerator.value = it + 1 }
    override var approximateElapsedTime: Int = 0

    override var ready: Boolean = false

    override var seeking: Boolean = false

    // Playing means not paused and ready to play.
    override val playing: Boolean
        get() = !paused && ready

    override var waitingForMediaObjectRenderers: Boolean = false

    override var waitingForViewSynchronization: Boolean = false

    override var paused: Boolean = true

    override var muted: Boolean = false
        set(value) {
            // After destroy the write is dropped: the field keeps its old value and nothing is
            // sent.
            if (destroyed) return
            field = value
            channel.send(
                SyncMediaOutgoingNotification.SetMuted(
                    playerId,
                    value,
                )
            )
        }

    override var destroyed: Boolean = false

    override var timelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData(
        0, 0
    )

    /**
     * True only when the segment index is one past the last index of timeline.segments; with 5
     * segments, index 5 means at end.
     */
    override val atEnd: Boolean
        get() = timelinePosition.segmentIndex == timeline.segments.size

    /**
     * Both the segment index and the offset must be zero, so segment 0 at 200 ms is not the start.
     */
    override val atStart: Boolean
        get() = timelinePosition.segmentIndex == 0 && timelinePosition.offsetWithinSegmentMs == 0

    override var playbackRange: SyncMediaPlaybackRangeData? = null

    override var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions =
        SyncMediaManagedReaderViewSynchronizationOptions()
        set(value) {
            // Same destroyed guard as muted: the stored options stay as they were and no
            // notification is sent.
            if (destroyed) return
            field = value
            channel.send(
                SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions(
                    playerId,
                    value
                )
            )
        }

    override var playbackRate: Double = 1.0
        set(value) {
            if (destroyed) return
            // The clamped value is both stored and sent, so setting 8.0 reads back as 5.0 and 0.1
            // reads back as 0.25.
            val clamped = value.coerceIn(0.25, 5.0)
            field = clamped
            channel.send(SyncMediaOutgoingNotification.SetPlaybackRate(playerId, clamped))
        }

    override var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior =
        SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
        set(value) {
            if (destroyed) return
            field = value
            channel.send(
                SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior(
                    playerId,
                    value
                )
            )
        }

    override var volume: Double = 1.0
        set(value) {
            if (destroyed) return
            // For example, -0.5 is stored and sent as 0.0, and 1.7 becomes 1.0.
            val clamped = value.coerceIn(0.0, 1.0)
            field = clamped
            channel.send(SyncMediaOutgoingNotification.SetVolume(playerId, clamped))
        }

    /**
     * Raised just before each play or pause notification, so the first such command carries 1;
     * calls that change no state do not raise it.
     */
    var commandSequence: Int = 0
    /**
     * Raised only by an accepted setPlaybackRange call, so each stored range carries a larger
     * version than the one before.
     */
    var rangeVersion: Int = 0
    val playerEventListeners = ArrayList<OnSyncMediaPlayerEventListener>()
    val rangeEventListeners = ArrayList<OnSyncMediaRangeEventListener>()

    override fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        // Adds are ignored after destroy, but the remove methods below work at any time.
        if (destroyed) return
        playerEventListeners.add(listener)
    }

    override fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        if (destroyed) return
        rangeEventListeners.add(listener)
    }

    override fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        timelinePosition: SyncMediaTimelinePositionData?,
        locator: SimpleLocatorData?
    ) {
        if (destroyed) return
        channel.send(
            SyncMediaOutgoingNotification.AttemptReaderViewSynchronization(
                playerId,
                method,
                timelinePosition,
                locator,
            )
        )
    }

    override fun pause() {
        if (destroyed) return
        // Already paused means a no-op: no notification, no sequence number used and no onPaused
        // call. State is set before listeners run, so they see paused as true.
        if (!paused) {
            paused = true
            val seq = ++commandSequence
            channel.send(SyncMediaOutgoingNotification.Pause(playerId, seq))
            playerEventListeners.forEach { it.onPaused() }
        }
    }

    override fun play() {
        if (destroyed) return
        if (paused) {
            // Only paused is cleared here; playing stays false until ready is also true.
            paused = false
            val seq = ++commandSequence
            channel.send(SyncMediaOutgoingNotification.Play(playerId, seq))
            playerEventListeners.forEach { it.onPlay() }
        }
    }

    override fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    override fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        rangeEventListeners.remove(listener)
    }

    override fun removePlaybackRange() {
        if (destroyed) return
        // The local range is cleared at once, before anything comes back over the channel.
        playbackRange = null
        channel.send(SyncMediaOutgoingNotification.RemovePlaybackRange(playerId))
    }

    /**
     * The seek methods only send a request; none of them changes timelinePosition or
     * approximateElapsedTime here.
     */
    override fun seekToApproximateTimeMs(elapsedMs: Int) {
        if (destroyed) return
        channel.send(
            SyncMediaOutgoingNotification.SeekToApproximateElapsedTime(
                playerId,
                elapsedMs,
            )
        )
    }

    override fun seekToNextSegment(snapToVisiblePagesBoundary: Boolean) {
        if (destroyed) return
        channel.send(SyncMediaOutgoingNotification.SeekToNextSegment(playerId, snapToVisiblePagesBoundary))
    }

    override fun seekToPreviousSegment(snapToVisiblePagesBoundary: Boolean) {
        if (destroyed) return
        channel.send(SyncMediaOutgoingNotification.SeekToPreviousSegment(playerId, snapToVisiblePagesBoundary))
    }

    override fun seekToTimelinePosition(position: SyncMediaTimelinePositionData) {
        if (destroyed) return
        channel.send(SyncMediaOutgoingNotification.SeekToTimelinePosition(playerId, position))
    }

    override fun setPlaybackRange(
        range: SyncMediaTimelineRangeData,
        options: SyncMediaPlaybackRangeOptions
    ): TelnetroResult<SyncMediaPlaybackRangeData> {
        // Unlike the other methods, which return silently after destroy, this one reports the
        // destroyed state as an Error.
        if (destroyed) {
            return TelnetroResult.Error(TelnetroException("The SyncMediaPlayer is destroyed"))
        }
        // Only end before start is rejected; a range whose end equals its start is accepted.
        if (range.end < range.start) {
            return TelnetroResult.Error(
                TelnetroException("Invalid range. End position is before start position")
            )
        }
        // The version is raised only after both checks pass, so rejected calls use no version
        // number; the first accepted range gets version 1.
        rangeVersion += 1
        val result = SyncMediaPlaybackRangeData(rangeVersion, options, range)
        playbackRange = result
        channel.send(
            SyncMediaOutgoingNotification.SetPlaybackRange(
                playerId,
                range,
                options,
            )
        )
        // The caller receives the same object that was stored in playbackRange.
        return TelnetroResult.Success(result)
    }
}
