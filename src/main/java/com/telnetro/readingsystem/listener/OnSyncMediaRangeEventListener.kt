/*
 * Callbacks for when a sync media playback range is removed or reaches its end.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData

interface OnSyncMediaRangeEventListener {
  fun onPlaybackRangeRemoved(event: SyncMediaRangeEngineEventData)

  fun onPlaybackRangeEndReached(event: SyncMediaRangeEngineEventData)
}
