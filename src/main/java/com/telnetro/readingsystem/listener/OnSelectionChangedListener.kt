/*
 * Callback receiving the event data that describes a changed selection.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

interface OnSelectionChangedListener {
  fun onSelectionChanged(eventData: SelectionChangedEngineEventData)
}
