/*
 * Builds the EPUB load-success callback, which passes the loaded publication to
 * onPublicationLoaded.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.EpubReaderPublication

fun epubPublicationLoadedHandler(fragment: ReaderTelnetroFragment): (EpubReaderPublication) -> Unit {
    return {
        fragment.onPublicationLoaded(it)
    }
}
