/*
 * Callbacks for the page progression timeline: progress during a recalculation, the finished
 * timeline, and changes to its visible range.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PageProgressionTimeline

interface OnPageProgressionTimelineEventListener {
  fun onPageProgressionTimelineRecalculating(progress: Double)
  fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline)
  fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline)
}
