/*
 * Curried function value: given a fragment, it returns the PDF load-success callback, which hands
 * the publication to onPublicationLoaded.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.PdfReaderPublication

internal val pdfPublicationLoadedHandler: (ReaderTelnetroFragment) -> (PdfReaderPublication) -> Unit = { fragment: ReaderTelnetroFragment ->
    {
        fragment.onPublicationLoaded(it)
    }
}
