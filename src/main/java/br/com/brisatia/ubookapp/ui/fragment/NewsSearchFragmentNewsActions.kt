/*
 * Passes a news search result to NewsHelper, either as a share view or as a favorite; these
 * extensions touch no views, so a caller may run them off the main thread.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.NewsItem
import com.brisatia.helper.NewsHelper

/**
 * Records the share of a search result as a news view of the share type, without syncing; runs on
 * the IO dispatcher while the share sheet opens.
 */
internal fun NewsSearchFragment.shareNewsInBackground(newsItem: NewsItem) {
    NewsHelper.markAsViewed(newsItem, NewsHelper.TYPE_NEWS_SHARE, false)
}

/**
 * Marks a search result as a favorite news item; runs on the IO dispatcher.
 */
internal fun NewsSearchFragment.favoriteNewsInBackground(newsItem: NewsItem) {
    NewsHelper.markAsFavorite(newsItem)
}
