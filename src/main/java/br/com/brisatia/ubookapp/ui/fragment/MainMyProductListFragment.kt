/*
 * Builds a "my products" screen as a tab strip over a ViewPager2, with tabs for the content types
 * the current marketplace offers. onViewCreated first counts the available content types into
 * tabQuantity and fills the adapter with pages, in an order that depends on the build environment.
 * It then styles the TabLayout from the current theme, or hides it when tabQuantity is 1, and
 * links it to the pager through TabLayoutMediator. Fixed or scrollable tab mode is chosen from
 * tabQuantity, environment and screen width, both at creation and on configuration changes. A
 * double tap on the screen's tab pops the parent back stack and returns to the first page.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.fragment.news.MyNewsListFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

/**
 * Implements FragmentTabDoubleClick, whose onTabDoubleClick resets this screen to its first page.
 */
class MainMyProductListFragment : BackStackFragment(), FragmentTabDoubleClick {

    private var viewPager: ViewPager2? = null
    private var adapter: MyProductFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    /**
     * Number of the seven marketplace content flags that are true, so it ranges from 0 to 7. It is
     * set in setupTabs and then read by the tab layout styling, adjustTabLayoutWidth and
     * onConfigurationChanged.
     */
    private var tabQuantity = 0

    companion object {
        fun newInstance() = MainMyProductListFragment()
    }

