/*
 * Hosts the main pager and keeps it in step with two bottom bars and the event bus. createAll
 * builds the adapter, then createNavigationBottomBar fills it with placeholder pages and makes
 * this fragment the listener of both bars. Bar taps arrive in onNavigationItemSelected and
 * onNavigationItemReselected, and event-bus requests arrive in changeItemNavigation; both move the
 * pager and leave only one bar's items checkable. The last product button shows the cover from
 * ApplicationCore, reloads it on EventLastProductChanged, and on a tap fetches and opens that
 * product on the IO dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.NewsMainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventLastProductChanged
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.LastProduct
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemServiceGetChannelData
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home of the app: a pager of tab pages (each a ReplaceableBottomBarFragment holding the real
 * fragment) switched only by two bottom bars, left and right, with the last product's cover as a
 * button between them. A tap on the cover opens that product, news item or radio channel again.
 *
 * This default form has featured and my products on the left bar and explore and account on the
 * right; each environment's subclass builds its own pages and bars in createNavigationBottomBar
 * and maps items to pages in changeItemNavigation and the bar listeners.
 */
open class MainFragment : BaseFragment(),
    NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    /**
     * Created in createAll before createNavigationBottomBar, which adds every page to it.
     */
    var adapter: NewsMainViewPagerAdapter? = null
    /**
     * Set by createNavigationBottomBar; null before that, and in layouts that have no pager.
     */
    var viewPager: ViewPager2? = null
    /**
     * Either bar may be absent from the layout, so every use goes through a safe call.
     */
    var navigationLeft: BottomNavigationView? = null
    var navigationRight: BottomNavigationView? = null

    /**
     * True while the active page belongs to the left bar; a reselect on the other bar is then a
     * switch of bar, handled as a selection.
     */
    var leftNavigationBar = true

    /**
     * Each pair is a placeholder page in the pager plus the fragment handed to it through
     * fragmentToAttach. This class fills only the featured, my products, explore and account
     * pairs; the news and purchase history pairs stay null here.
     */
    var mainFeaturedPlaceholderFragment: ReplaceableBottomBarFragment? = null
    var mainFeaturedFragment: MainFeaturedFragment? = null
    var mainMyProductListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    var mainMyProductListFragment: MainMyProductListFragment? = null
    var explorePlaceholderFragment: ReplaceableBottomBarFragment? = null
    var exploreFragment: ExploreFragment? = null
    var accountProfileFragmentPlaceholderFragment: ReplaceableBottomBarFragment? = null
    var accountProfileFragment: AccountProfileFragment? = null
    var mainNewsPlaceholderFragment: ReplaceableBottomBarFragment? = null
    var mainNewsFragment: MainNewsFragment? = null
    var mainPurchaseHistoryListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    var mainPurchaseHistoryListFragment: PurchaseHistoryListFragment? = null

    // Last product button
    var productCoverImageSquare: ImageView? = null
    /**
     * At most one of the square cover, the rectangular cover and the default image is visible; the
     * show methods below switch between them.
     */
    var productCoverImageRectangle: ImageView? = null
    private var lastProductDefaultImage: ImageView? = null

    /**
     * Address of the cover on show, so the same cover is not loaded again on every change event.
     */
    var latestImageLoaded: String? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_main

    override fun registerForEventBus(): Boolean = true

    override fun createAll(view: View) {
        super.createAll(view)

        // The adapter has to exist before createNavigationBottomBar runs, because that method adds
        // the pages to it.
        adapter = NewsMainViewPagerAdapter(this)
        createNavigationBottomBar(view)

        productCoverImageSquare = view.findViewById(R.id.productCoverImageSquare)
        productCoverImageRectangle = view.findViewById(R.id.productCoverImageRectangle)
        lastProductDefaultImage = view.findViewById(R.id.lastProductDefaultImage)

        // A tap on the cover button opens the last product; openLastProduct itself checks whether
        // there is anything to open.
        view.findViewById<View>(R.id.lastProductButton)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openLastProduct()
            }
        })

        // Shows the current cover right away; later changes arrive through
        // onEventLastProductChanged.
        updateLastProduct()
    }

    // region Navigation (the environments override these)

    open fun createNavigationBottomBar(view: View) {
        // Pages are added in this order, so indices 0 to 3 are featured, my products, explore and
        // account. changeItemNavigation and onNavigationItemSelected use these indices.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        mainFeaturedPlaceholderFragment?.let {
            adapter?.addFragment(it)
            // The pager only receives the placeholder; the real fragment is handed to the
            // placeholder through fragmentToAttach.
            it.fragmentToAttach = mainFeaturedFragment
        }

        mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainMyProductListFragment = MainMyProductListFragment.newInstance()
        mainMyProductListPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.fragmentToAttach = mainMyProductListFragment
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)
        explorePlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.fragmentToAttach = exploreFragment
        }

        accountProfileFragmentPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfileFragmentPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.fragmentToAttach = accountProfileFragment
        }

        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            // Pages change only through the bars, never by swiping; every page stays alive.
            it.isUserInputEnabled = false
            it.adapter = adapter
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        // Both bars share this fragment as their selection and reselection listener, and the item
        // ids tell which bar was tapped.
        navigationLeft?.let { setupBar(it, R.menu.navigation_left) }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let {
            setupBar(it, R.menu.navigation_right)
            // Page 0 belongs to the left bar, so the right bar starts without a checked item.
            it.menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Listeners and colours are set before the menu is inflated. Icons and labels share one
     * active/default colour pair taken from the current theme.
     */
    private fun setupBar(bar: BottomNavigationView, menu: Int) {
        val theme = Application.instance.appData.currentTheme
        bar.setOnItemSelectedListener(this)
        bar.setOnItemReselectedListener(this)
        bar.setBackgroundColor(Kite.color.get(theme.bottomBarBackground))
        bar.itemIconTintList = UIUtil.buildColorStateList(theme.bottomBarActiveItemColor, theme.bottomBarDefaultItemColor)
        bar.itemTextColor = UIUtil.buildColorStateList(theme.bottomBarActiveItemColor, theme.bottomBarDefaultItemColor)
        bar.inflateMenu(menu)
    }

    /**
     * Maps an event's item to a page, a bar item and the side that owns it. SEARCH first shows the
     * explore page, then opens search with the event's query. Unknown items are only logged.
     */
    open fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> showPage(0, R.id.tab_home_left, true)
            ItemNavigationEnum.MY_PRODUCTS -> showPage(1, R.id.tab_my_products_left, true)
            ItemNavigationEnum.EXPLORE -> showPage(2, R.id.tab_explore_right, false)
            ItemNavigationEnum.SEARCH -> {
                showPage(2, R.id.tab_explore_right, false)
                AppUtil.goToSearchFragment(context, event.query)
            }
            ItemNavigationEnum.ACCOUNT -> showPage(3, R.id.tab_account_right, false)
            else -> Logger.e("[MainFragment : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Moves the pager, then selects the bar item; setting selectedItemId makes the bar call this
     * fragment's listener as a tap would. The checkable flags leave only the owning bar showing a
     * checked item. Example: showPage(2, tab_explore_right, false) makes the left group
     * uncheckable and the right one checkable.
     */
    private fun showPage(page: Int, itemId: Int, left: Boolean) {
        viewPager?.currentItem = page
        if (left) navigationLeft?.selectedItemId = itemId else navigationRight?.selectedItemId = itemId
        navigationLeft?.menu?.setGroupCheckable(0, left, true)
        navigationRight?.menu?.setGroupCheckable(0, !left, true)
    }

    /**
     * Records the item on the activity, moves the pager, swaps which bar is checkable and adds the
     * page to the activity's tab back list. Returning false for an unknown id tells the bar not to
     * select that item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The host must be a BaseActivity; with any other activity this cast throws.
        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId

        val page: Int
        val left: Boolean
        when (item.itemId) {
            R.id.tab_home_left -> { page = 0; left = true }
            R.id.tab_my_products_left -> { page = 1; left = true }
            R.id.tab_explore_right -> { page = 2; left = false }
            R.id.tab_account_right -> { page = 3; left = false }
            else -> return false
        }

        viewPager?.currentItem = page
        navigationLeft?.menu?.setGroupCheckable(0, left, true)
        navigationRight?.menu?.setGroupCheckable(0, !left, true)
        // On the home page, the toolbar is shown again unless the activity's back list already
        // holds a home entry.
        if (page == 0 && !activity.hasTabBackListHomeItem()) {
            UIUtil.setToolbarVisibility(activity, true)
        }
        activity.setTabCurrentPageAndAddMenuBackListItem(page, item.itemId)
        // Remembered so that the next reselect can tell a switch of bar from a second tap.
        leftNavigationBar = left
        return true
    }

    /**
     * An item counts as left when the left bar's menu holds its id. On a real second tap, the
     * first child fragment of the fragment the adapter returns for the current page is asked to
     * reset, if it implements FragmentTabDoubleClick.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        val itemOnLeftBar = navigationLeft?.menu?.findItem(item.itemId) != null
        // A reselect on the bar that is not active is a switch of bar.
        if (itemOnLeftBar != leftNavigationBar) {
            onNavigationItemSelected(item)
            return
        }

        // A real second tap: the page's own fragment goes back to its start.
        viewPager?.let {
            (adapter?.createFragment(it.currentItem)?.childFragmentManager?.fragments?.firstOrNull()
                    as? FragmentTabDoubleClick)?.onTabDoubleClick()
        }
    }

    /**
     * Delivered on the main thread, because it moves views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChangeItemNavigation(event: EventChangeItemNavigation) {
        changeItemNavigation(event)
    }

    // endregion

    // region Last product

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLastProductChanged(event: EventLastProductChanged) {
        updateLastProduct()
    }

    /**
     * Shows the cover of the last product, or the default image when there is none. Podcasts,
     * news items and radio channels have square covers, books rectangular ones.
     */
    private fun updateLastProduct() {
        // A cover is shown only when there is a catalogue, news item or radio channel id and a
        // non-empty cover address. Otherwise the default image shows and latestImageLoaded is
        // cleared, so a later cover loads again.
        val lastProduct = ApplicationCore.shared().lastProduct
        val coverImage = lastProduct?.coverImage
        if (lastProduct == null || !hasLastProduct(lastProduct) || coverImage.isNullOrEmpty()) {
            latestImageLoaded = null
            showLastProductDefaultImage()
            return
        }
        // The address matches the cover already on show, so no reload is made.
        if (coverImage == latestImageLoaded) return

        val isSquare = lastProduct.catalogType == "podcast" || lastProduct.newsItemId > 0 || lastProduct.radioChannelId > 0
        // Without a context, nothing is loaded and the image on show stays.
        val context = context ?: return
        remoteDataLoadState = LoadStateEnum.LOADING
        // Loaded with Coil in a coroutine of this fragment. Only a SuccessResult gives a drawable;
        // any other result is logged and falls back to the default image.
        launch {
            val request = ImageRequest.Builder(context).data(coverImage).build()
            val result = Coil.imageLoader(context).execute(request)
            val drawable: Drawable? = (result as? SuccessResult)?.drawable
            if (drawable != null) {
                showLastProductImage(isSquare, drawable, coverImage)
            } else {
                Logger.e("[MainFragment : updateLastProduct] Image not loaded: $coverImage")
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                showLastProductDefaultImage()
            }
        }
    }

    /**
     * Any positive id counts; when all three ids are 0 or below, there is no last product.
     */
    private fun hasLastProduct(lastProduct: LastProduct): Boolean =
        lastProduct.catalogId > 0 || lastProduct.newsItemId > 0 || lastProduct.radioChannelId > 0

    fun showProductCoverImageSquare() {
        productCoverImageSquare?.visibility = View.VISIBLE
        productCoverImageRectangle?.visibility = View.GONE
        lastProductDefaultImage?.visibility = View.GONE
    }

    fun showProductCoverImageRectangle() {
        productCoverImageSquare?.visibility = View.GONE
        productCoverImageRectangle?.visibility = View.VISIBLE
        lastProductDefaultImage?.visibility = View.GONE
    }

    private fun showLastProductDefaultImage() {
        productCoverImageSquare?.visibility = View.GONE
        productCoverImageRectangle?.visibility = View.GONE
        lastProductDefaultImage?.visibility = View.VISIBLE
    }

    /**
     * Opens what was played or read last: a catalogue product (with its podcast episode), a news
     * item or a radio channel. The data is fetched off the main thread behind a progress dialog.
     */
    private fun openLastProduct() {
        // Returns before any dialog is shown when the fragment is detached or there is nothing to
        // open.
        val context = context ?: return
        val lastProduct = ApplicationCore.shared().lastProduct ?: return
        if (!hasLastProduct(lastProduct)) return

        UIUtil.showProgressDialog(context)
        // The order of the checks sets the priority: a catalogue id wins over a news item id. The
        // else branch is reached only with a positive radio channel id, since hasLastProduct has
        // passed. Only that branch hides the progress dialog here.
        launch(Dispatchers.IO) {
            when {
                lastProduct.catalogId > 0 -> openLastProductData(lastProduct, context)
                lastProduct.newsItemId > 0 -> openLastProductNews(lastProduct, context)
                else -> {
                    openLastProductChannel(lastProduct, context)
                    // The radio player shows its own loading from here on.
                    withContext(Dispatchers.Main) { UIUtil.hideProgressDialog() }
                }
            }
        }
    }

    /**
     * Runs openLastProductRadio in a coroutine of this fragment, with the channel data already
     * fetched.
     */
    fun showRadioChannel(context: Context, data: RadioSystemServiceGetChannelData) {
        launch {
            openLastProductRadio(context, data)
        }
    }

    // endregion

    companion object {
        fun newInstance(): MainFragment {
            val mainFragment = MainFragment()
            // The fragment instance is kept across configuration changes.
            mainFragment.retainInstance = true
            return mainFragment
        }
    }
}
