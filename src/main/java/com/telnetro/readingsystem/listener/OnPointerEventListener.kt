/*
 * Pointer callbacks for down, move, up and cancel, each receiving the pointer event data for that
 * step.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PointerEngineEventData

interface OnPointerEventListener {
  fun onPointerDown(event: PointerEngineEventData)

  fun onPointerMove(event: PointerEngineEventData)

  fun onPointerUp(event: PointerEngineEventData)

  fun onPointerCancel(event: PointerEngineEventData)
}
