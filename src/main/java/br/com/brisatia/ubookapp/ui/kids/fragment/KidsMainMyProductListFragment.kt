/*
 * Shows a kids "my list" screen with two tabs, each hosting a KidsMyProductListFragment page
 * (audiobook first, then ebook) in a ViewPager2. onViewCreated fills the tab adapter first, then
 * binds it to the pager and lets TabLayoutMediator create one tab per page, titled from the
 * adapter. Only after that can updateTabImages and setupTabLayoutAccessibility walk the tabs. Each
 * tab's custom view comes from the adapter, and all of them are rebuilt whenever a tab is
 * selected, because text colors and the indicator give no sign of selection.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class KidsMainMyProductListFragment : BaseFragment() {
	private var adapter: KidsMyProductFragmentTabsAdapter? = null
	private var viewPager: ViewPager2? = null
	private var tabLayout: TabLayout? = null
	
	override fun onViewCreated( rootView: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( rootView, savedInstanceState )
		setupToolbar( R.string.tab_my_product_list )
		this.getToolbar()?.elevation = 0f
		this.adapter = KidsMyProductFragmentTabsAdapter( this )
		this.tabLayout = rootView.findViewById( R.id.tabs )
		this.viewPager = rootView.findViewById( R.id.viewPager )
		// Pages are added before the adapter is attached to the pager below, so the mediator sees
		// both of them when it attaches.
		this.adapter?.add( KidsMyProductListFragment.newInstance( "audiobook" ), Kite.string.get( R.string.tab_label_audiobook_view ) )
		this.adapter?.add( KidsMyProductListFragment.newInstance( "ebook" ), Kite.string.get( R.string.tab_label_book_view ) )
		this.tabLayout?.apply{
			setSelectedTabIndicatorColor( Kite.color.get( R.color.transparent ) )
			setBackgroundColor( Kite.color.get( R.color.kidsBackground ) )
			// Selected and unselected text are both white and the indicator is transparent, so the
			// selected state is visible only through the custom views set in updateTabImages.
			setTabTextColors( Kite.color.get( R.color.white ), Kite.color.get( R.color.white ) )
			addOnTabSelectedListener( object : TabLayout.OnTabSelectedListener {
				override fun onTabSelected( tab: TabLayout.Tab ) {
					// Rebuilds the views of all tabs, not just the new one, so the previously
					// selected tab also loses its selected look.
					updateTabImages()
				}
				
				override fun onTabUnselected( tab: TabLayout.Tab ) {}
				
				override fun onTabReselected( tab: TabLayout.Tab ) {}
			} )
			adjustTabLayoutWidth()
		}
		
		this.tabLayout?.let { tabLayout ->
			this.viewPager?.let { viewPager ->
				viewPager.adapter = this.adapter
				// The number of pages kept alive beside the current one comes from UIUtil, given
				// the adapter and whether the device is low on RAM.
				viewPager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount( this.adapter, isLowRamDevice() )
				TabLayoutMediator( tabLayout, viewPager ) { tab: TabLayout.Tab, position: Int ->
					tab.text = this.adapter?.getTitle( position )
				}.attach()
				// Swiping is turned off, so pages change only when a tab is selected.
				viewPager.isUserInputEnabled = false
			}
		}
		
		// Must run after attach(), because the tabs it iterates are created by the mediator.
		this.updateTabImages()
		this.hideCompanyLogoOnToolbar()
		// Has the same ordering need: it matches on the tab text that the mediator sets.
		this.setupTabLayoutAccessibility()
	}
	
	override fun createAll( rootView: View ) {
		super.createAll( rootView )
		// If the exit button is absent from the layout, the safe call skips the listener;
		// otherwise a tap finishes the whole host activity.
		val btExit = rootView.findViewById<View>( R.id.btExitKids ) as ImageButton?
		btExit?.setOnClickListener { activity?.finish() }
	}
	
	private fun setupTabLayoutAccessibility() {
		tabLayout?.apply {
			for ( i in 0 until tabCount ) {
				val tab = getTabAt( i )
				val tabTitle = tab?.text?.toString()
				
				// Matches on the visible title. A tab titled with the audiobook label gets the
				// accessibility text for audiobooks, the book label gets its own, and any other
				// title is read out as itself.
				when ( tabTitle ) {
					Kite.string.get( R.string.tab_label_audiobook_view ) ->
						tab?.contentDescription = Kite.string.get( R.string.accessibility_tab_label_audiobook_view )
					Kite.string.get( R.string.tab_label_book_view ) ->
						tab?.contentDescription = Kite.string.get( R.string.accessibility_tab_label_book_view )
					else -> tab?.contentDescription = tabTitle
				}
			}
		}
	}
	
	private fun adjustTabLayoutWidth() {
		this.tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
		this.tabLayout?.tabMode = TabLayout.MODE_FIXED
	}
	
	private fun updateTabImages() {
		val tabLayout = this.tabLayout ?: return
		val adapter = this.adapter ?: return
		val context = this.context ?: return
		for ( i in 0 until tabLayout.tabCount ) {
			val tab = tabLayout.getTabAt( i )
			if ( null != tab ) {
				// Clears the old custom view before installing a new one built for the current
				// selectedTabPosition.
				tab.customView = null
				val view = adapter.getTabView( context, i, tabLayout.selectedTabPosition )
				tab.customView = view
			}
		}
	}
	
	/**
	 * Configuration changes reapply the same fill gravity and fixed mode as adjustTabLayoutWidth,
	 * so both tabs keep sharing the full width.
	 */
	override fun onConfigurationChanged( newConfig: Configuration ) {
		super.onConfigurationChanged( newConfig )
		this.tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
		this.tabLayout?.tabMode = TabLayout.MODE_FIXED
	}
	
	override fun getFragmentLayout(): Int = R.layout.kids_fragment_main_my_product_list
	override fun getScreenNameForAnalytics(): String = "Minha Lista"
	override fun getScreenTypeForAnalytics(): String  = "my-list"
	override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
	override fun getToolbarTextColor(): Int = R.color.white
	override fun getViewBackgroundColor(): Int = R.color.kidsBackground
	
	
	companion object {
		fun newInstance() = KidsMainMyProductListFragment()
	}
}
