/*
 * Callback naming one annotation whose intersection with the visible range has changed.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ReaderViewAnnotation

interface OnAnnotationIntersectsVisibleRangeChangedListener {
  fun onAnnotationIntersectsVisibleRangeChanged(annotation: ReaderViewAnnotation)
}
