package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Exposes extended features for text search using the View Level API. A `ReaderViewSearchAgent` can compare search
 * results to items rendered in the ReaderView. It also provides a mechanism for rendering highlights for search results.
 *
 */
public interface ReaderViewSearchAgent {

    /**
     * Sets annotation options for the given search result items.
     *
     * @param searchResultItems The search result items to set annotation options for.
     * @param options Annotation options.
     */
    public fun setSearchResultItemAnnotationOptions(
        searchResultItems: List<SearchResultItem>,
        options: ReaderViewAnnotationOptions
    )

    /**
     * Clears all search result item annotation options.
     */
    public fun clearAllSearchResultItemAnnotationOptions()

    /**
     * Converts a `ReaderViewAnnotation` object to a `SearchResultItem`, provided that the annotation was rendered as a
     * result of calling `setSearchResultItemAnnotationOptions`.
     *
     * @param annotation The annotation to convert.
     * @returns A `SearchResultItem` or null.
     */
    public fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem?

    /**
     * Sets the search query to be run in the `ReaderViewSearchAgent`.
     * @param query The search query to be used.
     */
    public fun setSearchQuery(query: ReaderDocumentSearchQuery?)
}
