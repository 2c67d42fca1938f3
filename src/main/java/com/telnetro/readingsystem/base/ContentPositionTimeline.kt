/*
 * Maps between SimpleLocatorData and integer positions on a timeline measured in unit and spanning
 * length. fetchTimelinePosition and fetchLocator convert single points in opposite directions, and
 * fetchTimelineRange and fetchLocatorAsRange do the same for spans. Each operation has both a
 * suspend form and a callback form.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

public interface ContentPositionTimeline {
    public val unit: ContentPositionTimelineUnit

    public val length: Int

    public val readerDocuments: List<ReaderDocument>

    public val serializedData: String

    public suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int>

    public fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (Int) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun fetchLocator(timelinePosition: Int): TelnetroResult<SimpleLocatorData>

    public fun fetchLocator(timelinePosition: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange>

    public fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (IntegerRange) -> Unit, onError: (TelnetroException) -> Unit): Unit

    /**
     * start and end are timeline positions, counted in the same unit as length.
     */
    public suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData>

    public fun fetchLocatorAsRange(start: Int, end: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean>

    public fun intersectsLocator(locator: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit
}
