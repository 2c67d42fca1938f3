package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * These suspend variants return values directly, with no TelnetroResult wrapper and no callbacks.
 */
public interface PageProgressionTimelineInteractor {
    
    
    public suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData
    
    public suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData
    
    public suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData
}
