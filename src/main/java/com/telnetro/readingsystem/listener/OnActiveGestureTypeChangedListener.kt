/*
 * Callback contract for a change of active gesture type, receiving its event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData

interface OnActiveGestureTypeChangedListener {
  fun onActiveGestureTypeChanged(event: ActiveGestureTypeChangedEngineEventData)
}
