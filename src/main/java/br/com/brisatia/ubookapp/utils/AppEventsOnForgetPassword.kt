/*
 * Reports a forgotten-password action to four analytics helpers after AppEvents.checkSession.
 */
package br.com.brisatia.ubookapp.utils

fun onForgetPassword() {
    AppEvents.checkSession()
    FacebookUtils.onForgetPassword()
    FirebaseUtils.onForgetPassword()
    KochavaUtils.onForgetPassword()
    CleverTapUtils.onForgetPassword()
}
