/*
 * Renderer scroll callbacks, where only the end of a scroll carries event data and start and
 * cancel carry none.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.RendererScrollEngineEventData

interface OnRendererScrollEventListener {
  fun onRendererScrollStarted()

  fun onRendererScrollEnded(event: RendererScrollEngineEventData)

  fun onRendererScrollCanceled()
}
