/*
 * Builds a deferred action that opens the event locator's source URL outside the reader, reading
 * the fragment's context only when invoked.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.AppLinkUtil
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

internal fun externalLinkOpener(fragment: ReaderTelnetroFragment, navigationIntentEvent: NavigationIntentEngineEventData): () -> Unit {
    return {
        AppLinkUtil.openExternalURL(fragment.context, navigationIntentEvent.locator.sourceUrl)
    }
}
