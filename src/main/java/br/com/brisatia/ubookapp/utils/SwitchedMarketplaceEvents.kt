/*
 * Checks the event session first, then reports a marketplace switch, with the previous and new
 * marketplace, to four analytics helpers in turn.
 */
package br.com.brisatia.ubookapp.utils

internal fun switchedMarketplaceEvents(previous: String, newMarketplace: String) {
    AppEvents.checkSession()
    FacebookUtils.onSwitchedMarketplace(previous, newMarketplace)
    FirebaseUtils.onSwitchedMarketplace(previous, newMarketplace)
    KochavaUtils.onSwitchedMarketplace(previous, newMarketplace)
    CleverTapUtils.onSwitchedMarketplace(previous, newMarketplace)
}
