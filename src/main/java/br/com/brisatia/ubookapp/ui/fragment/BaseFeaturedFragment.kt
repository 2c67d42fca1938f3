/*
 * Base screen for featured content. It loads a list of featured sections on an IO coroutine,
 * filters it, then on the main thread builds a FeaturedDataAdapter over it and wires listeners
 * that send banner, video and product clicks to navigation, downloads or list actions. Load state
 * lives in the inherited remoteDataLoadState: cache expiry, a change in subscription, a
 * configuration change and error retries set it to NOT_LOADED and call validateLoadData. Video
 * playback follows visibility: scrolling and becoming visible prepare players, while product
 * clicks and hiding the fragment detach them. Subclasses change behaviour through the open hooks.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.FeaturedSystemService
import com.brisatia.util.Logger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseFeaturedFragment : BackStackFragment() {

    /**
     * Stays null until createAdapterList runs after a successful load, so every use is
     * null-checked.
     */
    private var adapter: FeaturedDataAdapter? = null
    private var densityDpiScreen: Float = 0f
    /**
     * Set in onViewCreated to the screen width minus a 20dp margin. prepareFeaturedData overwrites
     * it with the full width once it meets a banner_large item, and it is never restored, so later
     * items and later loads also use the full width.
     */
    private var screenWidth: Float = 0f

    /**
     * Has no overrides, so it keeps SimpleOnItemTouchListener's defaults. The same instance must
     * be added in onResume and removed in onPause.
     */
    private val onItemTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {}

    protected var list: RecyclerView? = null
    /**
     * Rebuilt on each successful load. controlVideoByVisibility indexes it by adapter position, so
     * it must stay aligned with what the adapter shows.
     */
    protected var listData: ArrayList<FeaturedDataItem>? = null
    var featuredTab: String? = null
    /**
     * The subscription state seen at the last load. validateLoadData compares it with the current
     * state to force a reload when they differ.
     */
    internal var isSubscriber: Boolean = false

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_featured
    }

    private val mainContentViewId: Int
        get() = R.id.list

    override fun getScreenTypeForAnalytics(): String =
        "home"

    /**
     * String concatenation turns a null screenName into text, so the default gives "Destaques
     * (null)", while "Livros" gives "Destaques (Livros)".
     */
    override fun getScreenNameForAnalytics(): String =
        "Destaques (" + screenName + ")"

    /**
     * Passed unchanged as the access source to DownloadSystemService.download. It is null unless a
     * subclass overrides it.
     */
    protected open val productAccessSource: String? = null

    /**
     * getFeaturedData uses "" for the remote config lookup when this is null, but passes the null
     * itself to FeaturedSystemService.
     */
    open val screenName: String?
        get() = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is nullable, so a layout without R.id.list leaves list null, and every later
        // method then skips its list work.
        list = view.findViewById(mainContentViewId) as RecyclerView?
        if (list != null) {
            list!!.isNestedScrollingEnabled = false
        }
        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
        // For example, if the 20dp margin converts to 40 pixels on a 1080-pixel-wide screen,
        // screenWidth becomes 1040.
        screenWidth = UIUtil.getScreenWidth() - UtilKotlin.convertDpToPixel(densityDpiScreen, 20f)
        // The loading view stays until loadFeaturedDataOnMain shows content or the network error
        // view.
        showLoadingView()
    }

    override fun needLoadNewData(): Boolean {
        // Reloads are only allowed while the fragment is resumed.
        return isResumed
    }

    override fun onLoadNewData() {
        showLoadingView()
        // The fetch and the list building run off the main thread; only loadFeaturedDataOnMain
        // touches views.
        launch(Dispatchers.IO) {
            // Reloading first means getCurrentRemoteConfigForScreen in getFeaturedData reads the
            // refreshed parameters.
            FirebaseRemoteConfigUtil.reloadParams()
            val result = getFeaturedData()
            if (result.response.success) {
                listData = ArrayList()
                for (data in result.list) {
                    val type = data.type
                    // Sections of this type are kept only when the current customer owns at least
                    // one bundle digital license; every other type is always kept.
                    if (type == "bundle_digital_licenses_display") {
                        val customer = ApplicationCore.shared().customer
                        val bundleDigitalLicenses = customer.bundleDigitalLicenses
                        if (bundleDigitalLicenses.isNotEmpty()) {
                            listData?.add(FeaturedDataItem(data))
                        }
                    } else {
                        listData?.add(FeaturedDataItem(data))
                    }
                }
                // prepareFeaturedData reads the listData just built and returns a filtered copy,
                // which replaces it.
                listData = prepareFeaturedData()
            }
            // Switches to Main whether or not the fetch succeeded; loadFeaturedDataOnMain handles
            // both outcomes.
            withContext(Dispatchers.Main) {
                loadFeaturedDataOnMain(result, this@BaseFeaturedFragment)
            }
        }
    }

    /**
     * Default source: the remote config for screenName is passed to
     * FeaturedSystemService.getDataByName, and its response, list and header behaviour are wrapped
     * in a FeaturedDataResponseItem.
     */
    protected open fun getFeaturedData(): FeaturedDataResponseItem {
        val obj = FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen(screenName ?: "")
        val result = FeaturedSystemService.getDataByName(screenName, obj)
        return FeaturedDataResponseItem(result.response, result.list, "", result.headerBehavior)
    }

    /**
     * Walks the visible adapter positions from first to last inclusive and saves progress and
     * detaches the player for each video holder. The cast requires createLayoutManager to return a
     * LinearLayoutManager or a subclass of it.
     */
    protected fun detachPlayerFromVisibleHolder() {
        if (list != null && list!!.layoutManager != null) {
            val manager = list!!.layoutManager as LinearLayoutManager
            var position = manager.findFirstVisibleItemPosition()
            val lastPosition = manager.findLastVisibleItemPosition()
            while (position <= lastPosition) {
                val holder = list!!.findViewHolderForAdapterPosition(position) as? FeaturedDataAdapter.VideoViewHolder
                if (holder != null && adapter != null) {
                    adapter!!.detachPlayerAndSaveProgress(holder)
                }
                if (position == lastPosition) {
                    return
                }
                position++
            }
        }
    }

    /**
     * For each visible video holder, prepares the player when the holder is more than 50% visible,
     * or when isForcePlay is set, and the item's first video allows autoplay. For example, a
     * 400-pixel holder with 220 pixels visible (55%) is prepared; with 180 pixels (45%) it is
     * prepared only if forced.
     */
    protected open fun controlVideoByVisibility(isForcePlay: Boolean) {
        if (list != null && list!!.layoutManager != null) {
            val manager = list!!.layoutManager as LinearLayoutManager
            var position = manager.findFirstVisibleItemPosition()
            val lastPosition = manager.findLastVisibleItemPosition()
            while (position <= lastPosition) {
                val holder = list!!.findViewHolderForAdapterPosition(position) as? FeaturedDataAdapter.VideoViewHolder
                if (holder != null) {
                    val percentage = getVisibleHeightPercentage(holder.itemView)
                    if (listData != null) {
                        val item = listData!![position]
                        if (item != null && item.featuredData != null && item.featuredData.videos != null) {
                            // Only the first video of a section decides autoplay.
                            val featuredDataVideo = item.featuredData.videos[0]
                            if ((percentage > 50 || isForcePlay) && featuredDataVideo != null) {
                                if (Utils.canAutoPlay(featuredDataVideo.getAutoPlay())) {
                                    if (adapter != null) {
                                        adapter!!.setMediaAndPreparePlayer(holder)
                                    }
                                }
                            }
                        }
                    }
                }
                if (position == lastPosition) {
                    return
                }
                position++
            }
        }
    }

    /**
     * Returns the visible share of the view's measured height as a percentage. For example, 150 of
     * 300 pixels gives 50.0, which does not pass the strict greater-than-50 test. A view that is
     * fully off screen returns 0.
     */
    private fun getVisibleHeightPercentage(childView: View): Double {
        val rectangle = Rect()
        val isVisible = childView.getLocalVisibleRect(rectangle)
        val cHeight = rectangle.height()
        val viewHeight = childView.measuredHeight
        val percentage = cHeight.toDouble() / viewHeight.toDouble() * 100
        return if (!isVisible) 0.0 else percentage
    }

    /**
     * When a subclass returns false, prepareFeaturedData returns listData unchanged and skips the
     * tablet banner filter.
     */
    protected open fun hasAds(): Boolean {
        return true
    }

    /**
     * Called from loadFeaturedDataOnMain after each successful load. It builds a new adapter over
     * the current listData, attaches it with updateList, then registers the scroll and click
     * listeners. It does nothing when the fragment has no context.
     */
    protected open fun createAdapterList() {
        if (context != null) {
            adapter = createFeaturedFragmentAdapter(context!!, listData, isShowMediaTypeIcon)
            updateList()

            list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Visibility is checked on scroll only while no video player is set in the
                    // shared app data.
                    if (!Application.getInstance().appData.videoPlayerIsSet) {
                        controlVideoByVisibility(false)
                    }
                }
            })

            adapter?.setBannerListListener(object : FeaturedDataAdapter.BannerListListener {
                override fun onBannerItemClick(banner: FeaturedDataBanner, currentItem: Int, position: Int) {
                    // Banner clicks pass isBanner as true, an empty title, and the banner's own
                    // size, target and page layout id.
                    doBannerItemClickAction(true, "", banner.width, banner.height, banner.url,
                            banner.image, banner.type, banner.product, banner.pageLayoutId,
                            currentItem, position, screenName)
                }
            })
            adapter?.setVideoListListener(object : FeaturedDataAdapter.VideoListListener {
                // Video clicks use only the first video's fields and a pageLayoutId of 0, so a
                // "layout" type from a video navigates to layout 0.
                override fun onVideoItemClick(featuredData: FeaturedData, currentItem: Int, position: Int) {
                    doBannerItemClickAction(false, featuredData.title,
                            featuredData.videos[0].width,
                            featuredData.videos[0].height,
                            featuredData.videos[0].url,
                            featuredData.videos[0].image,
                            featuredData.videos[0].bannerType,
                            featuredData.videos[0].product,
                            0, currentItem, position, screenName)
                }
            })

            adapter?.setProductListListener(object : FeaturedDataAdapter.ProductListListener {
                override fun onProductItemClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
                    // Players are detached before navigation so visible videos stop and save their
                    // progress.
                    detachPlayerFromVisibleHolder()
                    doProductItemClickAction(view, product, refAction, refScreen)
                }

                override fun onProductItemDeleteClick(view: View, product: Product) {
                    doProductItemDeleteClickAction(view, product)
                }

                override fun onProductItemDownloadClick(view: View, product: Product, listId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
                    doProductItemDownloadClickAction(view, product, listId, refAction, refScreen, refActionForSubscription, refScreenForSubscription)
                }

                override fun onProductItemCancelClick(view: View, product: Product, listId: Long) {
                    doProductItemCancelClickAction(view, product, listId)
                }

                override fun onProductItemAddToMyProductListClick(view: View, product: Product, listId: Long) {
                    doProductItemAddToMyProductListClickAction(view, product, listId)
                }
            })

            adapter?.setExchangeProductListListener(object : FeaturedDataAdapter.ExchangeProductListListener {
                override fun onProductItemClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
                    detachPlayerFromVisibleHolder()
                    doProductItemClickAction(view, product, refAction, refScreen)
                }

                override fun onProductExchangeButtonClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
                    detachPlayerFromVisibleHolder()
                    doProductExchangeButtonClickAction(view, product)
                }
            })
        }
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    protected open fun createFeaturedFragmentAdapter(context: Context, listData: ArrayList<FeaturedDataItem>?, showMediaTypeIcon: Boolean): FeaturedDataAdapter {
        // Both reference screens are built from the same analytics type and name.
        return FeaturedDataAdapter(context, listData, isShowMediaTypeIcon, ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
    }

    open val isShowMediaTypeIcon: Boolean
        get() = false

    protected open fun doProductItemClickAction(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        AppUtil.processProductAction(context, product, refAction, refScreen, null, null)
    }

    protected open fun doProductItemDeleteClickAction(view: View, product: Product) {}

    protected open fun doProductExchangeButtonClickAction(view: View, product: Product) {
        AppUtil.processDigitalLicenseExchangeAction(context, product)
    }

    protected open fun doProductItemDownloadClickAction(view: View, product: Product, listId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        val context = requireContext()
        DownloadSystemService
                .download(context, product, 0, productAccessSource, listId, refAction, refScreen, null, refActionForSubscription, refScreenForSubscription, null)
    }

    protected open fun doProductItemCancelClickAction(view: View, product: Product, listId: Long) {
        // Looks up the download queue entry for this catalog item and list, then stops it by its
        // id inside a coroutine.
        val queue = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)
        launch {
            DownloadBackgroundService.actionStop(requireContext(), queue.id)
        }
    }

    protected open fun doProductItemAddToMyProductListClickAction(view: View, product: Product, listId: Long) {
        // Unlike doAddToMyProductList, this launches without Dispatchers.IO, so it runs in the
        // scope's default context.
        launch {
            addToMyProductList(product, listId, this@BaseFeaturedFragment)
        }
    }

    protected open fun doBannerItemClickAction(isBanner: Boolean, title: String, width: Int, height: Int, url: String, image: String, type: String,
                                               product: Product, pageLayoutId: Long, currentItem: Int, position: Int, screenName: String?) {
        // An empty type returns before any analytics event is sent.
        if (TextUtils.isEmpty(type)) {
            Logger.e("[BaseFeaturedFragment : onBannerPagerItemClick] Banner type is invalid")
            return
        }

        // For example, a 1080 by 400 banner is reported as "1080x400". Position and currentItem
        // are sent 1-based, so 2 and 0 become 3 and 1.
        val size = "${width}x${height}"
        if (!isBanner) {
            AppEvents.onVideoClick(screenName, size, position + 1, currentItem + 1, image, url)
        } else {
            AppEvents.onBannerClick(screenName, size, position + 1, currentItem + 1, image, url)
        }
        when (type) {
            "layout" -> {
                if (context != null) {
                    doBannerTypeLayoutAction(context!!, pageLayoutId)
                }
            }
            "book" -> {
                // Book clicks name the action after the video title, or after the image for a
                // banner.
                if (!isBanner) {
                    doBannerTypeBookAction(product, ReferenceAction("video", title))
                } else {
                    doBannerTypeBookAction(product, ReferenceAction("banner", image))
                }
            }
            "internal_url" -> doBannerTypeInternalUrlAction(url)
            "external_url" -> doBannerTypeExternalUrlAction(url)
            "popup_url" -> {
                if (!isBanner) {
                    doBannerTypePopupUrlAction(url, ReferenceAction("video", title))
                } else {
                    // For a popup banner the URL itself is used as the action value.
                    doBannerTypePopupUrlAction(url, ReferenceAction("banner", url))
                }
            }
            "no_action" -> Logger.d("[BaseFeaturedFragment : onBannerPagerItemClick] Banner with no action clicked")
            else -> Logger.e("[BaseFeaturedFragment : onBannerPagerItemClick] Banner type is invalid")
        }
    }

    /**
     * A null URL returns silently, while an empty one is logged. Otherwise the URL opens in
     * WebViewActivity with the app name as its title.
     */
    protected open fun doBannerTypeInternalUrlAction(url: String?) {
        if (url == null) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            Logger.e("[BaseFeaturedFragment : doBannerTypeInternalUrlAction] Banner URL is invalid")
            return
        }

        if (context != null) {
            startActivity(WebViewActivity.newIntent(context!!, url, Kite.string.get(R.string.app_name)))
        }
    }

    protected open fun doBannerTypeExternalUrlAction(url: String?) {
        if (url == null) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            Logger.e("[BaseFeaturedFragment : doBannerTypeExternalUrlAction] Banner URL is invalid")
            return
        }

        // startActivity throws ActivityNotFoundException if no installed app can view the URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    protected open fun doBannerTypePopupUrlAction(url: String?, refAction: ReferenceAction?) {
        if (url == null) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            Logger.e("[BaseFeaturedFragment : doBannerTypePopupUrlAction] Banner URL is invalid")
            return
        }

        // Opens with GET. The subscription reference is fixed to a "banner" / "pricing-page"
        // action on this screen.
        PopupWebSystemService.openURL(context, url, PopupWebMethodType.GET, refAction, ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), ReferenceAction("banner", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)
    }

    protected open fun doBannerTypeBookAction(product: Product?, refAction: ReferenceAction?) {
        // A click without a product is ignored.
        if (product == null) {
            return
        }

        AppUtil.processProductAction(context, product, refAction, ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null, null)
    }

    private fun doBannerTypeLayoutAction(context: Context, pageLayoutId: Long) {
        AppUtil.goToFeaturedForIdFragment(context, pageLayoutId)
    }

    override fun hasCache(): Boolean {
        return true
    }

    override fun cacheExpireInterval(): Long {
        // One hour, which is 3,600,000 milliseconds.
        return TimeUnit.HOURS.toMillis(1L)
    }

    override fun onCacheExpired() {
        super.onCacheExpired()
        // A load already in flight keeps its LOADING state, so an expiry does not start a second
        // fetch.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            validateLoadData()
        }
    }

    override fun validateLoadData() {
        // For example, if the last load was for a subscriber and the subscription is now inactive,
        // the state drops to NOT_LOADED (unless loading), so super.validateLoadData fetches data
        // for the new state.
        if (isSubscriber != CustomerHelper.isAppSubscriptionActive()) {
            if (remoteDataLoadState != LoadStateEnum.LOADING) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
            isSubscriber = CustomerHelper.isAppSubscriptionActive()
        }
        super.validateLoadData()
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Retrying from either error view goes through the same validation as a normal load.
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change forces a reload. If the fragment is hidden, it stays NOT_LOADED
        // until the next validateLoadData call.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            if (isVisible) {
                validateLoadData()
            }
        }
    }

    override fun onResume() {
        if (listData != null) {
            // Each section receives the lifecycle events before super runs.
            for (i in listData!!.indices) {
                listData!![i].onResume()
            }
        }

        if (list != null) {
            list!!.addOnItemTouchListener(onItemTouchListener)
        }
        super.onResume()
    }

    override fun onPause() {
        if (listData != null) {
            for (i in listData!!.indices) {
                listData!![i].onPause()
            }
        }

        if (list != null) {
            list!!.removeOnItemTouchListener(onItemTouchListener)
        }

        super.onPause()
    }

    override fun onDestroy() {
        if (listData != null) {
            for (i in listData!!.indices) {
                listData!![i].onDestroy()
            }
        }

        super.onDestroy()
    }

    override fun onDataIsAlreadyLoaded() {
        super.onDataIsAlreadyLoaded()
        // Refreshes the subscription state and shows the cached content without fetching.
        launch {
            isSubscriber = CustomerHelper.isAppSubscriptionActive()
            showContentView()
        }
    }

    protected open fun setToolbarLayout(headerBehavior: String, title: String?) {}

    private fun updateList() {
        if (list != null) {
            // The layout manager must be set before the adapter. setHasFixedSize tells
            // RecyclerView that adapter changes do not resize the list itself.
            list!!.layoutManager = createLayoutManager()
        }
        if (list != null) {
            list!!.adapter = adapter
        }
        if (list != null) {
            list!!.setHasFixedSize(true)
        }
    }

    private fun isBanner(type: String): Boolean {
        return type == "banner"
    }

    /**
     * Returns a new list, or an empty one when listData is null. On tablets, a banner_large item
     * is dropped when its height, scaled to screenWidth, exceeds 70% of the screen height. For
     * example, a 1000 by 800 banner (ratio 0.8) at a width of 1200 is 960 pixels tall, which is
     * 80% of a 1200-pixel screen, so it is removed.
     */
    private fun prepareFeaturedData(): ArrayList<FeaturedDataItem> {
        return listData?.run {
            if (!hasAds()) {
                return@run this
            }
            val data = ArrayList<FeaturedDataItem>()
            var size: Float
            for (i in this.indices) {
                val item = this[i]
                if (item.featuredData.type == "product") {
                    data.add(item)
                } else {
                    data.add(item)
                }

                if (item.featuredData.type == "banner_large") {
                    // From this item on, every later item is scaled to the full screen width.
                    screenWidth = UIUtil.getScreenWidth()
                }

                // On tablets, large banners taller than 70% of the screen are left out
                val dispositivoHeight = UIUtil.getScreenHeight()
                val ratio = item.featuredData.height.toFloat() / item.featuredData.width.toFloat()
                size = screenWidth * ratio
                if (Application.getInstance().appData.isTablet && item.featuredData.type == "banner_large" && size * 100 / dispositivoHeight > 70f) {
                    data.remove(item);
                }
            }
            data
        } ?: ArrayList()
    }

    /**
     * Runs on Main with the result fetched in onLoadNewData. A successful load builds the adapter
     * over listData and shows the content; a failed one leaves the state NOT_LOADED so a retry
     * loads again.
     */
    private fun loadFeaturedDataOnMain(result: FeaturedDataResponseItem, fragment: BaseFeaturedFragment) {
        // If the fragment is detached, nothing is shown and the load state is left as it was.
        if (fragment.context == null) {
            return
        }
        if (result.response.success) {
            // The state is set to LOADED before the adapter is built, so callbacks fired during
            // setup see the data as loaded.
            fragment.remoteDataLoadState = LoadStateEnum.LOADED
            fragment.isSubscriber = CustomerHelper.isAppSubscriptionActive()
            fragment.setToolbarLayout(result.headerBehavior, result.title)
            fragment.createAdapterList()
            fragment.showContentView()
        } else {
            fragment.remoteDataLoadState = LoadStateEnum.NOT_LOADED
            fragment.showNetworkView(ResponseUtils.getResponseMessage(result.response))
        }
    }

    internal fun doAddToMyProductList(product: Product, listId: Long) {
        // Internal entry points that run the list change on Dispatchers.IO.
        launch(Dispatchers.IO) {
            addToMyProductList(product, listId, this@BaseFeaturedFragment)
        }
    }

    internal fun doRemoveFromMyProductList(product: Product, listId: Long) {
        launch(Dispatchers.IO) {
            removeFromMyProductList(product, listId, this@BaseFeaturedFragment)
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        if (!Application.getInstance().appData.videoPlayerIsSet) {
            // Forced play prepares every visible video holder that allows autoplay, whatever its
            // visible share.
            controlVideoByVisibility(true)
        }
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        // Hiding the fragment detaches the visible players and saves their progress.
        detachPlayerFromVisibleHolder()
    }
}
