/*
 * Checks the session, then hands the possibly null terms of a clicked search result to four
 * tracking helpers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnSearchResultClick(terms: String?) {
    AppEvents.checkSession()
    FacebookUtils.onSearchResultClick(terms)
    FirebaseUtils.onSearchResultClick(terms)
    KochavaUtils.onSearchResultClick(terms)
    CleverTapUtils.onSearchResultClick(terms)
}
