/*
 * Checks the session, then forwards the possibly null search terms to four tracking helpers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnSearch(terms: String?) {
    AppEvents.checkSession()
    FacebookUtils.onSearch(terms)
    FirebaseUtils.onSearch(terms)
    KochavaUtils.onSearch(terms)
    CleverTapUtils.onSearch(terms)
}
