/*
 * Callbacks for a publication media element: ready, waiting, playing, paused, time changes and
 * seeks, and entering or leaving the visible pages. Every callback takes the same event data type.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData

interface OnMediaElementEventListener {
  fun onMediaElementReady(event: PublicationMediaElementEngineEventData)

  fun onMediaElementWaiting(event: PublicationMediaElementEngineEventData)

  fun onMediaElementPlay(event: PublicationMediaElementEngineEventData)

  fun onMediaElementPaused(event: PublicationMediaElementEngineEventData)

  fun onMediaElementCurrentTimeChanged(event: PublicationMediaElementEngineEventData)

  fun onMediaElementSeeked(event: PublicationMediaElementEngineEventData)

  /**
   * Paired with onMediaElementOutsideVisiblePages, so together they report a crossing of the
   * visible pages in either direction.
   */
  fun onMediaElementInsideVisiblePages(event: PublicationMediaElementEngineEventData)

  fun onMediaElementOutsideVisiblePages(event: PublicationMediaElementEngineEventData)
}
