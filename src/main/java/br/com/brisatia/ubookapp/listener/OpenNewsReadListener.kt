/*
 * All four callbacks are abstract, so implementers must supply each one.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Callbacks for opening a news article: loading show/hide, opened, or access denied.
 */
interface OpenNewsReadListener {
    fun onShowLoading()
    fun onHideLoading()
    fun onOpen()
    fun onCannotAccess()
}
