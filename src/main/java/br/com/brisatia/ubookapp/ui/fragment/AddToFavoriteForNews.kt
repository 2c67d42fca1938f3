package br.com.brisatia.ubookapp.ui.fragment

import kotlinx.coroutines.CoroutineScope
import com.brisatia.systemservice.MyNewsSystemServiceAddData
import com.cioccarellia.kite.Kite
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.R
import android.widget.Toast
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.addToFavoriteForNews(newsItem: NewsItem) {
    // Adds the news item for the current customer's token; the result is handed to the UI update
    // on the main thread.
    val task = MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken())
    withContext(Dispatchers.Main) {
        addToFavoriteForNewsUpdate(task, this@addToFavoriteForNews)
    }
}

/**
 * The block PlayerFragment launches on the IO dispatcher for addToFavoriteForNews.
 */
internal fun addToFavoriteForNewsBlock(newsItem: NewsItem, fragment: PlayerFragment): suspend CoroutineScope.() -> Unit =
    { fragment.addToFavoriteForNews(newsItem) }

/**
 * Runs on the main thread with the service result; the player button was already switched by the
 * caller, so only a successful change is confirmed to the user.
 */
internal fun addToFavoriteForNewsUpdate(task: MyNewsSystemServiceAddData, fragment: PlayerFragment) {
    if (task.added && fragment.context != null) {
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT).show()
    }
}

