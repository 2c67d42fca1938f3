/*
 * Builds the featured screen: a ViewPager2 of featured-tab fragments chosen from the marketplace
 * flags, linked to a TabLayout, plus themed account and explore buttons in the toolbar.
 * onViewCreated creates the adapter, then setupTabs counts the enabled flags into tabQuantity and
 * adds the pages. tabQuantity then decides whether the tab strip is hidden and whether it is fixed
 * or scrollable, both on creation and on configuration changes. A tab double-click clears the back
 * stack and returns to the first page, and a sticky EventChangeFeaturedTab selects the page whose
 * fragment carries the requested featuredTab.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFeaturedFragment : BackStackFragment(), FragmentTabDoubleClick {
    var adapter: FeaturedFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Number of enabled featured flags, counted by setupTabs; it stays zero until that runs, and
     * the visibility and tab-mode decisions all read it.
     */
    var tabQuantity = 0
    /**
     * Only read when deciding whether the explore button is shown; nothing in this class assigns
     * it, so a caller must set it before the view is created for it to matter.
     */
    var itemNavigation: ItemNavigationEnum? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_main_featured
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)

        // The adapter must exist before setupTabs runs, because every page is added through
        // adapter?.add and a null adapter would silently add nothing.
        adapter = FeaturedFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is disabled, so the page changes only through tab taps, onTabDoubleClick or the
        // featured-tab event.
        viewPager?.setUserInputEnabled(false)

        setupTabs()

        val tabLayout = tabLayout
        if (tabLayout != null) {
            // With a single enabled tab the strip is removed entirely; for example, only
            // hasFeaturedGeneral gives tabQuantity 1, no tab strip and the single-tab general
            // fragment.
            if (tabQuantity == 1) tabLayout.visibility = View.GONE
            else {
                tabLayout.setSelectedTabIndicatorColor(Kite.color[Application.Companion.instance.appData.currentTheme.tabIndicatorColor]!!)
                tabLayout.setBackgroundColor(Kite.color[Application.Companion.instance.appData.currentTheme.tabBackgroundColor]!!)
                tabLayout.setTabTextColors(
                    Kite.color[Application.Companion.instance.appData.currentTheme.tabTextColor]!!,
                    Kite.color[Application.Companion.instance.appData.currentTheme.tabTextColor]!!
                )
                // Runs after setupTabs so that tabQuantity already holds the final count used to
                // pick fixed or scrollable mode.
                adjustTabLayoutWidth()
            }

            val viewPager = viewPager
            if (viewPager != null) {
                viewPager.adapter = adapter
                viewPager.setOffscreenPageLimit(UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice()))

                // The mediator is attached after viewPager.adapter is set, since it builds one tab
                // per adapter page with the title from getTitle.
                TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                    tab.text = adapter?.getTitle(position)
                }.attach()
            }
        }

        val btAccountRight = view.findViewById<ImageButton>(R.id.btAccountRight)
        if (btAccountRight != null) {
            // Each account button is shown and tinted with the theme's toolbar icon color only
            // when its EnvironmentUtil check allows it; otherwise it is hidden.
            if (EnvironmentUtil.showBtAccountRight()) {
                btAccountRight.setColorFilter(Kite.color[Application.Companion.instance.appData.currentTheme.toolbarIconColor]!!)
                btAccountRight.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountRight.visibility = View.GONE
            }
        }

        val btAccountLeft = view.findViewById<ImageButton>(R.id.btAccountLeft)
        if (btAccountLeft != null) {
            if (EnvironmentUtil.showBtAccountLeft()) {
                btAccountLeft.setColorFilter(Kite.color[Application.Companion.instance.appData.currentTheme.toolbarIconColor]!!)
                btAccountLeft.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountLeft.visibility = View.GONE
            }
        }

        val btExplore = view.findViewById<ImageButton>(R.id.btExplore)
        if (btExplore != null) {
            if (EnvironmentUtil.showBtExploreOnMainFeaturedFragment(itemNavigation)) {
                btExplore.visibility = View.VISIBLE
                // The host is cast to BaseActivity when the view is built, and its current
                // fragment manager receives the explore fragment on click.
                val activity = activity as BaseActivity
                btExplore.setOnClickListener {
                    if (context != null) {
                        // In this environment the button opens the search fragment instead of
                        // ExploreFragment.
                        if (EnvironmentHelper.isBrisatiaJornais()) {
                            AppUtil.goToSearchFragment(context, "")
                        } else {
                            UtilKotlin.addFragment(
                                ExploreFragment.newInstance(true),
                                activity.getCurrentFragmentManager()
                            )
                        }
                    }
                }
            } else btExplore.visibility = View.GONE
        }

        hideCompanyLogoOnToolbar()
        // Must run after the mediator is attached, because the tabs it walks only exist once
        // attach has populated the TabLayout.
        setupTabLayoutAccessibility()
    }

    /**
     * Counts first and adds afterwards because the general tab's fragment and label depend on the
     * total count. Pages are added in a fixed order: home, general, audiobook, uplay, podcast,
     * abridgment, ebook, newsstand. For example, general plus ebook gives tabQuantity 2, so
     * general uses FeaturedFragmentForTabGeneral and ebook becomes the second tab.
     */
    fun setupTabs() {
        tabQuantity = 0

        if (ApplicationCore.shared().marketplace.hasFeaturedHome) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedUplay) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedEbook) tabQuantity++
        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand) tabQuantity++

        if (ApplicationCore.shared().marketplace.hasFeaturedHome) {
            adapter?.add(
                FeaturedFragmentForTabHome.newInstance(),
                Kite.string[R.string.tab_label_home_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) {
            // Three variants: the single-tab fragment when general is the only tab, the whitelabel
            // label under isUreader, and otherwise the standard tab fragment and label.
            if (tabQuantity == 1) adapter?.add(
                FeaturedFragmentForSingleTabGeneral.newInstance(),
                Kite.string[R.string.tab_label_main_view]!!
            )
            else if (EnvironmentHelper.isUreader()) adapter?.add(
                FeaturedFragmentForTabGeneral.newInstance(),
                Kite.string[R.string.tab_label_main_view_whitelabel]!!
            )
            else adapter?.add(
                FeaturedFragmentForTabGeneral.newInstance(),
                Kite.string[R.string.tab_label_main_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) {
            adapter?.add(
                FeaturedFragmentForTabAudiobooks.newInstance(),
                Kite.string[R.string.tab_label_audiobook_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedUplay) {
            adapter?.add(
                FeaturedFragmentForTabUplay.newInstance(),
                Kite.string[R.string.tab_label_uplay_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast) {
            adapter?.add(
                FeaturedFragmentForTabPodcast.newInstance(),
                Kite.string[R.string.tab_label_podcasts_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment) {
            adapter?.add(
                FeaturedFragmentForTabAbridgment.newInstance(),
                Kite.string[R.string.tab_label_abridgments_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedEbook) {
            adapter?.add(
                FeaturedFragmentForTabEbooks.newInstance(),
                Kite.string[R.string.tab_label_book_view]!!
            )
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand) {
            adapter?.add(
                FeaturedFragmentForTabNewsstand.newInstance(),
                Kite.string[R.string.tab_label_newsstand_view]!!
            )
        }
    }

    /**
     * Matches each tab's displayed text back to the title strings. Audiobook, book, uplay and
     * podcasts get dedicated descriptions, and every other tab reuses its title. Changing a tab
     * title string therefore changes which description it receives.
     */
    private fun setupTabLayoutAccessibility() {
        val tabLayout = tabLayout
        if (tabLayout != null) {
            for (i in 0 until tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                val tabTitle = tab?.text?.toString()

                if (tabTitle == Kite.string[R.string.tab_label_audiobook_view]) {
                    tab?.contentDescription =
                        Kite.string[R.string.accessibility_tab_label_audiobook_view]
                } else if (tabTitle == Kite.string[R.string.tab_label_book_view]) {
                    tab?.contentDescription =
                        Kite.string[R.string.accessibility_tab_label_book_view]
                } else if (tabTitle == Kite.string[R.string.tab_label_uplay_view]) {
                    tab?.contentDescription =
                        Kite.string[R.string.accessibility_tab_label_uplay_view]
                } else if (tabTitle == Kite.string[R.string.tab_label_podcasts_view]) {
                    tab?.contentDescription =
                        Kite.string[R.string.accessibility_tab_label_podcasts_view]
                } else {
                    if (tab != null) {
                        tab.contentDescription = tabTitle
                    }
                }
            }
        }
    }

    /**
     * Fill gravity is always set. For BrisatiaPlus only marketplace "ec" forces fixed mode, and
     * other marketplaces keep the current mode. Elsewhere, up to three tabs are fixed. With more
     * tabs, screens up to 480dp wide scroll; for example, five tabs at 411dp scroll, and at 600dp
     * they are fixed.
     */
    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL

        if (EnvironmentHelper.isBrisatiaPlus()) {
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") tabLayout?.tabMode =
                TabLayout.MODE_FIXED
        } else if (tabQuantity <= 3) {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        } else {
            if (resources.configuration.screenWidthDp <= 480) tabLayout?.tabMode =
                TabLayout.MODE_SCROLLABLE
            else tabLayout?.tabMode = TabLayout.MODE_FIXED
        }
    }

    override fun onTabDoubleClick() {
        // Ignored while loading, so the back stack and page are left alone.
        if (isLoading()) return

        val backStackEntryCount = parentFragmentManager.backStackEntryCount
        // popBackStack is asynchronous and each call queues one pop, so calling it once per
        // current entry clears the whole back stack.
        for (i in 1..backStackEntryCount) parentFragmentManager.popBackStack()

        // Returns to the first page, which is the first enabled tab in setupTabs order.
        viewPager?.setCurrentItem(0)
    }

    // MARK: - EventBus
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventChangeFeaturedTab(event: EventChangeFeaturedTab) {
        // Removing the sticky event makes it take effect once instead of being redelivered to
        // later subscribers.
        EventBus.getDefault().removeStickyEvent(event)

        val featuredTab = event.featuredTab
        val adapter = adapter
        if (adapter != null) {
            for (i in 0 until adapter.itemCount) {
                // Reads featuredTab from the fragment createFragment returns for each position;
                // the first match is selected, and if no page matches, the current page is
                // unchanged.
                if (adapter.createFragment(i).featuredTab == featuredTab) {
                    viewPager?.setCurrentItem(i)

                    return
                }
            }
        }
    }

    // MARK: - ON CONFIGURATION CHANGED
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Repeats adjustTabLayoutWidth's rules but also uses the new orientation: with more than
        // three tabs landscape is always fixed, portrait falls back to the 480dp width check, and
        // any other orientation leaves the mode as it was.
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL

        if (EnvironmentHelper.isBrisatiaPlus()) {
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") tabLayout?.tabMode =
                TabLayout.MODE_FIXED
        } else if (tabQuantity <= 3) {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) tabLayout?.tabMode =
                TabLayout.MODE_FIXED
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (resources.configuration.screenWidthDp <= 480) tabLayout?.tabMode =
                    TabLayout.MODE_SCROLLABLE
                else tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so itemNavigation is left null unless assigned after creation.
         */
        fun newInstance(): MainFeaturedFragment {
            return MainFeaturedFragment()
        }
    }
}
