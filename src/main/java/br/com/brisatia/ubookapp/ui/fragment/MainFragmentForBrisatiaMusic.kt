/*
 * Replaces the main screen's pages and bars with a single radio category page. The pager holds one
 * placeholder, the bottom bar container is hidden, and navigation events for radio or home only
 * set the pager to page 0. The bar listeners inherited from MainFragment become no-ops here.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragmentForBrisatiaMusic

import com.brisatia.util.Logger

/**
 * The music environment has a single page, the radio categories, and no bottom bars: the radio
 * list runs to the bottom of the screen (it keeps its last row clear of the system navigation bar
 * itself). Radio and home requests show that page.
 */
class MainFragmentForBrisatiaMusic : MainFragment() {

    private var radioCategoryListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var radioCategoryListFragment: RadioCategoryListFragmentForBrisatiaMusic? = null

    override fun createNavigationBottomBar(view: View) {
        // Unlike the base, no bars are set up and offscreenPageLimit keeps the pager's default,
        // since there is only one page.
        radioCategoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        radioCategoryListFragment = RadioCategoryListFragmentForBrisatiaMusic.newInstance()
        radioCategoryListPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.fragmentToAttach = radioCategoryListFragment
        }

        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            it.isUserInputEnabled = false
            it.adapter = adapter
        }

        // The whole bar container is hidden. navigationLeft and navigationRight are never assigned
        // here, so the base class's safe calls skip them.
        view.findViewById<View>(R.id.bottomBar)?.visibility = View.GONE
    }

    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            // Every other item, explore and account included, is only logged.
            ItemNavigationEnum.RADIO, ItemNavigationEnum.HOME -> viewPager?.currentItem = 0
            else -> Logger.e("[MainFragmentForBrisatiaMusic : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * There are no bars, so no item is ever selected here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean = false

    /**
     * A reselect does nothing, so the page never gets the double-tap reset.
     */
    override fun onNavigationItemReselected(item: MenuItem) {}

    companion object {
        fun newInstance(): MainFragmentForBrisatiaMusic {
            return MainFragmentForBrisatiaMusic().apply {
                // The fragment instance is kept across configuration changes.
                retainInstance = true
            }
        }
    }
}
