/*
 * Callback receiving the new reading position as simple locator data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData

interface OnReadingPositionChangedListener {
  fun onReadingPositionChanged(readingPosition: SimpleLocatorData)
}
