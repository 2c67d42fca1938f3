package br.com.brisatia.ubookapp.ui.fragment

import org.readium.r2.shared.publication.Locator

// Apenas acessa as locations do Locator recebido; o valor não é usado
suspend fun ReaderReadium2Fragment.checkLocatorLocations(locator: Locator) {
    // Reads the locations property only; no state changes.
    locator.locations
}
