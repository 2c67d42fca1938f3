/*
 * Calls AppEvents.checkSession, then signals a support request to four tracking helpers, passing
 * no data.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnRequestSupport() {
    AppEvents.checkSession()
    FacebookUtils.onRequestSupport()
    FirebaseUtils.onRequestSupport()
    KochavaUtils.onRequestSupport()
    CleverTapUtils.onRequestSupport()
}
