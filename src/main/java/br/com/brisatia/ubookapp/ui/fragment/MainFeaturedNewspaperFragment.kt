/*
 * Single-page featured screen. onViewCreated builds a pager adapter holding one page from newPage,
 * labelled with titleRes; it hides the tab strip and the explore button and turns off swiping.
 * Subclasses change only titleRes and newPage. Each account button is either themed and wired or
 * hidden, as EnvironmentUtil decides. A second tap on the tab empties the parent fragment
 * manager's back stack.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

/**
 * Featured newspapers, the first tab of the newspapers environment, whose newsstand content
 * is labelled newspapers. It is MainFeaturedFragment with a
 * single page: the tab strip is hidden and the page is FeaturedFragmentForTabNewsstand. The newsstand
 * and podcast tabs are the same screen with their own title and page.
 */
open class MainFeaturedNewspaperFragment : BackStackFragment(), FragmentTabDoubleClick {
    /**
     * Read in onViewCreated for both the toolbar title and the page label.
     */
    protected open val titleRes: Int = R.string.tab_label_newspapers_view
    /**
     * Called on every onViewCreated, so a recreated view gets a new page instance.
     */
    protected open fun newPage(): BaseFeaturedFragment = FeaturedFragmentForTabNewsstand.newInstance()

    var adapter: FeaturedFragmentTabsAdapter? = null
    private var viewPager: ViewPager2? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_main_featured
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(titleRes)

        // Rebuilt each time the view is created; it holds exactly one page.
        adapter = FeaturedFragmentTabsAdapter(this)
        adapter?.add(newPage(), Kite.string[titleRes])

        // With a single page the tabs serve no purpose; the safe call also allows a layout that
        // lacks them.
        view.findViewById<View>(R.id.tabs)?.visibility = View.GONE
        viewPager = view.findViewById(R.id.viewPager)
        // There is only one page, so swiping is turned off.
        viewPager?.isUserInputEnabled = false
        viewPager?.adapter = adapter

        // Each account button is optional in the layout. When shown, it takes the current theme's
        // toolbar icon colour and opens the account screen.
        val btAccountRight = view.findViewById<ImageButton>(R.id.btAccountRight)
        if (btAccountRight != null) {
            if (EnvironmentUtil.showBtAccountRight()) {
                btAccountRight.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
                btAccountRight.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountRight.visibility = View.GONE
            }
        }

        val btAccountLeft = view.findViewById<ImageButton>(R.id.btAccountLeft)
        if (btAccountLeft != null) {
            if (EnvironmentUtil.showBtAccountLeft()) {
                btAccountLeft.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
                btAccountLeft.setOnClickListener { AppUtil.goToAccountActivity(activity) }
            } else {
                btAccountLeft.visibility = View.GONE
            }
        }

        view.findViewById<View>(R.id.btExplore)?.visibility = View.GONE

        hideCompanyLogoOnToolbar()
    }

    /**
     * A second tap on the tab clears what was opened over the page, as on the main featured tab.
     */
    override fun onTabDoubleClick() {
        // While loading, the back stack is left as it is.
        if (isLoading()) return

        // The count is read once, before popping. popBackStack is asynchronous, so each call
        // queues one pop and every entry goes: 3 entries give 3 pops, and 0 entries give an empty
        // loop.
        val backStackEntryCount = parentFragmentManager.backStackEntryCount
        for (i in 1..backStackEntryCount) parentFragmentManager.popBackStack()
    }

    companion object {
        fun newInstance(): MainFeaturedNewspaperFragment {
            return MainFeaturedNewspaperFragment()
        }
    }
}
