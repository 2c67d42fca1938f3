/*
 * Lists the kids user's saved products for one content type as a grid with swipe-to-refresh. It
 * reuses MyProductListFragment and overrides its hooks for the adapter, list, layout and analytics
 * values. The base class drives loading, while this class plugs in KidsMyProductListAdapter and
 * stops the refresh spinner when the loading controls are hidden. Item taps go through
 * AppUtil.openProduct with a listener that opens KidsPlayerActivity. All instances share one
 * remote load state kept in the Application's app data, so the audiobook and ebook tabs read and
 * write the same value.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

class KidsMyProductListFragment: MyProductListFragment(), KidsDialogFragment.KidsDialogListener {
	companion object {
		fun newInstance( contentType: String ): KidsMyProductListFragment {
			val args = Bundle()
			// The content type is stored under "contentType"; this class never reads it itself.
			args.putString( "contentType", contentType )
			
			val fragment = KidsMyProductListFragment()
			fragment.arguments = args
			return fragment
		}
	}
	
	//region Override
	override fun onViewCreated( rootView: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( rootView, savedInstanceState )
		this.swipeRefreshLayout?.apply{
			// The fragment itself is the refresh listener, so a pull gesture calls onRefresh
			// below.
			setOnRefreshListener( this@KidsMyProductListFragment )
			setColorSchemeResources( R.color.kidsThemePrimary, R.color.kidsThemeSecondary )
		}
	}
	
	override fun createAdapter() {
		this.adapter = KidsMyProductListAdapter( this.context, this.listData, this.layoutForAdapter, this.myProductListId )
		this.adapter?.setListener( this )
		// Stable ids let RecyclerView and the animator set in createList match rows by id across
		// data changes.
		this.adapter?.setHasStableIds( true )
	}
	
	override fun createList( rootView: View ) {
		this.list = rootView.findViewById( R.id.rvMyProductList )
		// The layoutManager getter returns null when there is no context, so the grid applies only
		// while the fragment is attached.
		this.list?.layoutManager = this.layoutManager
		this.list?.itemAnimator = DefaultItemAnimator()
		// A spacing of 16 is applied around every cell in grid mode.
		this.list?.addItemDecoration( EqualSpacingItemDecoration( 16, EqualSpacingItemDecoration.GRID ) )
		this.list?.adapter = this.adapter
	}
	//endregion
	
	//region Interface: SwipeRefreshLayout.OnRefreshListener
	override fun onRefresh() {
		Logger.d( "[KidsMyProductListFragment : onRefresh]" )
		refresh()
	}
	//endregion
	
	//region Interface: MyProductListAdapter.MyProductListListener
	override fun onItemClick( view: View, myProduct: MyProduct ) {
		// needUsePreview decides from the tapped product whether openProduct should play a
		// preview; its second argument is passed as null.
		val playAudio = CustomerHelper.needUsePreview( myProduct.product,null )
		val intentListener: OpenProductListener = object : OpenProductListener {
			// The intent ignores the product parameter and uses the tapped item's product with
			// list id -2L, which matches myProductListId. context!! throws if a null context is
			// passed in.
			override fun getPlayerIntent( context: Context?, product: Product?, chapterIndex: Int, listId: Long ): Intent =
				KidsPlayerActivity.newIntent( context!!, myProduct.product, chapterIndex, -2L )
		}
		// Two action and screen pairs are passed, the second labelled for the pricing page. Both
		// screens use this fragment's analytics type and name.
		AppUtil.openProduct( this.requireContext(), myProduct.product, -1,
			null, playAudio, -2L,
			true, "FeaturedKids",
			ReferenceAction( "my-list", "minha lista" ),
			ReferenceScreen( this.getScreenTypeForAnalytics(), this.getScreenNameForAnalytics() ), null,
			ReferenceAction( "my-list", "pricing-page" ),
			ReferenceScreen( this.getScreenTypeForAnalytics(), this.getScreenNameForAnalytics() ),
			intentListener )
	}
	
	/**
	 * Returns false, so long presses are not consumed and do nothing here.
	 */
	override fun onItemLongClick( view: View, position: Int ): Boolean = false
	//endregion
	
	//region Interface: KidsDialogFragment.KidsDialogListener
	override fun onCloseKidsDialogFragment( success: Boolean, source: Int ) {
	}
	//endregion
	
	//region Child
	override fun hideExtraLoadingControls() {
		super.hideExtraLoadingControls()
		// Stops the pull-to-refresh spinner whenever the base class hides its loading controls.
		this.swipeRefreshLayout?.isRefreshing = false
	}
	//endregion
	
	//region Getter
	override fun getFragmentLayout(): Int = R.layout.kids_fragment_my_product_list
	override val layoutForAdapter: Int get() = R.layout.kids_list_item_my_product
	override val layoutManager: RecyclerView.LayoutManager? get() =
		if ( this.context == null ) null else GridLayoutManager( this.context, this.columns )
	override fun getLoadingViewProgressBarColor(): Int = R.color.white
	override val myProductAccessSource: String get() = "FavoriteKids"
	override val myProductListId: Long get() = -2L
	/**
	 * With a tabName of "Audio", this yields "Kids (Audio)".
	 */
	override fun getScreenNameForAnalytics(): String = "Kids (${this.tabName})"
	override fun getScreenTypeForAnalytics(): String = "kids-list"
	override val searchTerms: String get() = ""
	/**
	 * Backed by one field in the Application's app data rather than by the instance, so the state
	 * outlives this fragment and is shared by all its instances.
	 */
	override var syncRemoteDataLoadState: LoadStateEnum get() =
		Application.getInstance().appData.kidsMyProductListRemoteDataLoadState
		set( loadState ) {
			Application.getInstance().appData.kidsMyProductListRemoteDataLoadState = loadState
		}
	override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
	override fun getToolbarTextColor(): Int = R.color.white
	override fun getViewBackgroundColor(): Int = R.color.kidsBackground
	//endregion
	
	//region Setter
	//endregion
}
