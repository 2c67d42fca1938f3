/*
 * Key press and key release callbacks, each receiving the keyboard event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.KeyboardEngineEventData

interface OnKeyboardEventListener {
  fun onKeyDown(event: KeyboardEngineEventData)

  fun onKeyUp(event: KeyboardEngineEventData)
}
