package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.TextSearchQueryOptions

/**
 * The `ReaderDocumentSearch` interface exposes the Document Level API for text search. This interface can be used to
 * search the full text content of a publication.
 */
public interface ReaderDocumentSearch {

    /**
     * Creates a `ReaderDocumentSearchQuery` from a text search input.
     * @param queryString The string to search for.
     * @param options The options for the text query.
     */
    public fun createTextQuery(
        queryString: String,
        options: TextSearchQueryOptions = TextSearchQueryOptions()
    ): ReaderDocumentSearchQuery

    /**
     * Creates a `ReaderViewSearchAgent`, bound to the specified `ReaderViewAnnotationLayer`.
     * @param annotationLayer The annotation layer to render search results in.
     */
    public fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent

    /**
     * Destroy the `ReaderViewSearchAgent`.
     * @param agent The search agent to destroy.
     */
    public fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent)

}
