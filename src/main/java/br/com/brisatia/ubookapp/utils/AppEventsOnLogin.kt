/*
 * Passes the login method unchanged to four analytics helpers after checkSession.
 */
package br.com.brisatia.ubookapp.utils

fun onLogin(method: String) {
    AppEvents.checkSession()
    FacebookUtils.onLogin(method)
    FirebaseUtils.onLogin(method)
    KochavaUtils.onLogin(method)
    CleverTapUtils.onLogin(method)
}
