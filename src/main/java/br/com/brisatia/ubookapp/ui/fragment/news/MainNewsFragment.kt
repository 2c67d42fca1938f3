/*
 * Shows the news tab. On each resume it reads the followed channels on IO, then on Main either
 * opens channel management when none are followed or rebuilds the pages and the tab strip when the
 * ordered id list differs from the cached one. The channels list is the shared state: setupTabs
 * fills it, and both the mediator's tab titles and the unread-badge handler read it by position,
 * so tab index and channel index must stay aligned. EventBus delivers the unread counts on Main.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.NewsMainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNewsUnread
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.news.NewsManageChannelListActivity
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.NewsChannel
import com.brisatia.repository.NewsChannelRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The news tab: one page of news items per followed channel, in the channels' order, under a tab
 * strip with the channel names and their unread counts. The toolbar buttons open the news search
 * and the channel management; with no followed channel the management opens by itself, as a
 * first choice of channels.
 */
class MainNewsFragment : BackStackFragment(), FragmentTabDoubleClick {

    /**
     * Replaced as a whole by setupTabs, never updated in place.
     */
    private var adapter: NewsMainViewPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Kept so the old tab link can be detached before a new adapter goes in.
     */
    private var mediator: TabLayoutMediator? = null
    /**
     * The channels shown now, in tab order. It is empty until a resume finds followed channels, so
     * the first comparison in onResume always differs.
     */
    private val channels = ArrayList<NewsChannel>()

    override fun getFragmentLayout(): Int = R.layout.fragment_main_news

    override fun registerForEventBus(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_news)
        hideCompanyLogoOnToolbar()

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping between channel pages is off, so the page changes only through the tabs.
        viewPager?.isUserInputEnabled = false

        val theme = Application.instance.appData.currentTheme
        tabLayout?.let {
            it.setSelectedTabIndicatorColor(Kite.color[theme.tabIndicatorColor])
            it.setBackgroundColor(Kite.color[theme.tabBackgroundColor])
            // Selected and unselected text get the same color, so only the indicator marks the
            // current tab.
            it.setTabTextColors(Kite.color[theme.tabTextColor], Kite.color[theme.tabTextColor])
            it.tabMode = TabLayout.MODE_SCROLLABLE
        }

        view.findViewById<ImageButton>(R.id.btSearch)?.let {
            it.setColorFilter(Kite.color[theme.toolbarIconColor])
            it.setOnClickListener { AppUtil.goToNewsSearchActivity(context, "") }
        }
        view.findViewById<ImageButton>(R.id.btManageChannels)?.let {
            it.setColorFilter(Kite.color[theme.toolbarIconColor])
            it.setOnClickListener { openManageChannels(false) }
        }
    }

    /**
     * The followed channels are read again on every resume, so a change made in the channel
     * management shows when the user comes back; the pages are rebuilt only when the list changed.
     */
    override fun onResume() {
        super.onResume()
        launch(Dispatchers.IO) {
            val followed = NewsChannelRepository.findAllByFollowingOrderByWeight(true)
            withContext(Dispatchers.Main) {
                // The fragment may have gone away while the repository was being read.
                if (!isValidContext()) return@withContext
                if (followed.isEmpty()) {
                    // true asks for a first-time visit, which the management screen will not let
                    // the user leave until a channel is followed.
                    openManageChannels(true)
                } else if (followed.map { it.newsChannelId } != channels.map { it.newsChannelId }) {
                    setupTabs(followed)
                }
            }
        }
    }

    private fun setupTabs(followed: List<NewsChannel>) {
        channels.clear()
        channels.addAll(followed)

        // Detached first so the old mediator stops following the pager before the adapter is
        // replaced.
        mediator?.detach()
        adapter = NewsMainViewPagerAdapter(this)
        // One NewsItemListFragment per channel, in the same order as channels, so page n belongs
        // to channels[n].
        channels.forEach { adapter?.addFragment(NewsItemListFragment.newInstance(it)) }

        // If the views are missing, channels and the adapter are still updated but nothing is
        // shown.
        val tabLayout = tabLayout ?: return
        val viewPager = viewPager ?: return
        viewPager.adapter = adapter
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = channels[position].name
        }.also { it.attach() }
        // A single channel needs no tab strip.
        tabLayout.visibility = if (channels.size == 1) View.GONE else View.VISIBLE
    }

    private fun openManageChannels(firstTime: Boolean) {
        val context = context ?: return
        startActivity(NewsManageChannelListActivity.newIntent(context, firstTime))
    }

    /**
     * Shows each channel's unread count as a badge on its tab; a channel without unread news has
     * none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNewsUnread(event: EventNewsUnread) {
        val tabLayout = tabLayout ?: return
        // Tabs are matched to channels by index; this holds because the mediator made one tab per
        // channel in that order.
        channels.forEachIndexed { index, channel ->
            val tab = tabLayout.getTabAt(index) ?: return@forEachIndexed
            // A channel missing from the event counts as 0. For example, an event listing only
            // channel 7 with 3 unread gives channel 7's tab a badge of 3 and clears the badges on
            // all other tabs.
            val quantity = event.newsChannelCountUnreadNewsList
                .firstOrNull { it.newsChannelId == channel.newsChannelId }?.quantity ?: 0
            if (quantity > 0) {
                tab.orCreateBadge.number = quantity
            } else {
                tab.removeBadge()
            }
        }
    }

    override fun onTabDoubleClick() {
        if (isLoading()) return

        val backStackEntryCount = parentFragmentManager.backStackEntryCount
        // The count is read once, before popping, so each entry counted gets one pop; for example,
        // 3 entries give 3 popBackStack calls.
        for (i in 1..backStackEntryCount) parentFragmentManager.popBackStack()

        // After the pops the pager returns to the first followed channel.
        viewPager?.setCurrentItem(0)
    }

    companion object {
        fun newInstance(): MainNewsFragment {
            return MainNewsFragment()
        }
    }
}
