/*
 * Callbacks for changed visible content: the list of visible pages, and the visible range, which
 * may be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.VisiblePageData

interface OnVisibleContentChangedListener {
  fun onVisiblePagesChanged(visiblePages: List<VisiblePageData>)
  fun onVisibleRangeChanged(visibleRange: SimpleLocatorData?)
}
