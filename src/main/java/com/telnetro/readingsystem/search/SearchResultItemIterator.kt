package com.telnetro.readingsystem.search

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * An object implementing the SearchResultItemIterator defines an interface to iterate search results. Using the
 * iterator helps manage the cost of running a search query that can return a large number of results.
 */
public interface SearchResultItemIterator {
    /**
     * Returns the next search result, or `null` when the iteration is complete.
     *
     * @returns A result holding a `SearchResultItem` object.
     */
    public suspend fun next(): TelnetroResult<SearchResultItem?>

    /**
     * Take at most `numberOfItems` items or until iteration is complete, and return the resulting search results in a
     * list.
     *
     * @param numberOfItems The number of items to take.
     * @returns A result holding a list of `SearchResultItem` objects.
     */
    public suspend fun take(numberOfItems: Int): TelnetroResult<List<SearchResultItem>>

    /**
     * Iterate until complete and return a result holding a list containing all `SearchResultItem` that
     * remain in the iterator.
     *
     * @returns A result holding a list of `SearchResultItem` objects.
     */
    public suspend fun takeRemaining(): TelnetroResult<List<SearchResultItem>>
}
