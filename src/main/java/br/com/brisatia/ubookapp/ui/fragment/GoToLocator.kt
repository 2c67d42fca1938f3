/*
 * Suspending extension that moves the fragment's reader view to the given locator.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData

suspend fun ReaderTelnetroFragment.goToLocator(locator: SimpleLocatorData) {
    readerView.goTo(locator)
}
