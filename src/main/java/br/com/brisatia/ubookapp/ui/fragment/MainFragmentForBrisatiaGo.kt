/*
 * Builds a main screen with two bottom navigation bars driving one view pager of four placeholder
 * pages, which wrap the featured, my-products, explore and account-profile fragments at positions
 * 0 to 3. The left bar holds home and my products, and the right bar holds explore and account.
 * Because each bar is a separate menu, every switch makes one bar's group checkable and the
 * other's not, so only one item looks selected. Menu taps and navigation events map to the same
 * page indices, and leftNavigationBar records which bar a tap last selected.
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

class MainFragmentForBrisatiaGo : MainFragment() {

    /**
     * The order of the four blocks below fixes the adapter positions 0 to 3 that
     * changeItemNavigation and onNavigationItemSelected hard-code, so reordering them sends tabs
     * to the wrong page.
     */
    override fun createNavigationBottomBar(view: View) {

        val activity = activity as BaseActivity

        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        // Each placeholder is added to the adapter and given the real fragment through
        // fragmentToAttach, so the pager holds placeholders rather than the content fragments
        // themselves.
        mainFeaturedPlaceholderFragment?.also{
            adapter?.addFragment(it)
            it.fragmentToAttach = mainFeaturedFragment
        }

        mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainMyProductListFragment = MainMyProductListFragment.newInstance()
        mainMyProductListPlaceholderFragment?.also{
            adapter?.addFragment(it)
            it.fragmentToAttach = mainMyProductListFragment
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)
        explorePlaceholderFragment?.also{
            adapter?.addFragment(it)
            it.fragmentToAttach = exploreFragment
        }

        accountProfileFragmentPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfileFragmentPlaceholderFragment?.also{
            adapter?.addFragment(it)
            it.fragmentToAttach = accountProfileFragment
        }

        viewPager = view.findViewById(R.id.mainViewPager)
        // Swiping is turned off so pages change only through the two bars.
        viewPager?.isUserInputEnabled = false
        viewPager?.adapter = adapter
        viewPager?.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
        // Returning true consumes every touch event on the pager itself.
        viewPager?.setOnTouchListener { v, event -> true }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        // This fragment handles both selection and reselection for both bars, and the item ids
        // tell the bars apart.
        navigationLeft?.setOnItemSelectedListener(this)
        navigationLeft?.setOnItemReselectedListener(this)

        // Both bars take background, active and default item colours from the current theme, and
        // icons and labels share the same colour state list.
        navigationLeft?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
        navigationLeft?.itemIconTintList = UIUtil.buildColorStateList(
            Application.instance.appData.currentTheme.bottomBarActiveItemColor,
            Application.instance.appData.currentTheme.bottomBarDefaultItemColor
        )
        navigationLeft?.itemTextColor = UIUtil.buildColorStateList(
            Application.instance.appData.currentTheme.bottomBarActiveItemColor,
            Application.instance.appData.currentTheme.bottomBarDefaultItemColor
        )

        navigationLeft?.inflateMenu(R.menu.navigation_left_brisatia_go)

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.setOnItemSelectedListener(this)
        navigationRight?.setOnItemReselectedListener(this)

        navigationRight?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
        navigationRight?.itemIconTintList = UIUtil.buildColorStateList(
            Application.instance.appData.currentTheme.bottomBarActiveItemColor,
            Application.instance.appData.currentTheme.bottomBarDefaultItemColor
        )
        navigationRight?.itemTextColor = UIUtil.buildColorStateList(
            Application.instance.appData.currentTheme.bottomBarActiveItemColor,
            Application.instance.appData.currentTheme.bottomBarDefaultItemColor
        )

        navigationRight?.inflateMenu(R.menu.navigation_right_brisatia_go)

        // At start only the left bar's group is checkable, so no right-bar item shows as selected
        // next to the left bar's selection.
        navigationRight?.menu?.setGroupCheckable(0, false, true)
    }

    companion object {
        fun newInstance(): MainFragmentForBrisatiaGo {
            val mainFragment = MainFragmentForBrisatiaGo()
            // retainInstance keeps this fragment instance across configuration changes, so the
            // views and fields set up above belong to the same object.
            mainFragment.retainInstance = true
            return mainFragment
        }
    }

    /**
     * Drives the same page and bar state as a tap, but from an event, and does not touch
     * leftNavigationBar or the activity's back list.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                viewPager?.currentItem = 0
                navigationLeft?.setSelectedItemId(R.id.tab_home_left)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                viewPager?.currentItem = 1
                navigationLeft?.setSelectedItemId(R.id.tab_my_products_left)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
            }
            ItemNavigationEnum.EXPLORE -> {
                viewPager?.currentItem = 2 //Placeholder EXPLORE
                navigationRight?.setSelectedItemId(R.id.tab_explore_right)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
            }
            // SEARCH shows the explore page exactly like EXPLORE, then opens search with the
            // event's query on top of it.
            ItemNavigationEnum.SEARCH -> {
                viewPager?.currentItem = 2 //Placeholder EXPLORE
                navigationRight?.setSelectedItemId(R.id.tab_explore_right)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)

                AppUtil.goToSearchFragment(context, event.query)
            }
            ItemNavigationEnum.ACCOUNT -> {
                viewPager?.currentItem = 3 //Placeholder Accounts
                navigationRight?.setSelectedItemId(R.id.tab_account_right)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
            }
            else -> Logger.e("[MainFragmentForBrisatiaGo : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Records the tapped id on the activity, moves the pager, flips which bar's group is
     * checkable, and registers the page index with its item id in the activity's tab back list.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId

        when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // The toolbar is forced visible on home only when the activity has no home entry
                // in its tab back list.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(getActivity(), true)
                }
                activity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
            }
            R.id.tab_my_products_left -> {
                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
            }
            R.id.tab_explore_right -> {
                viewPager?.currentItem = 2 //Placeholder EXPLORE
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
            }
            R.id.tab_account_right -> {
                viewPager?.currentItem = 3 //Placeholder ACCOUNT
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                activity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
            }
            else -> return false
        }
        return true
    }

    /**
     * Each bar keeps its own selection, so tapping the item a bar last showed can arrive here even
     * while the other bar is active. For example, on account (leftNavigationBar false), tapping
     * home, which is still the left bar's selected item, is treated as a new selection and moves
     * to page 0.
     */
    override fun onNavigationItemReselected(item: MenuItem) {

        when (item.itemId) {
            R.id.tab_account_right -> {
                if(leftNavigationBar){
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_explore_right -> {
                if(leftNavigationBar){
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_home_left ->{
                if(!leftNavigationBar){
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_my_products_left -> {
                if(!leftNavigationBar){
                    onNavigationItemSelected(item)
                    return
                }
            }
            else -> return
        }

        // Reaching this point means the tab was tapped again in the bar that is already active,
        // which counts as a double click on the current page.
        if(viewPager != null){
            val currentItem = viewPager!!.currentItem
            // The fragment is looked up by the pager's current position through
            // adapter.createFragment.
            val fragment = adapter?.createFragment(currentItem)
            if(fragment != null){
                // Only the first fragment in the page's child manager is checked, and it gets the
                // double click only if it implements FragmentTabDoubleClick.
                val home = fragment.childFragmentManager.fragments[0]
                if(home is FragmentTabDoubleClick){
                    home.onTabDoubleClick()
                }
            }
        }
    }
}
