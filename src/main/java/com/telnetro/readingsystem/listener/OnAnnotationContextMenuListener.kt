/*
 * Callback receiving an annotation and the mouse event data when a context menu is shown for that
 * annotation.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

interface OnAnnotationContextMenuListener {
  fun onContextMenuShown(
    annotation: ReaderViewAnnotation,
    eventData: MouseEngineEventData,
  )
}
