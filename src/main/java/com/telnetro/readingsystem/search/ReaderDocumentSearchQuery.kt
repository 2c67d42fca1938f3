package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderDocument

/**
 * A search query that can be run over reader documents.
 */
interface ReaderDocumentSearchQuery {
    /**
     * Runs the query over [readerDocuments] and returns an iterator over the results.
     */
    fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator
}
