package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Reading system page progression timeline.
 */
public interface PageProgressionTimeline {


    /**
     * See [PageProgressionTimelineType] for a description of the different types of timelines available.
     *
     */
    public val timelineType: PageProgressionTimelineType


    /**
     * Returns the Visible Timeline Range object (see [PageProgressionTimelineRangeData]) for the current content in the current section. This represents the visible timeline range, excluding any duplicate pages.
     *
     * If no content is available, null will be returned instead. This could happen if a book or section fails to load.
     *
     * Note: This range is defined as "Total Page Index" rather than "Content Page Index".
     *
     */
    public val visibleTimelineRange: PageProgressionTimelineRangeData?


    /**
     * Returns the total number of pages in the current section, excluding duplicate pages.
     *
     * Pages in this range are "Total Page Index".
     *
     */
    public val totalNumberOfPages: Int


    /**
     * Calculates and returns the locator that corresponds to the given Total Page Index.
     *
     * A PageProgressionTimelineError with error type `pageNotFound` is returned if there is no page in the timeline with the given index.
     *
     * @param pageIndex The page index in the Page Progression Timeline we want to retrieve the locator to.
     *
     */
    public suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData>


    /**
     * Calculates and returns the locator that corresponds to the given Total Page Index.
     *
     * @param pageIndex The page index in the Page Progression Timeline we want to retrieve the locator to.
     *
     */
    public fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (result: SimpleLocatorData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )


    /**
     * Calculates and returns the locator that corresponds to a given position in the timeline. See [PageProgressionTimelinePositionData].
     * A PageProgressionTimelineError is returned if the there are complications with fetching the data, such as fetching outside the visible timeline range.
     *
     * @param position A position in the timeline.
     *
     */
    public suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData>


    /**
     * Calculates and returns the locator that corresponds to a given position in the timeline. See [PageProgressionTimelinePositionData].
     *
     * @param position A position in the timeline.
     *
     */
    public fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (result: SimpleLocatorData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )


    /**
     * Calculates and returns the position in the timeline that corresponds to the given locator. If the locator cannot be resolved for any reason, a PageProgressionTimelineError is returned instead of a position.
     *
     * @param locator The locator to retrieve the position for in the timeline.
     *
     */
    public suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData>


    /**
     * Calculates and returns the position in the timeline that corresponds to the given locator. If the locator cannot be resolved for any reason, a PageProgressionTimelineError is returned instead of a position.
     *
     * @param locator The locator to retrieve the position for in the timeline.
     *
     */
    public fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (result: PageProgressionTimelinePositionData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )
}
