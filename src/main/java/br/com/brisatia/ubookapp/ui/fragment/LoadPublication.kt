/*
 * Starts loading a publication from a random-access source into the reading engine, choosing the
 * PDF or EPUB path by format. Each path builds session options, then calls the matching engine
 * load method with handler factories from this package, which send the result to
 * onPublicationLoaded or onPublicationLoadError. A null or any other format loads nothing and
 * calls neither handler.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.telnetro.BrisatiaEncryptionMethod
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.brisatia.helper.CustomerHelper

fun ReaderTelnetroFragment.loadPublication(format: ReaderFileFormat?, source: RandomAccessDataSource) {
    when (format) {
        ReaderFileFormat.PDF -> {
            // Session options pair the product's catalog id, as a string, with the customer token
            // read on each load.
            val readingSessionOptions = ReadingSessionOptions(
                product.catalogId.toString(),
                CustomerHelper.getToken()
            )

            val encryptionMethods: List<BrisatiaEncryptionMethod> = listOf(BrisatiaEncryptionMethod())

            // The outcome is reported only through these two callbacks, each bound to this
            // fragment.
            readingSystemEngine.loadPdf(
                PdfRandomAccessDataSourceLoadConfig(
                    source,
                    readingSessionOptions,
                    PdfReaderPublicationOptions()
                ),
                pdfPublicationLoadedHandler(this),
                pdfPublicationLoadErrorHandler(this)
            )
        }
        ReaderFileFormat.EPUB -> {
            val readingSessionOptions = ReadingSessionOptions(
                product.catalogId.toString(),
                CustomerHelper.getToken()
            )

            // This one-element list is passed to the EPUB load config as its encryption methods.
            val encryptionMethods: List<BrisatiaEncryptionMethod> = listOf(BrisatiaEncryptionMethod())

            readingSystemEngine.loadEpub(
                EpubRandomAccessDataSourceLoadConfig(
                    source,
                    readingSessionOptions,
                    EpubReaderPublicationOptions(),
                    encryptionMethods
                ),
                epubPublicationLoadedHandler(this),
                epubPublicationLoadErrorHandler(this)
            )
        }
        else -> {}
    }
}
