/*
 * Builds the EPUB load-failure callback, which passes the exception's message and stack to
 * onPublicationLoadError.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.exception.TelnetroException

fun epubPublicationLoadErrorHandler(fragment: ReaderTelnetroFragment): (TelnetroException) -> Unit {
    return { e: TelnetroException ->
        fragment.onPublicationLoadError("Error when load publication (EPUB) - ${e.message} - ${e.stack}")
    }
}
