/*
 * Curried function value: given a fragment, it returns the PDF load-failure callback, which
 * reports the exception message and stack through onPublicationLoadError.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.exception.TelnetroException

internal val pdfPublicationLoadErrorHandler: (ReaderTelnetroFragment) -> (TelnetroException) -> Unit = { fragment: ReaderTelnetroFragment ->
    { e: TelnetroException ->
        fragment.onPublicationLoadError("Error when load publication (PDF) - ${e.message} - ${e.stack}")
    }
}
