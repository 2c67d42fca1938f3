/*
 * Shows the details of a news item inside its surrounding list. The companion builds the launch
 * intent with the list, the selected item and an optional audio-search flag. getFragmentInstance
 * reads these back under the same keys and passes them to the details fragment.
 */
package br.com.brisatia.ubookapp.ui.activity.news

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainDetailsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil

import com.brisatia.domain.NewsItem

class NewsDetailsActivity : BaseActivity() {
  override fun getFragmentInstance(): BaseFragment {
    val intent = intent
    // Either value may be null if the extra is missing. They are passed to the fragment as they
    // are.
    val newsItemList = ParcelableUtil.getParcelableArrayList<NewsItem>(intent, NEWS_ITEM_LIST_PARAM)
    val newsItem = ParcelableUtil.getParcelable<NewsItem>(intent, NEWS_ITEM_PARAM)
    // The flag reads as false when it was never put, as with the three-argument newIntent, or when
    // it was put as null.
    val newsSearchAudio = intent.getBooleanExtra(NEWS_ITEM_SEARCH_AUDIO, false)
    return NewsMainDetailsFragment.newInstance(newsItemList, newsItem, newsSearchAudio)
  }

  companion object {
    const val NEWS_ITEM_LIST_PARAM: String = "NEWS_ITEM_LIST_PARAM"
    const val NEWS_ITEM_PARAM: String = "NEWS_ITEM_PARAM"
    const val NEWS_ITEM_SEARCH_AUDIO: String = "NEWS_ITEM_SEARCH_AUDIO"

    /**
     * JvmStatic lets Java callers use NewsDetailsActivity.newIntent without going through
     * Companion.
     */
    @JvmStatic
    fun newIntent(context: Context, newsItemList: ArrayList<NewsItem>, newsItem: NewsItem): Intent {
      val intent = Intent(context, NewsDetailsActivity::class.java)
      intent.putExtra(NEWS_ITEM_LIST_PARAM, newsItemList)
      intent.putExtra(NEWS_ITEM_PARAM, newsItem)
      return intent
    }

    @JvmStatic
    fun newIntent(context: Context, newsItemList: ArrayList<NewsItem>, newsItem: NewsItem, isNewsSearchAudio: Boolean?): Intent {
      val intent = Intent(context, NewsDetailsActivity::class.java)
      intent.putExtra(NEWS_ITEM_LIST_PARAM, newsItemList)
      intent.putExtra(NEWS_ITEM_PARAM, newsItem)
      // A nullable Boolean is boxed when stored, so passing null stores null, and
      // getFragmentInstance then reads it as false.
      intent.putExtra(NEWS_ITEM_SEARCH_AUDIO, isNewsSearchAudio)
      return intent
    }
  }
}
