/*
 * Hosts the channel-management fragment, configured by a first-time flag. The flag comes from
 * saved state or the launch intent, and is read before base creation. The created fragment is kept
 * so that back and home presses can be forwarded to it.
 */
package br.com.brisatia.ubookapp.ui.activity.news

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsManageChannelListFragment

class NewsManageChannelListActivity : BaseActivity() {
  /**
   * Defaults to false when neither saved state nor the intent provides FIRST_TIME_ARG.
   */
  private var firstTime = false
  private var fragment: NewsManageChannelListFragment? = null
  override fun getFragmentInstance(): BaseFragment {
    val newFragment = NewsManageChannelListFragment.newInstance(firstTime)
    // Keeps the instance so that back and home presses reach this exact fragment.
    fragment = newFragment
    return newFragment
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // When saved state is present, it is used instead of the intent extras.
    val bundle: Bundle? = savedInstanceState ?: intent.getExtras()
    if (bundle != null) {
      firstTime = bundle.getBoolean(FIRST_TIME_ARG)
    }
    // Called only after firstTime is set, so the value is ready if the base class builds the
    // fragment during onCreate.
    super.onCreate(savedInstanceState)
  }

  /**
   * The base back handling runs only when no fragment was created.
   */
  override fun onBackPressed() {
    if (fragment != null) {
      fragment?.onBackPressed()
    } else {
      super.onBackPressed()
    }
  }

  override fun onHomeButtonPressed(): Boolean {
    return if (fragment != null) {
      (fragment as NewsManageChannelListFragment).onHomeButtonPressed()
    } else super.onHomeButtonPressed()
  }

  companion object {
    private const val FIRST_TIME_ARG: String = "FIRST_TIME_ARG"
    /**
     * The flag travels in a bundle under the private key, which onCreate reads back.
     */
    fun newIntent(context: Context, firstTime: Boolean): Intent {
      val bundle = Bundle()
      bundle.putBoolean(FIRST_TIME_ARG, firstTime)
      val intent = Intent(context, NewsManageChannelListActivity::class.java)
      intent.putExtras(bundle)
      return intent
    }
  }
}
