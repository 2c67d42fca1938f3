/*
 * Every member is abstract. Unlike the other listeners, onError here receives a non-null message.
 * getPlayerIntent has the same signature as in the show listener, so one class can implement both.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.NewsItem

/**
 * Callbacks for a listen request of news items. getPlayerIntent may return null to let the player
 * service choose its own intent.
 */
interface PlayerSystemServiceListenForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
    fun onError(message: String)
    fun onShowLoading()
    fun onHideLoading()
    fun onCannotAccess()
    fun onListen()
}
