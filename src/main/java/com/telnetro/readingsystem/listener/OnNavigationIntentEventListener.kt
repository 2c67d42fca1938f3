package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

/**
 * Listener for navigation intent events within the reading system.
 * <p>
 * Implement this interface to receive callbacks when navigation intent events occur
 * within the reading system.
 */
interface OnNavigationIntentEventListener {
  /**
   * Called when a navigation intent event occurs.
   *
   * @param navigationIntentEvent Data about the navigation intent event
   */
  fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData)
}
