/*
 * Suspending extension that moves the reader view to the locator carried by a navigation intent
 * event.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

internal suspend fun ReaderTelnetroFragment.navigationIntentGoTo(navigationIntentEvent: NavigationIntentEngineEventData) {
    readerView.goTo(navigationIntentEvent.locator)
}
