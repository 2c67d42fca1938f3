/*
 * Callback receiving the clicked annotation together with the mouse event data that came with the
 * click.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

interface OnAnnotationClickListener {
  fun onAnnotationClick(
    annotation: ReaderViewAnnotation,
    eventData: MouseEngineEventData,
  )
}
