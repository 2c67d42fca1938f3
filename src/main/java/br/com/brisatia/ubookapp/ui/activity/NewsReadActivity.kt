/*
 * Opens the news reader from an Intent built by newIntent. The item, the list around it and a
 * search-audio flag travel as extras, and they are read back here to create the details fragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainDetailsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil

import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem

/**
 * Reads a news item among the items around it: hosts NewsMainDetailsFragment, which pages through
 * newsAround starting at newsItem.
 */
class NewsReadActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        // Reads the extras back under the same keys that newIntent wrote. Those keys are private,
        // so only newIntent can build a matching Intent.
        val newsAround = ParcelableUtil.getParcelableArrayList<NewsItem>(intent, NEWS_AROUND_PARAM)
        val newsItem = ParcelableUtil.getParcelable<NewsItem>(intent, NEWS_ITEM_PARAM)
        // An Intent without this extra reads as false.
        val isNewsSearchAudio = intent.getBooleanExtra(NEWS_SEARCH_AUDIO_PARAM, false)
        return NewsMainDetailsFragment.newInstance(newsAround, newsItem, isNewsSearchAudio)
    }

    companion object {
        /**
         * Both newIntent and getFragmentInstance use these constants, so changing a key string
         * needs no other change.
         */
        private const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"
        private const val NEWS_AROUND_PARAM = "NEWS_AROUND_PARAM"
        private const val NEWS_SEARCH_AUDIO_PARAM = "NEWS_SEARCH_AUDIO_PARAM"

        /**
         * The channel is not carried: the details screen looks it up again from each item's
         * newsChannelId as the pages change.
         */
        @JvmStatic
        fun newIntent(context: Context, newsItem: NewsItem, channel: NewsChannel?,
                      newsAround: ArrayList<NewsItem>, isNewsSearchAudio: Boolean): Intent {
            val intent = Intent(context, NewsReadActivity::class.java)
            intent.putExtra(NEWS_ITEM_PARAM, newsItem)
            intent.putExtra(NEWS_AROUND_PARAM, newsAround)
            // Stored as a plain Boolean extra, which getBooleanExtra reads back directly.
            intent.putExtra(NEWS_SEARCH_AUDIO_PARAM, isNewsSearchAudio)
            return intent
        }
    }
}
