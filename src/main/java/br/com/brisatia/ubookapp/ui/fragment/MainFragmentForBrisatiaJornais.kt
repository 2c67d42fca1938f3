/*
 * Builds a four-page main screen whose pages are split across two bottom navigation bars:
 * newspapers and news on the left bar, my products and account on the right. Each page is a
 * ReplaceableBottomBarFragment placeholder added to the inherited adapter, with its real content
 * fragment set as fragmentToAttach. The pager cannot be swiped, so only bar taps and
 * EventChangeItemNavigation move it, by page index 0 to 3. Choosing a page makes that bar's menu
 * group checkable and the other bar's not, so only one bar shows a checked item. leftNavigationBar
 * records which bar was used last, and reselection reads it to tell a repeated tap from a move
 * back across bars.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

class MainFragmentForBrisatiaJornais : MainFragment() {

    /**
     * Placeholder for page 0; it holds mainFeaturedNewspaperFragment as the fragment it attaches.
     */
    private var mainFeaturedNewspaperPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedNewspaperFragment: MainFeaturedNewspaperFragment? = null

    companion object {
        /**
         * retainInstance keeps this fragment, and the page fields it fills, across configuration
         * changes of its activity.
         */
        fun newInstance() = MainFragmentForBrisatiaJornais().apply {
            retainInstance = true
        }
    }

    override fun createNavigationBottomBar(view: View) {
        val activity = activity as BaseActivity
        // If adapter is null no pages are added and the page fields stay null. The order of the
        // addFragment calls below fixes the page indices 0 to 3 that every setCurrentItem call in
        // this class relies on.
        adapter?.let {
            mainFeaturedNewspaperPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedNewspaperFragment = MainFeaturedNewspaperFragment.newInstance()
            mainFeaturedNewspaperPlaceholderFragment?.let { fragment -> it.addFragment(fragment) }
            // The real fragment is linked only after its placeholder has been added to the
            // adapter.
            mainFeaturedNewspaperPlaceholderFragment?.fragmentToAttach = mainFeaturedNewspaperFragment
            mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainNewsFragment = MainNewsFragment.newInstance()
            mainNewsPlaceholderFragment?.let { fragment -> it.addFragment(fragment) }
            mainNewsPlaceholderFragment?.fragmentToAttach = mainNewsFragment
            mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainMyProductListFragment = MainMyProductListFragment.newInstance()
            mainMyProductListPlaceholderFragment?.let { fragment -> it.addFragment(fragment) }
            mainMyProductListPlaceholderFragment?.fragmentToAttach = mainMyProductListFragment
            accountProfileFragmentPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            accountProfileFragment = AccountProfileFragment.newInstance()
            accountProfileFragmentPlaceholderFragment?.let { fragment -> it.addFragment(fragment) }
            accountProfileFragmentPlaceholderFragment?.fragmentToAttach = accountProfileFragment
        }
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            // User swiping is turned off, so pages change only through the bars or navigation
            // events.
            it.isUserInputEnabled = false
            it.adapter = adapter
            // The offscreen limit is taken from the adapter's item count through UIUtil, so the
            // other pages stay created off screen.
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            // The listener returns whatever the root view's performClick returns.
            it.setOnTouchListener { _, _ -> view.performClick() }
        }
        //Create BottomNavigation Left
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.let {
            // Both bars send their selections and reselections to this fragment's overrides below.
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            // The menu is inflated after the listeners and colors are set on the bar.
            it.inflateMenu(R.menu.navigation_left_brisatia_jornais)
        }
        //Create BottomNavigation Right
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.inflateMenu(R.menu.navigation_right_brisatia_jornais)
            // The right bar's group starts uncheckable, so on first display only the left bar can
            // show a checked item.
            it.menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Maps a navigation event to its page index, selects the matching item on its bar and swaps
     * which bar's group is checkable, using the same index-to-tab pairs as
     * onNavigationItemSelected.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (val item = event.item) {
            ItemNavigationEnum.NEWSPAPER -> {
                viewPager?.let {
                    it.setCurrentItem(0)
                }
                navigationLeft?.let { it.selectedItemId = R.id.tab_newspapers_left }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0,false, true)
            }
            ItemNavigationEnum.NEWS -> {
                viewPager?.let {
                    it.setCurrentItem(1)
                }
                navigationLeft?.let { it.selectedItemId = R.id.tab_news_left }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0,false, true)
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                viewPager?.let {
                    it.setCurrentItem(2)
                }
                navigationRight?.let { it.selectedItemId = R.id.tab_my_products_right }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0,true, true)
            }
            ItemNavigationEnum.ACCOUNT -> {
                viewPager?.let {
                    it.setCurrentItem(3)
                }
                navigationRight?.let { it.selectedItemId = R.id.tab_account_right }
                navigationLeft?.menu?.setGroupCheckable(0,false, true)
                navigationRight?.menu?.setGroupCheckable(0,true, true)
            }
            else -> Logger.e("[MainFragmentForBrisatiaNews : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Stores the tapped item id on the activity, shows its page, swaps the checkable groups, and
     * reports the page index and item id to the activity. Returns true for the four known tabs so
     * the bar marks the item selected, and false for any other id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId
        when (item.itemId) {
            R.id.tab_newspapers_left -> {
                viewPager?.let { it.setCurrentItem(0) }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0,false, true)
                // Only the newspapers tab touches the toolbar, making it visible when the activity
                // has no tab back list home item.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }
                activity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                // Records that the left bar was used last, which onNavigationItemReselected
                // checks.
                leftNavigationBar = true
                return true
            }
            R.id.tab_news_left -> {
                viewPager?.let { it.setCurrentItem(1) }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0,false, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                return true
            }
            R.id.tab_my_products_right -> {
                viewPager?.let { it.setCurrentItem(2) }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0,true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                return true
            }
            R.id.tab_account_right -> {
                viewPager?.let { it.setCurrentItem(3) }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0,true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                return true
            }
            else -> return false
        }
    }

    /**
     * A bar reports a reselect whenever its own current item is tapped, even if the other bar was
     * used since. Example: newspapers chosen, then account on the right bar; tapping newspapers
     * again arrives here with leftNavigationBar false, so it is handled as a new selection.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_newspapers_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_news_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_my_products_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_account_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            else -> {
                // Unknown item ids are ignored.
                return
            }
        }
        // Reached only when the tapped item is on the bar used last, so it is a repeated tap on
        // the visible page. The adapter's createFragment is called with the current page index,
        // and the first fragment in the child fragment manager of the fragment it returns gets
        // onTabDoubleClick if it implements FragmentTabDoubleClick.
        viewPager?.let {
            val id: Int = it.currentItem
            adapter?.let { adapter ->
                adapter.createFragment(id)?.let { fragment ->
                    val currentPagerFragment = fragment.childFragmentManager.fragments[0]
                    if (currentPagerFragment is FragmentTabDoubleClick) {
                        currentPagerFragment.onTabDoubleClick()
                    }
                }
            }
        }
    }
}
