/*
 * Checks the session, then forwards the registration method to four tracking helpers in order.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnRegister(method: String) {
    AppEvents.checkSession()
    FacebookUtils.onRegister(method)
    FirebaseUtils.onRegister(method)
    KochavaUtils.onRegister(method)
    CleverTapUtils.onRegister(method)
}
