package br.com.brisatia.ubookapp.ui.fragment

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
