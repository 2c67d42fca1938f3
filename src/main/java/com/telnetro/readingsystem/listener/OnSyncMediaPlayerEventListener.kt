/*
 * Callbacks for a synchronized media player: ready, end reached, play, pause, seeking, waiting,
 * segment activity and duration, reader view synchronization state, timeline position and errors.
 * The first four callbacks carry no data, and each of the others receives its own event or state
 * type.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

interface OnSyncMediaPlayerEventListener {
  fun onReady()

  fun onEndReached()

  fun onPlay()

  fun onPaused()

  fun onSeeking(event: SyncMediaEngineEventData)

  fun onSeeked(event: SyncMediaEngineEventData)

  fun onWaiting(event: SyncMediaWaitingEngineEventData)

  fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData)

  fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData)

  fun onSegmentFinished(event: SyncMediaEngineEventData)

  fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData)

  /**
   * Passes an approximate elapsed time in milliseconds as an Int, apart from the timeline position
   * data.
   */
  fun onTimelinePositionChanged(timelinePositionData: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int)

  fun onError(event: SyncMediaErrorEngineEventData)
}
