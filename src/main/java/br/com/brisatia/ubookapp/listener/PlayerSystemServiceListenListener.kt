/*
 * Callback contract for playback: it supplies the player Intent and receives loading, error,
 * preview and listen notifications, where errors carry a message and two flags.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

interface PlayerSystemServiceListenListener {
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent?
    fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean)
    fun onShowLoading()
    fun onHideLoading()
    fun onListenPreview(product: Product)
    fun onListen()
}
