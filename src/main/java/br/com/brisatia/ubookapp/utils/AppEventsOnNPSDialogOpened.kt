/*
 * Reports the NPS dialog opening to the helpers in onNPSDialogFinished's order.
 */
package br.com.brisatia.ubookapp.utils

fun onNPSDialogOpened() {
    AppEvents.checkSession()
    FirebaseUtils.onNPSDialogOpened()
    KochavaUtils.onNPSDialogOpened()
    FacebookUtils.onNPSDialogOpened()
    CleverTapUtils.onNPSDialogOpened()
}
