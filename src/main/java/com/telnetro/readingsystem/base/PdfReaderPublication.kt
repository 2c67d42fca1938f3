package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Class representing a publication in the PDF format.
 */
public interface PdfReaderPublication : ReaderPublication {
    /**
     * Source publication metadata for a PDF publication.
     */
    public val sourcePublicationMetadata: PdfPublicationMetadata

    /**
     * Configuration options for reading a publication in the PDF format.
     */
    public var options: PdfReaderPublicationOptions

    /**
     * Create the content position timeline for a set of reader documents
     * @param readerDocuments A list of reader documents for which to create the content position timeline.
     * @param progressCallback Optional callback for content position timeline creation progress.
     */
    public suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (progress: Double) -> Unit = {}
    ): TelnetroResult<ContentPositionTimeline>

    /**
     * Create the content position timeline for a set of reader documents
     * @param readerDocuments A list of reader documents for which to create the content position timeline.
     * @param onSuccess Callback invoked if the content position timeline was created successfully.
     * @param onError Callback invoked if an error occurred while creating the content position timeline.
     * @param progressCallback Optional callback for content position timeline creation progress.
     */
    public fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (contentPositionTimeline: ContentPositionTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit = {}
    )
}
