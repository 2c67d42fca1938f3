/*
 * Sends the NPS rating to the Firebase, Kochava, Facebook and CleverTap helpers, in that order.
 */
package br.com.brisatia.ubookapp.utils

fun onNPSDialogFinished(rating: Int) {
    AppEvents.checkSession()
    FirebaseUtils.onNPSDialogFinished(rating)
    KochavaUtils.onNPSDialogFinished(rating)
    FacebookUtils.onNPSDialogFinished(rating)
    CleverTapUtils.onNPSDialogFinished(rating)
}
