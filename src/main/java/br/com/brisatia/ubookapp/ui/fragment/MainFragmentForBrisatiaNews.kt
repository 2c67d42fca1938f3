/*
 * Builds the news variant's four-tab main screen. Each pager page is a placeholder fragment that
 * carries the real content fragment to attach. Two bottom bars drive the pager: the left bar holds
 * news and newsstand, the right bar holds podcast and my products. A selection from a bar or a
 * navigation event sets pager page 0–3 and leaves only the owning bar's group checkable, so the
 * other bar shows no highlight. leftNavigationBar records which bar was used last, so a reselect
 * from the inactive bar is handled as a new selection.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.view.MenuItem
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

/**
 * createNavigationBottomBar must run before the navigation callbacks, because they read viewPager,
 * navigationLeft and navigationRight, which it assigns.
 */
class MainFragmentForBrisatiaNews : MainFragment(  ) {

    /**
     * The adapter holds the placeholder, and the content fragment is handed to it through
     * fragmentToAttach.
     */
    private var mainFeaturedNewsstandPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedNewsstandFragment: MainFeaturedNewsstandFragment? = null

    private var mainFeaturedPodcastPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedPodcastFragment: MainFeaturedPodcastFragment? = null

    override fun createNavigationBottomBar(view: View ) {

        val baseActivity = activity as BaseActivity

        // When adapter is null no pages are added, but the pager is still set up with that null
        // adapter below. The order of addFragment calls fixes the page indexes: news 0, newsstand
        // 1, podcast 2, my products 3. Those indexes are hard-coded in changeItemNavigation and
        // onNavigationItemSelected, so reordering here means changing them too.
        if (adapter != null) {

            mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainNewsFragment = MainNewsFragment.newInstance()
            mainNewsPlaceholderFragment?.let {
                adapter?.addFragment( it )
                it.fragmentToAttach = mainNewsFragment
            }

            mainFeaturedNewsstandPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedNewsstandFragment = MainFeaturedNewsstandFragment.newInstance()
            mainFeaturedNewsstandPlaceholderFragment?.let {
                adapter?.addFragment( it )
                it.fragmentToAttach = mainFeaturedNewsstandFragment
            }

            mainFeaturedPodcastPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedPodcastFragment = MainFeaturedPodcastFragment.newInstance()
            mainFeaturedPodcastPlaceholderFragment?.let {
                adapter?.addFragment( it )
                it.fragmentToAttach = mainFeaturedPodcastFragment
            }

            mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainMyProductListFragment = MainMyProductListFragment.newInstance()
            mainMyProductListPlaceholderFragment?.let {
                adapter?.addFragment( it )
                it.fragmentToAttach = mainMyProductListFragment
            }
        }

        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            // Swiping is off, so the page only changes through the bars or a navigation event.
            it.isUserInputEnabled = false
            it.adapter = adapter

            /**
             * Mantém todas as abas carregadas de uma vez.
             */
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount( adapter, false )
            // The listener returns whatever the root view's performClick reports, and that value
            // becomes the touch listener's consumed flag.
            it.setOnTouchListener { _, _ ->
                view.performClick()
            }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        // Both bars use this fragment as selection and reselection listener. Icon and text tints
        // share one state list built from the theme's active and default bottom-bar colors.
        navigationLeft?.let { bottomNavigation ->
            bottomNavigation.setOnItemSelectedListener( this )
            bottomNavigation.setOnItemReselectedListener( this )
            bottomNavigation.setBackgroundColor( Kite.color.get( Application.instance.appData.currentTheme.bottomBarBackground ) )
            bottomNavigation.itemIconTintList = UIUtil.buildColorStateList( Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor )
            bottomNavigation.itemTextColor = UIUtil.buildColorStateList( Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor )
            bottomNavigation.inflateMenu( R.menu.navigation_left_news )
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let { bottomNavigation ->
            bottomNavigation.setOnItemSelectedListener( this )
            bottomNavigation.setOnItemReselectedListener( this )
            bottomNavigation.setBackgroundColor( Kite.color.get( Application.instance.appData.currentTheme.bottomBarBackground ) )
            bottomNavigation.itemIconTintList = UIUtil.buildColorStateList( Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor )
            bottomNavigation.itemTextColor = UIUtil.buildColorStateList( Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor )
            bottomNavigation.inflateMenu( R.menu.navigation_right_news )
            // The right bar starts with its group uncheckable, so at first only the left bar can
            // show a selected item.
            bottomNavigation.menu.setGroupCheckable( 0, false, true )
        }
    }

    /**
     * Uses the same index and checkable mapping as onNavigationItemSelected. For example, PODCAST
     * sets page 2 and selects tab_podcast_right on the right bar. This method does not itself set
     * leftNavigationBar or call setTabCurrentPageAndAddMenuBackListItem.
     */
    override fun changeItemNavigation( event: EventChangeItemNavigation ) {

        when( event.item ) {
            ItemNavigationEnum.NEWS -> {
                viewPager?.currentItem = 0
                navigationLeft?.selectedItemId = R.id.tab_news_left
                navigationLeft?.menu?.setGroupCheckable( 0, true, true )
                navigationRight?.menu?.setGroupCheckable( 0, false, true )
            }
            ItemNavigationEnum.NEWSSTAND -> {
                viewPager?.currentItem = 1
                navigationLeft?.selectedItemId = R.id.tab_newsstand_left
                navigationLeft?.menu?.setGroupCheckable( 0, true, true )
                navigationRight?.menu?.setGroupCheckable( 0, false, true )
            }
            ItemNavigationEnum.PODCAST -> {
                viewPager?.currentItem = 2
                navigationRight?.selectedItemId = R.id.tab_podcast_right
                navigationLeft?.menu?.setGroupCheckable( 0, false, true )
                navigationRight?.menu?.setGroupCheckable( 0, true, true )
            }

            ItemNavigationEnum.MY_PRODUCTS -> {
                viewPager?.currentItem = 3
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                navigationLeft?.menu?.setGroupCheckable( 0, false, true )
                navigationRight?.menu?.setGroupCheckable( 0, true, true )
            }

            else -> Logger.e("[MainFragmentForBrisatiaNews : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * menuItemCurrent is stored on the activity before the id is checked, so it is updated even
     * for an unknown id. Each known id sets the pager page, makes only its own bar's group
     * checkable, reports the page and id to the activity, and records which bar was used. For an
     * unknown id the method returns false.
     */
    override fun onNavigationItemSelected( item: android.view.MenuItem ): Boolean {
        val baseActivity = activity as BaseActivity
        baseActivity.menuItemCurrent = item.itemId

        when( item.itemId ) {
            R.id.tab_my_products_right -> {
                viewPager?.currentItem = 3
                navigationLeft?.menu?.setGroupCheckable( 0, false, true )
                navigationRight?.menu?.setGroupCheckable( 0, true, true )
                baseActivity.setTabCurrentPageAndAddMenuBackListItem( 3, item.itemId )
                leftNavigationBar = false
            }
            R.id.tab_news_left -> {
                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable( 0, true, true )
                navigationRight?.menu?.setGroupCheckable( 0, false, true )

                // This check runs before setTabCurrentPageAndAddMenuBackListItem, so it sees the
                // activity's state from before this selection. The toolbar is shown only when no
                // home item is in the tab back list yet.
                if( baseActivity.hasTabBackListHomeItem().not() ) {
                    UIUtil.setToolbarVisibility(activity as Activity, true )
                }

                baseActivity.setTabCurrentPageAndAddMenuBackListItem( 0, item.itemId )
                leftNavigationBar = true
            }
            R.id.tab_newsstand_left -> {
                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable( 0, true, true )
                navigationRight?.menu?.setGroupCheckable( 0, false, true )
                baseActivity.setTabCurrentPageAndAddMenuBackListItem( 1, item.itemId )
                leftNavigationBar = true
            }
            R.id.tab_podcast_right -> {
                viewPager?.currentItem = 2
                navigationLeft?.menu?.setGroupCheckable( 0, false, true )
                navigationRight?.menu?.setGroupCheckable( 0, true, true )
                baseActivity.setTabCurrentPageAndAddMenuBackListItem( 2, item.itemId )
                leftNavigationBar = false
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * Each bar keeps its own selected item even when it is uncheckable, so one bar can report a
     * reselect for a tab that is not showing. Example: the user is on podcast (leftNavigationBar
     * false) and taps news, which the left bar still has selected. The left bar reports a
     * reselect, and the check below routes it to onNavigationItemSelected, which opens page 0. A
     * reselect on the bar already in use falls through to the double-tap handling. Any other id
     * returns at once.
     */
    override fun onNavigationItemReselected( item: MenuItem ) {
        when( item.itemId ) {
            R.id.tab_my_products_right -> if( leftNavigationBar ) {
                onNavigationItemSelected( item )
                return
            }
            R.id.tab_news_left -> if (leftNavigationBar.not()) {
                onNavigationItemSelected( item )
                return
            }
            R.id.tab_newsstand_left -> if (leftNavigationBar.not()) {
                onNavigationItemSelected( item )
                return
            }
            R.id.tab_podcast_right -> if( leftNavigationBar ) {
                onNavigationItemSelected( item )
                return
            }
            else -> return
        }

        /**
         * Executa a função em onTabDoubleClick se um fragment que implementa essa interface for encontrado.
         */
        viewPager?.let {
            (
                (adapter?.createFragment(it.currentItem)?.childFragmentManager?.fragments?.get(0)) as? FragmentTabDoubleClick
                )?.onTabDoubleClick()
        }
    }

    /**
     * newInstance sets retainInstance to true, so the same fragment instance is kept when its
     * activity is recreated.
     */
    companion object {
        fun newInstance(): MainFragmentForBrisatiaNews {
            return MainFragmentForBrisatiaNews().apply {
                retainInstance = true
            }
        }
    }
}
