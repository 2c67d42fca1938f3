/*
 * Has only getPlayerIntent. context and newsItem may be null, so implementers must handle both.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.NewsItem

/**
 * Supplies the player Intent for a news item; null falls back to the default player screen.
 */
interface PlayerSystemServiceShowForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
}
