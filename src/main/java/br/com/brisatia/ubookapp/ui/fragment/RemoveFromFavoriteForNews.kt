package br.com.brisatia.ubookapp.ui.fragment

import kotlinx.coroutines.CoroutineScope
import com.brisatia.systemservice.MyNewsSystemServiceRemoveByListData
import com.cioccarellia.kite.Kite
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.R
import android.widget.Toast
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.removeFromFavoriteForNews(newsItem: NewsItem) {
    // The service removes by a list of ids, so the single news item is wrapped in a one-element
    // list.
    val task = MyNewsSystemService.removeByList(ArrayList<Long>().apply {
        add(newsItem.newsItemId)
    }, CustomerHelper.getToken())
    withContext(Dispatchers.Main) {
        removeFromFavoriteForNewsUpdate(task, this@removeFromFavoriteForNews)
    }
}

/**
 * The block PlayerFragment launches on the IO dispatcher for removeFromFavoriteForNews.
 */
internal fun removeFromFavoriteForNewsBlock(newsItem: NewsItem, fragment: PlayerFragment): suspend CoroutineScope.() -> Unit =
    { fragment.removeFromFavoriteForNews(newsItem) }

/**
 * Runs on the main thread with the service result; the player button was already switched by the
 * caller, so only a successful change is confirmed to the user.
 */
internal fun removeFromFavoriteForNewsUpdate(task: MyNewsSystemServiceRemoveByListData, fragment: PlayerFragment) {
    if (task.removed && fragment.context != null) {
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
    }
}

