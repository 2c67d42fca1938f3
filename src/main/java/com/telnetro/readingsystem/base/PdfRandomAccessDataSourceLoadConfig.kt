/*
 * Bundles the inputs for loading a PDF publication from random-access data. The data source and
 * the session options are required, while the reader and publication options fall back to
 * defaults.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Each default argument creates a new options instance every time this class is constructed.
 */
public class PdfRandomAccessDataSourceLoadConfig(
    public val publicationDataSource: RandomAccessDataSource,
    public val readingSessionOptions: ReadingSessionOptions,
    public val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
    public val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
)
