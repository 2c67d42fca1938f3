/*
 * Reports entering kids mode to four analytics helpers after AppEvents.checkSession.
 */
package br.com.brisatia.ubookapp.utils

fun onEnterKidsMode() {
    AppEvents.checkSession()
    FacebookUtils.onEnterKidsMode()
    FirebaseUtils.onEnterKidsMode()
    KochavaUtils.onEnterKidsMode()
    CleverTapUtils.onEnterKidsMode()
}
