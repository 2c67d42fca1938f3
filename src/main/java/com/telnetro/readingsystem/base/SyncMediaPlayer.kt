package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener

/**
 * This is the API for the Sync Media Player, which is a core component of the Reading System.
 * It playback synchronized media content and can be controlled either directly through the SyncMediaPlayer or
 * the SyncMediaController represents the state and API of the Sync Media Player.
 */
interface SyncMediaPlayer {
  /** Starts the playback of the media player. */
  fun play(): Unit

  /** Pauses the playback of the media player. */
  fun pause(): Unit

  /** Seeks to the previous segment in the sync media playlist. */
  fun seekToPreviousSegment(snapToVisiblePagesBoundary: Boolean = false): Unit

  /** Seeks to the next segment in the sync media playlist. */
  fun seekToNextSegment(snapToVisiblePagesBoundary: Boolean = false): Unit

  /**
   * Seeks to the approximate timepoint specified in milliseconds.
   *
   * Note that this method is intended for scrub/search type operations, where exact
   * timepoint precision is not required. It is therefore not intended to be used to
   * set millisecond accurate timepoints within a playlist. For this, you should use the
   * seekToTimelinePosition method.
   */
  fun seekToApproximateTimeMs(timeInMs: Int): Unit

  /** Seeks the media player to a specific timeline position. */
  fun seekToTimelinePosition(position: SyncMediaTimelinePositionData): Unit

  /** Returns the current timeline position of the media player. */
  val timelinePosition: SyncMediaTimelinePositionData

  /**
   * The approximate elapsed time in milliseconds since the start of the
   * entire media timeline
   *
   * Note that this time is intended for scrub and search type operations, where exact
   * timepoint precision is not required. It should not be used to determine the current
   * timepoint within a playlist. For this, you should instead use the timeline position.
   *
   * @see timelinePosition
   */
  val approximateElapsedTime: Int

  /** Returns the sync media timeline. */
  val timeline: SyncMediaTimeline

  /** Checks if the media player is currently playing. */
  val playing: Boolean

  /** Checks if the media player is currently paused. */
  val paused: Boolean

  /** Checks if the media player is at the start of the sync media playlist. */
  val atStart: Boolean

  /** Checks if the media player is at the end of the sync media playlist. */
  val atEnd: Boolean

  /** Checks if the media player is currently seeking. */
  val seeking: Boolean

  /** Checks if the media player has been destroyed. */
  val destroyed: Boolean

  /** Checks if the media player is ready to play. */
  val ready: Boolean

  /** Checks if the media player is waiting for media object renderers to be attached. */
  val waitingForMediaObjectRenderers: Boolean

  /** Checks if the media player is waiting for the view to be synchronized. */
  val waitingForViewSynchronization: Boolean

  /** Returns the current playback rate of the media player. */
  var playbackRate: Double

  /** Returns the current volume of the media player. */
  var volume: Double

  /** Returns the current mute state of the media player. */
  var muted: Boolean

  /** Adds a listener for media player events, .e.g. when the media player is ready to play, paused, resumed etc */
  fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener): Unit

  /** Removes a listener for media player events, .e.g. when the media player is ready to play, paused, resumed etc */
  fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener): Unit

  /** Adds a listener for media range events, e.g. when a range is created, removed or when the playhead moves. */
  fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener): Unit

  /** Removes a listener for media range events. */
  fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener): Unit

  /** Returns the options used when the player manages reader view synchronization. */
  var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions

  /** Returns how the player waits for reader view synchronization. */
  var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior

  /** Attempts to synchronize the reader view using the given method, position and locator. */
  fun attemptReaderViewSynchronization(method: SyncMediaReaderViewSynchronizationMethod, timelinePosition: SyncMediaTimelinePositionData? = null, locator: SimpleLocatorData? = null, ): Unit

  /** Returns the current playback range of the media player. */
  val playbackRange: SyncMediaPlaybackRangeData?

  /** Sets the playback range of the media player. */
  fun setPlaybackRange(range: SyncMediaTimelineRangeData, options: SyncMediaPlaybackRangeOptions = SyncMediaPlaybackRangeOptions(), ): TelnetroResult<SyncMediaPlaybackRangeData>

  /** Removes the playback range of the media player. */
  fun removePlaybackRange(): Unit
}
