/*
 * Sets up and drives a four-page main screen whose tabs are split across two bottom bars: home and
 * explore on the left, library and account on the right. Each page is a
 * ReplaceableBottomBarFragment placeholder that gets its content fragment through
 * fragmentToAttach, and the pages sit in a ViewPager2 that ignores touch, so only bar taps and
 * navigation events change the page. Because the two bars keep separate selections, every switch
 * makes one bar's menu group checkable and the other's not, so only one item looks checked. The
 * leftNavigationBar flag records which bar was used last, which is how reselect handling tells a
 * real second tap from a return across bars. createNavigationBottomBar must run first, since every
 * later method works through the viewPager and bar fields it assigns, each guarded with a null
 * check.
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
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

class MainFragmentForClaro : MainFragment() {
    companion object {
        /**
         * retainInstance is set so the framework keeps this fragment instance when its activity is
         * recreated.
         */
        fun newInstance() = MainFragmentForClaro().apply {
            retainInstance = true
        }
    }

    override fun createNavigationBottomBar(view: View) {
        val activity = activity as BaseActivity

        // The order of the four addFragment calls fixes the page indices used everywhere below: 0
        // featured/home, 1 explore, 2 purchase history/library, 3 account profile.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()

        mainFeaturedPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            fragmentToAttach = mainFeaturedFragment
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)
        explorePlaceholderFragment?.apply {
            adapter?.addFragment(this)
            fragmentToAttach = exploreFragment
        }

        mainPurchaseHistoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainPurchaseHistoryListFragment = PurchaseHistoryListFragment.newInstance(false)
        mainPurchaseHistoryListPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            fragmentToAttach = mainPurchaseHistoryListFragment
        }

        accountProfileFragmentPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfileFragmentPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            fragmentToAttach = accountProfileFragment
        }

        // ViewPager2
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.apply {
            // disable user swipe
            isUserInputEnabled = false
            adapter = this@MainFragmentForClaro.adapter
            // The limit comes from the adapter after all four placeholders were added, so this
            // line must stay below those additions or fewer pages would be counted.
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(this@MainFragmentForClaro.adapter, false)

            // For ensure that all touch events are being rejected.
            setOnTouchListener { _, _ ->
                return@setOnTouchListener true
            }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.apply {
            setOnItemSelectedListener(this@MainFragmentForClaro)
            setOnItemReselectedListener(this@MainFragmentForClaro)
            // Colours come from the current theme, and icon tint and text share one active/default
            // state list, so the selected item is coloured the same way in both.
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_left_claro)
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.apply {
            setOnItemSelectedListener(this@MainFragmentForClaro)
            setOnItemReselectedListener(this@MainFragmentForClaro)
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_right_claro)
            // The right bar starts with its group uncheckable, so at startup only the left bar
            // shows a checked item while page 0 is displayed.
            menu.setGroupCheckable(0, false, true)
        }

    }

    /**
     * Handles navigation requested by an event rather than a tap, and for each case switches the
     * page first, then marks the matching item, then swaps which bar's group is checkable.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.selectedItemId = R.id.tab_home_left
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
            }

            ItemNavigationEnum.EXPLORE -> {
                viewPager?.setCurrentItem(1)
                // This assigns the left-bar explore id on the left bar; EXPLORE and SEARCH both land
                // on page 1.
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
            }

            // SEARCH lands on the explore page and marks the left explore tab like EXPLORE does,
            // then opens search with the event's query on top of it.
            ItemNavigationEnum.SEARCH -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                AppUtil.goToSearchFragment(context, event.query)
            }

            // Library and account mirror the left-bar cases: the right bar becomes checkable and
            // the left one does not.
            ItemNavigationEnum.LIBRARY -> {
                viewPager?.setCurrentItem(2)
                navigationRight?.selectedItemId = R.id.tab_library_right
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
            }

            ItemNavigationEnum.ACCOUNT -> {
                viewPager?.setCurrentItem(3)
                navigationRight?.selectedItemId = R.id.tab_account_right
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
            }

            else -> Logger.e("[MainFragmentForClaro : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
         val activity = activity as BaseActivity

         // The tapped id is stored on the activity before the when, so it is recorded even for an
         // unknown id that returns false.
         activity.menuItemCurrent = item.itemId

        // Returning true lets the bar show the tapped item as selected, and false rejects it.
        return when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // The toolbar is forced visible only when the activity's back list has no home
                // entry yet.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(this.activity, true)
                }
                // Tells the activity the new page index together with the menu id that led there.
                activity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                // The flag records which bar was used last and is read by
                // onNavigationItemReselected.
                leftNavigationBar = true
                true
            }

            R.id.tab_explore_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                true
            }

            R.id.tab_library_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                true
            }

            R.id.tab_account_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                true
            }

            else -> false
        }
    }

    /**
     * A bar still reports its own last item as selected after the other bar was used. For example,
     * on Library the flag is false and the left bar still holds home, so tapping home arrives here
     * and is passed to onNavigationItemSelected, which moves to page 0.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_home_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_explore_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_library_right -> {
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

            else -> return
        }

        // Past the when, the tap really was a second tap on the page already shown.
        val viewPager = viewPager ?: return
        val position = viewPager.currentItem
        // The adapter is asked for the fragment at the current page, and the first fragment in
        // that fragment's child manager is taken as the page content.
        adapter?.createFragment(position)?.childFragmentManager?.let {
            val currentFragment = it.fragments[0]
            // Only content that implements FragmentTabDoubleClick reacts to a second tap, and any
            // other content ignores it.
            if (currentFragment is FragmentTabDoubleClick) {
                currentFragment.onTabDoubleClick()
            }
        }
    }
}
