package br.com.brisatia.ubookapp.ui.fragment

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
