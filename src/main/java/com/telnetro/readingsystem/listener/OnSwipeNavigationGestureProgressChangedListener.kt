/*
 * Callback reporting the progress of a swipe navigation gesture through its event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData

interface OnSwipeNavigationGestureProgressChangedListener {
  fun onSwipeNavigationGestureProgressChanged(event: SwipeNavigationGestureProgressEngineEventData)
}
