/*
 * Describes a location in content that can be compared with other locators, turned into new
 * locations, and used to fetch navigation references and the reader documents it touches.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Each operation has two forms: a callback pair (onSuccess, onError) and a suspend function
 * returning TelnetroResult. When adding an operation, add both forms.
 */
public interface ContentLocation {
    public val locator: SimpleLocatorData

    /**
     * Text around this location is read through this resolver, whose methods return plain Strings
     * instead of TelnetroResult values.
     */
    public val contentResolver: ContentLocationContentResolver

    /**
     * equalsLocator is not equals(): it compares against a SimpleLocatorData, not another
     * ContentLocation, and reports its answer through callbacks. Because of that, it cannot back
     * equals or hashCode.
     */
    public fun equalsLocator(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    public fun contains(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    public fun intersects(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    public fun isBefore(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    public fun isAfter(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     * collapseToStart, collapseToEnd and createRangeTo hand back a new ContentLocation instead of
     * a Boolean, so the result can itself be compared or collapsed again.
     */
    public fun collapseToStart(onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit): Unit

    /**
     * With the out projection, an implementation can return a TelnetroResult typed with its own
     * ContentLocation subtype.
     */
    public suspend fun collapseToStart(): TelnetroResult<out ContentLocation>

    public fun collapseToEnd(onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun collapseToEnd(): TelnetroResult<out ContentLocation>

    public fun createRangeTo(endLocation: SimpleLocatorData, onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit): Unit

    public suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<out ContentLocation>

    public fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit

    public suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData>

    public fun fetchReaderDocuments(onSuccess: (List<ReaderDocument>) -> Unit, onError: (TelnetroException) -> Unit): Unit

    /**
     * The out projection lets an implementation return a result holding a list of a ReaderDocument
     * subtype.
     */
    public suspend fun fetchReaderDocuments(): TelnetroResult<out List<ReaderDocument>>
}