    override fun getFragmentLayout() = R.layout.fragment_main_my_product_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_my_product_list)

        // The adapter must exist before setupTabs runs, because the create*Tabs methods add their
        // pages through adapter?.add, and a null adapter would make every add a no-op.
        adapter = MyProductFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is disabled, so pages change only through tab taps or code such as
        // onTabDoubleClick.
        viewPager?.isUserInputEnabled = false

        // This must run before the tabLayout block, which branches on tabQuantity.
        setupTabs()

        tabLayout?.apply {
            // Exactly one tab hides the strip, so the single page fills the screen. Zero or
            // several tabs keep it visible and themed. For example, a marketplace with only
            // audiobook content gives tabQuantity 1, and the strip is GONE.
            if (tabQuantity == 1) {
                visibility = View.GONE
            } else {
                setSelectedTabIndicatorColor(
                    Kite.color.get(
                        Application.instance.appData.currentTheme.tabIndicatorColor
                    )
                )
                setBackgroundColor(
                    Kite.color.get(
                        Application.instance.appData.currentTheme.tabBackgroundColor
                    )
                )
                // Normal and selected text get the same color, so only the indicator marks the
                // selected tab.
                setTabTextColors(
                    Kite.color.get(Application.instance.appData.currentTheme.tabTextColor),
                    Kite.color.get(Application.instance.appData.currentTheme.tabTextColor)
                )

                adjustTabLayoutWidth()
            }

            // The pager is wired even when the strip is hidden, so a lone page still shows.
            viewPager?.also { viewPager ->
                viewPager.adapter = adapter
                viewPager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())

                // Each tab's text is the adapter title at the same index. attach() comes after the
                // adapter is set, so the mediator can build the tabs from it.
                TabLayoutMediator(this, viewPager) { tab, index ->
                    tab.text = adapter?.getTitle(index)
                }.attach()
            }
        }
        hideCompanyLogoOnToolbar()
        // This runs after attach(), because it reads the tab texts that the mediator has just set.
        setupTabLayoutAccessibility()
    }

    private fun setupTabs() {
        // The count is reset first so that a repeated onViewCreated, when the view is recreated
        // for the same fragment instance, does not add to the previous total.
        tabQuantity = 0

        // Each flag adds one regardless of environment, so the count covers all seven flags even
        // where the chosen builder below adds fewer tabs.
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            tabQuantity += 1
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            tabQuantity += 1
        }

        // The first matching environment picks the builder, and each builder adds tabs in its own
        // order, which fixes which page sits at index 0.
        if (EnvironmentHelper.isUreader()) {
            createUreaderTabs()
        } else if (EnvironmentHelper.isBrisatiaNews()) {
            createBrisatiaNewsTabs()
        } else if (EnvironmentHelper.isBrisatiaJornais()) {
            createBrisatiaJornaisTabs()
        } else {
            createDefaultTabs()
        }
    }

    /**
     * Compares each tab's visible text with four known labels and gives those tabs a dedicated
     * accessibility description. Any other tab, such as abridgments or news, uses its visible
     * label as the description.
     */
    private fun setupTabLayoutAccessibility() {
        tabLayout?.also {
            for (i in 0 until it.tabCount) {
                val tab = it.getTabAt(i)
                val tabLabel = tab?.text?.toString()
                when {
                    tabLabel == Kite.string.get(R.string.tab_label_audiobook_view) ->
                        tab?.contentDescription =
                            Kite.string.get(R.string.accessibility_tab_label_audiobook_view)
                    tabLabel == Kite.string.get(R.string.tab_label_book_view) ->
                        tab?.contentDescription =
                            Kite.string.get(R.string.accessibility_tab_label_book_view)
                    tabLabel == Kite.string.get(R.string.tab_label_uplay_view) ->
                        tab?.contentDescription =
                            Kite.string.get(R.string.accessibility_tab_label_uplay_view)
                    tabLabel == Kite.string.get(R.string.tab_label_podcasts_view) ->
                        tab?.contentDescription =
                            Kite.string.get(R.string.accessibility_tab_label_podcasts_view)
                    else -> tab?.contentDescription = tabLabel
                }
            }
        }
    }

    /**
     * Outside BrisatiaPlus, three or fewer tabs are fixed. With more tabs, the mode is scrollable
     * when screenWidthDp is 480 or less and fixed otherwise. For example, 5 tabs on a 411dp-wide
     * screen scroll, while on a 600dp screen they are fixed.
     */
    private fun adjustTabLayoutWidth() {
        if (EnvironmentHelper.isBrisatiaPlus()) {
            tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
            // On BrisatiaPlus, mode is forced to fixed only for the "ec" marketplace. Elsewhere the
            // layout's default mode stays.
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        } else {
            tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
            if (tabQuantity <= 3) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else if (resources.configuration.screenWidthDp <= 480) {
                tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        }
    }

    /**
     * Does nothing while isLoading() is true. The range is evaluated once, so it pops one time per
     * entry present at the start: 3 entries give 3 popBackStack calls. Page 0 is the first tab
     * added by the builder.
     */
    override fun onTabDoubleClick() {
        if (!isLoading()) {
            for (i in 1..parentFragmentManager.backStackEntryCount) {
                parentFragmentManager.popBackStack()
            }
            viewPager?.currentItem = 0
        }
    }

    /**
     * Reapplies the width rules on rotation. For non-BrisatiaPlus builds with more than three
     * tabs, landscape is always fixed, portrait uses the current screenWidthDp with the same 480
     * threshold, and any other orientation value leaves the mode unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        if (EnvironmentHelper.isBrisatiaPlus()) {
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        } else if (tabQuantity <= 3) {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (resources.configuration.screenWidthDp <= 480) {
                tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
        }
    }

    /**
     * Ureader order puts ebook first, then audiobook, uplay, podcast, abridgment, newsstand and
     * news, so a double tap returns to ebooks when they are offered.
     */
    private fun createUreaderTabs() {
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("ebook"),
                Kite.string.get(R.string.tab_label_book_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string.get(R.string.tab_label_audiobook_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            adapter?.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string.get(R.string.tab_label_uplay_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            adapter?.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string.get(R.string.tab_label_podcasts_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            adapter?.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string.get(R.string.tab_label_abridgments_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            adapter?.add(
                MyProductListFragment.newInstance("newsstand"),
                Kite.string.get(R.string.tab_label_newsstand_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            adapter?.add(
                MyNewsListFragment.newInstance(),
                Kite.string.get(R.string.tab_news)
            )
        }
    }

    /**
     * News-first order, with ebook last.
     */
    private fun createBrisatiaNewsTabs() {
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            adapter?.add(
                MyNewsListFragment.newInstance(),
                Kite.string.get(R.string.tab_news)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            adapter?.add(
                MyProductListFragment.newInstance("newsstand"),
                Kite.string.get(R.string.tab_label_newsstand_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            adapter?.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string.get(R.string.tab_label_podcasts_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string.get(R.string.tab_label_audiobook_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            adapter?.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string.get(R.string.tab_label_uplay_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            adapter?.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string.get(R.string.tab_label_abridgments_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("ebook"),
                Kite.string.get(R.string.tab_label_book_view)
            )
        }
    }

    /**
     * At most two tabs are possible here, and newsstand content is labelled with the newspapers
     * string instead of the newsstand one.
     */
    private fun createBrisatiaJornaisTabs() {
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            adapter?.add(
                MyProductListFragment.newInstance("newsstand"),
                Kite.string.get(R.string.tab_label_newspapers_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            adapter?.add(
                MyNewsListFragment.newInstance(),
                Kite.string.get(R.string.tab_news)
            )
        }
    }

    /**
     * Default order starts with audiobook and ends with news. A type appears only when its
     * marketplace flag is true.
     */
    private fun createDefaultTabs() {
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string.get(R.string.tab_label_audiobook_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            adapter?.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string.get(R.string.tab_label_uplay_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            adapter?.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string.get(R.string.tab_label_podcasts_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            adapter?.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string.get(R.string.tab_label_abridgments_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            adapter?.add(
                MyProductListFragment.newInstance("ebook"),
                Kite.string.get(R.string.tab_label_book_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            adapter?.add(
                MyProductListFragment.newInstance("newsstand"),
                Kite.string.get(R.string.tab_label_newsstand_view)
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            adapter?.add(
                MyNewsListFragment.newInstance(),
                Kite.string.get(R.string.tab_news)
            )
        }
    }
}
