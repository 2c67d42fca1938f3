/*
 * Describes how to load a publication from a RandomAccessDataSource as one of two sealed cases,
 * Epub or Pdf. Each case pairs the source with format-specific options, while the base class holds
 * the ReadingSessionOptions that both share. Because the class is sealed, callers can match on the
 * two cases exhaustively.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Deprecated in favor of (EpubRandomAccessDataSourceLoadConfig or EpubResourceProviderLoadConfig for EPUB)
 * and PdfRandomAccessDataSourceLoadConfig for PDF
 */
@Deprecated(message = "Use EpubRandomAccessDataSourceLoadConfig or EpubResourceProviderLoadConfig for EPUB, or PdfRandomAccessDataSourceLoadConfig for PDF instead")
@Suppress("DEPRECATION")
public sealed class PublicationLoadConfiguration(public val readingSessionOptions: ReadingSessionOptions) {
    /**
     * Every option parameter defaults to a newly constructed options object, and the encryption
     * method list defaults to empty, so only the data source and session options are required.
     */
    @Deprecated(message = "Use EpubRandomAccessDataSourceLoadConfig or EpubResourceProviderLoadConfig instead")
    public class Epub(
        public val publicationDataSource: RandomAccessDataSource,
        readingSessionOptions: ReadingSessionOptions,
        public val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
        public val encryptionMethods: List<EncryptionMethod> = listOf(),
        public val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * Reads through to the data source on every access instead of being captured once, so it
         * reflects the source's current size.
         */
        public val size: Long
            get() = publicationDataSource.size
    }

    @Deprecated(message = "Use PdfRandomAccessDataSourceLoadConfig instead")
    public class Pdf(
        public val publicationDataSource: RandomAccessDataSource,
        readingSessionOptions: ReadingSessionOptions,
        public val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
        public val publicationOptions: PdfPublicationOptions = PdfPublicationOptions()
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * Same pass-through size as in Epub.
         */
        public val size: Long
            get() = publicationDataSource.size
    }
}
