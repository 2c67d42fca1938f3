/*
 * One callback with no argument covers both the close and the failure.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Told when the popup web view is closed or could not be shown.
 */
interface ShowPopupWithURLListener {
    fun onDismiss()
}
