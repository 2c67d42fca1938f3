/*
 * Holds process-wide counters for query and agent ids, plus the key that pairs a publication id
 * with a reader document index.
 */
package search

/**
 * Next id of a search query; each query takes the value and increments it.
 */
internal object QueryIdSequence {
    var value = 0
}

/**
 * Next id of a search agent; each agent takes the value and increments it.
 */
internal object AgentIdSequence {
    var value = 0
}

/**
 * Key of the annotations that the search results of one reader document were rendered with.
 */
internal data class DocumentKey(val publicationId: Int, val readerDocumentIndex: Int)
