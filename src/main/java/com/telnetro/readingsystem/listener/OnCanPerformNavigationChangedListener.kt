package com.telnetro.readingsystem.listener

/**
 * Listener for when the reader view's ability to perform navigation changes.
 *
 * This interface defines callback methods that are triggered when certain navigation
 * capabilities (like going forward, backward, or to a specific target) become available
 * or unavailable.
 */
interface OnCanPerformNavigationChangedListener {
  /**
   * Called when the ability to navigate to a specific target changes.
   *
   * @param canPerformGoTo Whether the reader view can navigate to a specific target.
   */
  fun onCanPerformGoToChanged(canPerformGoTo: Boolean)

  /**
   * Called when the ability to navigate to the next content changes.
   *
   * @param canPerformNext Whether the reader view can navigate to the next content.
   */
  fun onCanPerformNextChanged(canPerformNext: Boolean)

  /**
   * Called when the ability to navigate to the previous content changes.
   *
   * @param canPerformPrevious Whether the reader view can navigate to the previous content.
   */
  fun onCanPerformPreviousChanged(canPerformPrevious: Boolean)
}
