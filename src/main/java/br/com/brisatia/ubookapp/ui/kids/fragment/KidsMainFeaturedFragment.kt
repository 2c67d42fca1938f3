/*
 * Kids home container. It hosts the audiobooks and ebooks featured pages in a ViewPager2 with a
 * TabLayout above it. Swiping is turned off, so the page changes only by tapping a tab or through
 * a sticky EventChangeFeaturedTab. onViewCreated fills the adapter, styles the tabs, links them
 * with TabLayoutMediator and then sets accessibility labels, which must come after the tabs exist.
 * The selected tab is shown only through custom tab views, which are rebuilt on each selection.
 * createAll wires the exit button, which opens the parental-control dialog, and the my-list
 * button. createAll and onResume both request player data under one key.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsFeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMyProductListActivity
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KidsMainFeaturedFragment : BaseFragment() {

    private var adapter: KidsFeaturedFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    /**
     * Looked up on every resume from the host activity's layout, not from this fragment's view.
     */
    private var btGoToPlayer: ImageButton? = null
    /**
     * Holds the most recently shown dialog so dismissParentalControlDialog can close it. Each show
     * replaces the reference.
     */
    private var kidsDialogFragment: KidsDialogFragment? = null


    override fun getFragmentLayout(): Int = R.layout.kids_fragment_main_featured

    override fun getViewBackgroundColor(): Int = R.color.kidsBackground

    override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground

    override fun getToolbarTextColor(): Int = R.color.white

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)
        // Zero elevation removes the toolbar shadow above the tab strip.
        getToolbar()?.elevation = 0f

        adapter = KidsFeaturedFragmentTabsAdapter(this)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)

        // The order of the add calls sets the page positions: audiobooks is 0 and ebooks is 1.
        // onEventChangeFeaturedTab relies on these positions.
        adapter?.add(
            KidsFeaturedFragmentForTabAudiobooks.newInstance(),
            Kite.string[R.string.tab_label_audiobook_view]
        )

        adapter?.add(
            KidsFeaturedFragmentForTabEbooks.newInstance(),
            Kite.string[R.string.tab_label_book_view]
        )

        tabLayout?.apply {
            // With a transparent indicator and the same text color for both states, the custom
            // views from updateTabImages are the only visible sign of selection.
            setSelectedTabIndicatorColor(Kite.color[R.color.transparent])
            setBackgroundColor(Kite.color[R.color.kidsBackground])
            setTabTextColors(Kite.color[R.color.white], Kite.color[R.color.white])

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Rebuilds all tab views, not just the selected one, so the previously
                    // selected tab also returns to its unselected look.
                    updateTabImages()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })

            adjustTabLayoutWidth()
        }

        viewPager?.apply {
            this.adapter = this@KidsMainFeaturedFragment.adapter
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(
                this@KidsMainFeaturedFragment.adapter,
                isLowRamDevice()
            )
        }

        // attach must run after viewPager has its adapter, because TabLayoutMediator needs one to
        // create the tabs. Each tab gets its adapter title by position.
        TabLayoutMediator(tabLayout!!, viewPager!!) { tab: TabLayout.Tab, position: Int ->
            tab.text = adapter?.getTitle(position)
        }.attach()

        // Turns off swiping, so pages change only by tapping a tab or in code.
        viewPager?.isUserInputEnabled = false
        // Draws the custom tab views once the mediator has created the tabs.
        updateTabImages()
        hideCompanyLogoOnToolbar()

        // Must run after attach. Before that tabCount is 0 and no tab gets a description.
        setupTabLayoutAccessibility()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        val btExitKids: ImageButton = view.findViewById(R.id.btExitKids)
        btExitKids.visibility = View.VISIBLE
        btExitKids.setOnClickListener {
            // Plays the rotate animation and opens the dialog straight away, without waiting for
            // the animation.
            btExitKids.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            showParentalControlDialog(KidsMainActivity.SOURCE_EXIT)
        }

        // Looked up as nullable, so a layout without this button simply skips it. btExitKids, by
        // contrast, is typed as non-null.
        val btGoToMyProductList: ImageButton? = view.findViewById(R.id.btGoToMyProductList)
        btGoToMyProductList?.visibility = View.VISIBLE
        btGoToMyProductList?.setOnClickListener {
            btGoToMyProductList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            startActivity(Intent(activity, KidsMyProductListActivity::class.java))
        }

        // The same request is repeated in onResume, so it is sent again each time the screen
        // returns.
        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
    }

    /**
     * Matches the visible label against the localized tab strings and uses the longer
     * accessibility text for the two known tabs. Any other label is used as its own description.
     */
    private fun setupTabLayoutAccessibility() {
        tabLayout?.let { tabLayout ->
            for (i in 0 until tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                val tabText = tab?.text?.toString()

                if (tab != null && tabText != null) {
                    when (tabText) {
                        Kite.string[R.string.tab_label_audiobook_view] -> {
                            tab.contentDescription = Kite.string[R.string.accessibility_tab_label_audiobook_view]
                        }
                        Kite.string[R.string.tab_label_book_view] -> {
                            tab.contentDescription = Kite.string[R.string.accessibility_tab_label_book_view]
                        }
                        else -> {
                            tab.contentDescription = tabText
                        }
                    }
                } else if (tab != null) {
                    // tabText is null on this path, so the description is cleared.
                    tab.contentDescription = tabText
                }
            }
        }
    }

    private fun adjustTabLayoutWidth(){
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    /**
     * The source value is set on the dialog before it is shown. The dialog is added to the child
     * fragment manager under the tag "dialog".
     */
    fun showParentalControlDialog(source: Int) {
        kidsDialogFragment = KidsDialogFragment().apply {
            this.source = source
        }
        kidsDialogFragment?.show(childFragmentManager, "dialog")
    }

    fun dismissParentalControlDialog() {
        // Does nothing if no dialog has been shown yet.
        kidsDialogFragment?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
        configureBtGoToPlayer()
    }

    private fun configureBtGoToPlayer(){
        btGoToPlayer = activity?.findViewById(R.id.btGoToPlayer)
    }

    /**
     * For every tab, replaces the custom view with one built from the adapter, the tab's position
     * and the currently selected position. It does nothing when the adapter or context is null.
     */
    private fun updateTabImages() {
        tabLayout?.let { tabLayout ->
            for (i in 0 until tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                tab?.let {
                    adapter?.let { adapter ->
                        context?.let { context ->
                            tab.customView = null
                            tab.customView =
                                adapter.getTabView(context, i, tabLayout.selectedTabPosition)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true
    )
    /**
     * Being sticky, the event is delivered even if it was posted before this fragment registered.
     * Removing it first means it is handled only once.
     */
    fun onEventChangeFeaturedTab(event: EventChangeFeaturedTab) {
        EventBus.getDefault().removeStickyEvent(event)

        val tab = event.featuredTab

        adapter?.let { adapter ->
            var i = 0
            while (i < adapter.itemCount) {
                // Reads featuredTab from the adapter's fragment at position i. With the shown add
                // order, "section-ebooks" matches at i = 1. If no position matches, nothing
                // changes.
                val fragment = adapter.createFragment(i)
                if (fragment.featuredTab == tab) {
                    // Sets the adapter again before moving to the matching page, then redraws the
                    // tab views.
                    viewPager?.adapter = adapter
                    viewPager?.currentItem = i
                    updateTabImages()
                    break
                }
                i++
            }
        }
    }

    /**
     * Applies the same fill and fixed mode as adjustTabLayoutWidth again after a configuration
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    override fun registerForEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventPlayerData(event: EventPlayerData) {

    }

    companion object {

        /**
         * Key passed to PlayerUtil.data from both createAll and onResume.
         */
        const val GET_PLAYER_DATA_SHOW_PLAYER_BUTTON = "show-player-button"

        fun newInstance() = KidsMainFeaturedFragment()
    }
}
