/*
 * The defaults let Kotlin callers write onError(message) for a plain failure. onFailed has an
 * empty body, so overriding it is optional.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Outcome of opening a product in the reader. onError's flags choose whether the error should lead
 * to subscription or upgrade (a plain failure message passes neither); onFailed reports a download
 * that did not complete.
 */
interface ReaderSystemServiceProcessListener {
    fun onSuccess()
    fun onError(message: String?, goToSubscription: Boolean = false, showUpgrade: Boolean = false)
    fun onFailed() {}
}
