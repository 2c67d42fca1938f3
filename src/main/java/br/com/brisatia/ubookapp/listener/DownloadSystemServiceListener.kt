/*
 * Both members are abstract, so every implementer must handle both success and failure.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Outcome of adding an item to the download queue. On error the two flags choose whether the
 * message should lead to subscription or upgrade; a null message means no text of its own.
 */
interface DownloadSystemServiceListener {
    fun onSuccess()
    fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean)
}
