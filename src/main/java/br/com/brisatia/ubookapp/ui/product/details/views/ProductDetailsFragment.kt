/*
 * Shows one product's detail screen: the product and its analytics references come in through the
 * arguments bundle, createAll finds and styles the views, and view-model flows then fill the rows
 * and tabs. The same listData instance is handed to both row adapters and is changed in place.
 * updateDataForList writes its six fixed rows, and updateDataForChapterList appends or removes
 * rows marked isChapterRelated. Each chapter, series or recommendation emission rebuilds the tabs
 * through setupTabList. Event-bus handlers refresh rows when downloads or favourites change. The
 * product must be in the arguments before getFragmentLayout or createAll run, since both
 * dereference it with !!.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsTabAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsTopAdapter
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomTabLayout
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductDetailsFragment : ImageAnimationFragment(), ProductDetailsAdapterListener {

    /**
     * Makes sendEventOfView fire at most once per fragment instance, even if createAll runs again
     * for a new view.
     */
    private var productViewEventSent: Boolean = false
    /**
     * refAction, refScreen and refSearch are nullable as read from the arguments and are passed on
     * unchanged to analytics, the adapters and the tab fragments.
     */
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * Row model for both adapters. It holds six fixed rows from updateDataForList, plus chapter
     * rows appended by updateDataForChapterList. onResume, onPause and onDestroy forward those
     * lifecycle calls to every row.
     */
    private val listData = ArrayList<ProductDetailsDataItem>()

    /**
     * Holds only the rows that carry a chapter, so its size is the chapter count that setupTabList
     * uses. It is reassigned only when a non-empty chapter list arrives, so an empty emission
     * leaves the previous value in place.
     */
    var listDataChapter: List<ProductDetailsDataItem>? = ArrayList()

    /**
     * One CATEGORY_TITLE row followed by one PRODUCT row per series product. This same instance is
     * given to ProductDetailsSeriesProductsFragment in setupTabList.
     */
    private val seriesProductsListData = ArrayList<ProductListItem>()

    /**
     * Set in onGetArguments. getFragmentLayout and createAll use !! on it, so a missing product
     * throws NullPointerException there.
     */
    private var product: Product? = null
    /**
     * Reset to 0 at the start of every setupTabList call and incremented inside its branches.
     */
    private var tabQuantity: Int = 0
    private var adapter: ProductDetailsAdapter? = null
    private var adapterTop: ProductDetailsTopAdapter? = null
    private var showMediaTypeIcon: Boolean = false
    /**
     * A new instance is created on every setupTabList call. updateHeightViewPager always reads
     * whichever instance is current.
     */
    private var productDetailsTabAdapter: ProductDetailsTabAdapter? = null
    private var rvProductDetails: RecyclerView? = null
    private var rvProductDetailsTop: RecyclerView? = null
    private var tabLayout: CustomTabLayout? = null
    private var viewPager: ViewPager2? = null
    private var btShare: ImageButton? = null
    private var clBackground: ConstraintLayout? = null
    private var shadowEffect: RelativeLayout? = null
    private var lineTabLayout: View? = null
    /**
     * Created by createRenderScript, which destroys any earlier instance first. It is destroyed
     * and set to null in onDestroy.
     */
    private var rs: RenderScript? = null
    private var constraintLayoutFind: ConstraintLayout? = null
    private var motionLayout: MotionLayout? = null
    /**
     * createAll assigns viewModel.product before any later step in this class reads it.
     */
    private val viewModel: ProductDetailsViewModel by viewModels { viewModelFactory }

    private var heightScreen: Int = 0

    /**
     * Uses the podcast layout only when the content type derived from catalogType equals
     * "podcast". This runs on product!!, so the arguments must already have been read.
     */
    override fun getFragmentLayout(): Int =
        if (ProductHelper.getContentTypeFromCatalogType(product!!.catalogType) == "podcast") R.layout.layout_detail_collapsing_toolbar_layout_podcast else R.layout.layout_detail_collapsing_toolbar_layout
    /**
     * Example: title "X" gives "Produto (X)". A null title still goes through string concatenation
     * and gives "Produto (null)".
     */
    override fun getScreenNameForAnalytics(): String? =
        if (product == null) "Produto" else "Produto (" + product?.title + ')'

    /**
     * The toolbar and background overrides return fixed colour resources. Only getToolbarLogo
     * reads the active theme.
     */
    override fun getToolbarBackgroundColor(): Int =
        R.color.transparent

    override fun getToolbarTextColor(): Int =
        R.color.white

    override fun getToolbarIconColor(): Int =
        R.color.white

    override fun getToolbarIconMoveColor(): Int =
        R.color.indigo_A700

    override fun getViewBackgroundColor(): Int =
        R.color.black

    override fun hasToolbarLogo(): Boolean = false

    override fun getToolbarLogo(): Int {
        return Application.instance.appData.currentTheme.productDetailsToolbarLogo
    }

    /**
     * The keys read here must match those written in newInstance. Each value is read
     * independently, so a missing key affects only its own field.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.let {
            ParcelableUtil.getParcelable(
                it,
                "product",
                Product::class.java
            )
        }
        refAction = arguments.let {
            ParcelableUtil.getParcelable(
                it,
                "refAction",
                ReferenceAction::class.java
            )
        }
        refScreen = arguments.let {
            ParcelableUtil.getParcelable(
                it,
                "refScreen",
                ReferenceScreen::class.java
            )
        }
        refSearch = arguments.let {
            ParcelableUtil.getParcelable(
                it,
                "refSearch",
                ReferenceSearch::class.java
            )
        }
    }

    /**
     * The screen starts in the loading state. showContentView is called later, from the chapter
     * collector in initObservers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showLoadingView()
    }

    /**
     * The steps run in this order: copy the product into the view model, bind and style the views,
     * send the view event, load the cover, set up the motion layout and RenderScript, then build
     * the adapters. Observers start last because their callbacks use the adapters, the lists and
     * the tab views.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        // This must come first. loadCoverImage, createAdapters and setupTabList all read
        // viewModel.product.
        viewModel.product = product!!
        viewModel.product

        showMediaTypeIcon = AppUtil.needShowMediaTypeIcon(viewModel.product)
        tabLayout = view.findViewById(R.id.tabs)

        lineTabLayout = view.findViewById(R.id.lineTabLayout)
        lineTabLayout?.setBackgroundColor(Kite.color[R.color.grey_800])

        viewPager = view.findViewById(R.id.viewPager)
        // Swiping between pages is disabled, so pages change only through the TabLayout.
        viewPager?.isUserInputEnabled = false
        viewPager?.setBackgroundColor(Kite.color[R.color.black])

        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        realtimeBlurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
        shadowEffect?.background?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData.currentTheme.myProductsShadowEffectColorBlack],
                PorterDuff.Mode.SRC_IN
            )
        )
        clBackground = view.findViewById(R.id.clBackground)
        clBackground?.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.productsDetailColorBackGround])
        tvTitle = view.findViewById(R.id.tvTitle)
        // tvTitle starts empty and title holds the product title. The MotionLayout listener
        // switches the text between these two values.
        tvTitle?.text = ""
        title = product?.title
        // The layout must contain a view with id btShare that is an ImageButton, or this cast
        // throws.
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        // Shares viewModel.product as it stands when the button is clicked.
        btShare?.setOnClickListener {
            Utils.share(
                context,
                viewModel.product,
                false
            )
        }
        rvProductDetails = view.findViewById(R.id.rvProductDetails)
        rvProductDetailsTop = view.findViewById(R.id.rvProductDetailsTop)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        constraintLayoutFind = view.findViewById(R.id.constraintLayoutFind)
        imProductCover = view.findViewById(R.id.imProductCover)

        sendEventOfView()
        loadCoverImage()

        createMotionLayout(view)
        createRenderScript()
        createAdapters()

        initObservers()
    }

    /**
     * The flag is set before the null check. If product is null, no event is sent now and none
     * will be sent on later calls.
     */
    private fun sendEventOfView() {
        if (productViewEventSent) return
        productViewEventSent = true
        product?.let { product ->
            AppEvents.onProductView(
                refProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName
                ),
                refAction = refAction,
                refScreen = refScreen,
                refSearch = refSearch,
            )
        }
    }

    /**
     * Handles the toolbar home button as a back press and returns true to mark it consumed.
     */
    override fun onHomeButtonPressed(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Both adapters get the same listData, listId and CTA reference ("product-cta",
     * "pricing-page"). The main adapter's chapter and series sizes start at 0 and are updated
     * later by setChapterListSize and setSeriesProductsListSize. adapterTop also receives a
     * snapshot of hasInBundleDigitalLicenses, where null counts as false.
     * updateDataForIsNextProduct keeps that value current afterwards.
     */
    private fun createAdapters() {
        adapter = ProductDetailsAdapter(
            context = requireContext(),
            listData = listData,
            product = viewModel.product,
            listId = myProductListId,
            chapterListSize = 0,
            seriesProductsListSize = 0,
            refAction,
            refScreen,
            refSearch,
            ReferenceAction(
                "product-cta",
                "pricing-page",
            ),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics(),
            )
        ).also { it.setListener(this) }

        // The layout managers for both lists are set later, in updateDataForList.
        rvProductDetails?.adapter = adapter

        adapterTop = ProductDetailsTopAdapter(
            context = requireContext(),
            listData = listData,
            product = viewModel.product,
            hasInBundleDigitalLicenses = viewModel.hasInBundleDigitalLicenses.value == true,
            listId = myProductListId,
            refAction,
            refScreen,
            ReferenceAction(
                "product-cta",
                "pricing-page",
            ),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics(),
            )
        )

        rvProductDetailsTop?.adapter = adapterTop
    }

    /**
     * Destroying the old instance first means a repeated createAll does not leave an extra
     * RenderScript context alive.
     */
    private fun createRenderScript() {
        rs?.destroy()
        rs = RenderScript.create(requireContext())
    }

    /**
     * Works out the screen density and height in pixels, then chooses the image source. Podcasts
     * use AppUtil.getProductUrl with the podcast placeholder. Other products use a cover URL built
     * from catalogId, catalogType and coverImage, sized by widthScreenImage and heightScreenImage
     * converted from dp to pixels.
     */
    private fun loadCoverImage() {
        densityDpiScreen =
            UIUtil.getScreenDensityDpi(requireContext())
        heightScreen =
            UtilKotlin.convertDpToPixel(
                densityDpiScreen.toFloat(),
                resources.configuration.screenHeightDp.toFloat()
            ).toInt()

        val imageUrl: String?
        @DrawableRes val placeholder: Int
        if (ProductHelper.isPodcastType(viewModel.product)) {
            imageUrl = AppUtil.getProductUrl(viewModel.product)
            placeholder = R.drawable.ic_product_podcast_placeholder
        } else {
            imageUrl = AppUtil.getImageUrlFromNameAndSize(
                catalogId = viewModel.product.catalogId,
                catalogType = viewModel.product.catalogType,
                imageName = viewModel.product.coverImage,
                width = UtilKotlin.convertDpToPixel(
                    densityDpiScreen.toFloat(),
                    widthScreenImage.toFloat()
                ).toInt(),
                height = UtilKotlin.convertDpToPixel(
                    densityDpiScreen.toFloat(),
                    heightScreenImage.toFloat()
                ).toInt()
            )
            placeholder = R.drawable.ic_product_placeholder
        }

        // Nothing loads if the cover view was not found. The placeholder drawable is tinted
        // grey_800 before it is used.
        imProductCover?.let { image ->
            val imageLoader = Coil.imageLoader(image.context)
            val request = ImageRequest.Builder(image.context)
                .data(imageUrl)
                .target(image)
                .apply {
                    placeholder(
                        UIUtil.drawableColorChange(
                            placeholder,
                            R.color.grey_800
                        )
                    )
                }
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                    }

                    // The post defers the read to a later UI-thread pass, so measuredHeightImage,
                    // stored in dp, reflects the cover after the loaded image is set.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        imProductCover?.let { cover ->
                            cover.post {
                                val height = cover.height

                                measuredHeightImage = UtilKotlin.convertPixelsToDp(
                                    densityDpiScreen.toFloat(),
                                    cover.measuredHeight.toFloat()
                                )
                            }
                        }
                    }

                    override fun onCancel(request: ImageRequest) {

                    }
                })
                .build()
            // The request runs asynchronously, so the listener callbacks arrive after createAll
            // has moved on.
            imageLoader.enqueue(request)
        }
    }

    /**
     * The title is cleared on every progress change and restored only when a transition completes
     * at its end.
     */
    private fun createMotionLayout(view: View) {
        motionLayout = view.findViewById(R.id.mlLayout)
        val transitionListener = object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                tvTitle?.text = ""
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // MotionLayout progress runs from 0f to 1f, and toInt truncates it. A completion
                // at 0.6 gives 0, so the title stays blank; at 1.0 it gives 1, so the title is
                // shown. A null motionLayout passes both checks.
                if (motionLayout?.currentState != -1 && motionLayout?.progress?.toInt() != 0) {
                    tvTitle?.text = title
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        }
        motionLayout?.setTransitionListener(transitionListener)
    }

    /**
     * Does nothing until the view model has chapter data. Removing rows by isChapterRelated first
     * keeps repeated emissions from stacking copies. Example: three chapters append one
     * CHAPTER_TITLE row and three CHAPTER rows with chapterIndex 0–2 after the six fixed rows,
     * giving ten rows.
     */
    private fun updateDataForChapterList() {
        val chapterListDataCache = viewModel.chapterListData.value ?: return

        listData.removeAll { it.isChapterRelated }

        if (chapterListDataCache.chapterList.isNotEmpty()) {

            val titleItem = ProductDetailsDataItem()
            titleItem.type = ProductDetailsDataTypeEnum.CHAPTER_TITLE.ordinal
            titleItem.isChapterRelated = true
            listData.add(titleItem)

            for (i in 0 until chapterListDataCache.chapterList.size) {
                val chapterItem = ProductDetailsDataItem()
                chapterItem.type = ProductDetailsDataTypeEnum.CHAPTER.ordinal
                chapterItem.chapterIndex = i
                chapterItem.chapter = chapterListDataCache.chapterList[i]
                chapterItem.isChapterRelated = true
                listData.add(chapterItem)

                if (i < chapterListDataCache.chapterList.size - 1) {
                    val chapterDividerItem = ProductDetailsDataItem()
                    chapterDividerItem.type = ProductDetailsDataTypeEnum.DIVIDER.ordinal
                    chapterDividerItem.isChapterRelated = true
                }
            }
            // Only CHAPTER rows carry a chapter, so in the three-chapter example this list has
            // size 3.
            listDataChapter = listData.filter { it.chapter != null }
        }

        // The tabs are rebuilt after listDataChapter is updated, because setupTabList sizes the
        // chapter tab from it.
        setupTabList()

        val isPodcast = ProductHelper.isPodcastType(product)
        // The chapter count always goes to the adapter. Row position 2 is refreshed only for
        // non-podcast products.
        adapter?.setChapterListSize(chapterListDataCache.chapterList.size)
        if (!isPodcast) adapter?.notifyItemChanged(2)
    }

    /**
     * removeAll with a predicate that is always true empties the list in place, keeping the
     * instance that the series tab fragment holds. Example: two series products give a title row
     * plus two PRODUCT rows tagged 0 and 1.
     */
    private fun updateDataForSeriesProductsList() {
        val seriesProductsListDataCache = viewModel.seriesProductsListData.value ?: return

        seriesProductsListData.removeAll { true }

        if (seriesProductsListDataCache.seriesProductsList.isNotEmpty()) {

            val titleItem = ProductListItem(ProductListItemType.CATEGORY_TITLE)
            seriesProductsListData.add(titleItem)

            for (i in 0 until seriesProductsListDataCache.seriesProductsList.size) {
                val seriesItem = ProductListItem(ProductListItemType.PRODUCT)
                seriesItem.tag = i
                seriesItem.product = seriesProductsListDataCache.seriesProductsList[i]
                seriesProductsListData.add(seriesItem)
            }
        }

        // The series list is filled before this call, so the series fragment created in
        // setupTabList receives the current rows.
        setupTabList()

        adapter?.setSeriesProductsListSize(seriesProductsListDataCache.seriesProductsList.size)
        adapter?.notifyItemChanged(2)
    }

    /**
     * setupTabList reads recommendedProductListData.value directly, so a tab rebuild is all this
     * emission needs.
     */
    private fun updateDataForRecommendedProductList() {
        setupTabList()
    }

    /**
     * listData.clear() drops every row, including any chapter rows added earlier. The six fixed
     * rows then sit at indices 0–5. Only adapterTop is notified here.
     */
    private fun updateDataForList() {
        val productTopItem = ProductDetailsDataItem()
        val productSynopsisItem = ProductDetailsDataItem()
        val productsExchangeItem = ProductDetailsDataItem()
        val productsMoreEditionsItem = ProductDetailsDataItem()
        val productsDownloadItem = ProductDetailsDataItem()
        val productsFindItem = ProductDetailsDataItem()

        // Row types are stored as enum ordinals, so reordering ProductDetailsDataTypeEnum changes
        // the stored values.
        productTopItem.type = ProductDetailsDataTypeEnum.TOP.ordinal
        productSynopsisItem.type = ProductDetailsDataTypeEnum.SYNOPSIS.ordinal
        productsExchangeItem.type = ProductDetailsDataTypeEnum.EXCHANGE_PRODUCT.ordinal
        productsMoreEditionsItem.type = ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal
        productsDownloadItem.type = ProductDetailsDataTypeEnum.DOWNLOAD.ordinal
        productsFindItem.type = ProductDetailsDataTypeEnum.FIND.ordinal

        listData.clear()
        listData.addAll(
            0,
            listOf(
                productTopItem,
                productSynopsisItem,
                productsExchangeItem,
                productsMoreEditionsItem,
                productsDownloadItem,
                productsFindItem,
            )
        )

        rvProductDetails?.setHasFixedSize(true)
        rvProductDetails?.layoutManager = LinearLayoutManager(requireContext())
        rvProductDetailsTop?.setHasFixedSize(true)
        rvProductDetailsTop?.layoutManager = LinearLayoutManager(requireContext())
        rvProductDetailsTop?.adapter = adapterTop

        adapterTop?.notifyDataSetChanged()
    }

    /**
     * A null license flag counts as false because of the == true comparison. The whole top list is
     * then redrawn.
     */
    private fun updateDataForIsNextProduct() {
        adapterTop?.setHasInBundleDigitalLicenses(viewModel.hasInBundleDigitalLicenses.value == true)
        adapterTop?.notifyDataSetChanged()
    }

    private fun initObservers() {

        // Each collector runs in the view's lifecycleScope and skips null values. The loading view
        // is replaced only once chapter data arrives.
        viewModel.listData.onEach {
            it ?: return@onEach
            updateDataForList()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // This collector has no null check and runs for every emission. updateDataForIsNextProduct
        // treats null as false.
        viewModel.hasInBundleDigitalLicenses.onEach {
            updateDataForIsNextProduct()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.chapterListData.onEach {
            it ?: return@onEach
            updateDataForChapterList()
            // Called after every non-null chapter emission, including one with an empty list.
            showContentView()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.seriesProductsListData.onEach {
            it ?: return@onEach
            updateDataForSeriesProductsList()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.recommendedProductListData.onEach {
            it ?: return@onEach
            updateDataForRecommendedProductList()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Builds a fresh tab adapter on each call. Series products get one series tab, titled
     * "editions" for the newspaper and magazine catalog types and "titles" otherwise. Podcasts get
     * a chapters tab and a more-info tab only when chapters exist, and otherwise no tabs. All
     * other products get an optional chapter tab, an optional recommendations tab, and always a
     * more-info tab. The tab bar is then styled and attached.
     */
    private fun setupTabList() {
        // Example: with three chapter rows tabSize is 3. Before any chapter data arrives,
        // listDataChapter is an empty list, so tabSize is 0.
        val tabSize = listDataChapter?.size ?: 0
        tabQuantity = 0
        productDetailsTabAdapter = ProductDetailsTabAdapter(this)

        if (viewModel.product.isSerie) {
            // Series products get 60dp of bottom padding under the pager.
            viewPager?.setPadding(
                0,
                0,
                0,
                UIUtil.convertDpToPixel(
                    context,
                    60f
                )
                    .toInt()
            )

            if (viewModel.product.catalogType == "newspaper" || viewModel.product.catalogType == "magazine" || viewModel.product.catalogType == "ebook-magazine" || viewModel.product.catalogType == "ebook-newspaper") {
                productDetailsTabAdapter?.add(
                    ProductDetailsSeriesProductsFragment.newInstance(
                        viewModel.product,
                        seriesProductsListData,
                        myProductListId,
                        refAction,
                        refScreen
                    ),
                    Kite.string[R.string.product_details_tab_editions],
                    0
                )
            } else {
                productDetailsTabAdapter?.add(
                    ProductDetailsSeriesProductsFragment.newInstance(
                        viewModel.product,
                        seriesProductsListData,
                        myProductListId,
                        refAction,
                        refScreen
                    ),
                    Kite.string[R.string.product_details_tab_titles],
                    0
                )
            }

        } else if (ProductHelper.isPodcastType(viewModel.product)) {

            if (tabSize > 0) {
                productDetailsTabAdapter?.add(
                    ProductDetailsChapterFragment.newInstance(
                        viewModel.product,
                        myProductListId,
                        refAction,
                        refScreen,
                        refSearch
                    ),
                    Kite.string[R.string.product_details_tab_chapters],
                    0
                )
                productDetailsTabAdapter?.add(
                    ProductDetailsMoreInfoFragment.newInstance(viewModel.product),
                    Kite.string[R.string.product_details_tab_more_info],
                    0
                )
                tabQuantity++
            }
        } else {
            // Ebooks never get a chapter tab. The label defaults to "chapters", newsstand products
            // switch it to "article", and uPlay products use the rule below.
            if (!UtilKotlin.isEbookType(viewModel.product) && tabSize > 0) {
                var newTitle = Kite.string[R.string.product_details_tab_chapters]

                if (UtilKotlin.isNewsstandType(viewModel.product)) {
                    newTitle = Kite.string[R.string.product_details_tab_article]
                }

                if (UtilKotlin.isUPlayType(viewModel.product)) {
                    // Under isBrisatiaGo the label is always "chapters". Otherwise serieId 0 means
                    // "episodes" and any other value means "chapters".
                    newTitle = if (EnvironmentHelper.isBrisatiaGo())
                        Kite.string[R.string.product_details_tab_chapters]
                    else
                        if (viewModel.product.serieId == 0L)
                            Kite.string[R.string.product_details_tab_episodes]
                        else
                            Kite.string[R.string.product_details_tab_chapters]
                }

                // A uPlay product needs at least two chapters for this tab. Example: uPlay with
                // tabSize 1 gets no chapter tab, uPlay with tabSize 2 gets one, and a non-uPlay
                // product with tabSize 1 also gets one.
                if (!(UtilKotlin.isUPlayType(viewModel.product) && tabSize <= 1)) {
                    productDetailsTabAdapter?.add(
                        ProductDetailsChapterFragment.newInstance(
                            viewModel.product,
                            myProductListId,
                            refAction,
                            refScreen,
                            refSearch
                        ),
                        newTitle,
                        0
                    )

                    tabQuantity++
                }

            }

            // Added only when the cached list is non-empty. The screen reference repeats the
            // "Produto (title)" format used by getScreenNameForAnalytics.
            viewModel.recommendedProductListData.value?.let { list ->
                if (list.isNotEmpty()) {
                    productDetailsTabAdapter?.add(
                        ProductDetailsRecommendationFragment.newInstance(
                            list,
                            ReferenceAction("related-content", product?.title),
                            ReferenceScreen(
                                "product",
                                "Produto (" + product?.title + ')'
                            )
                        ),
                        Kite.string[R.string.product_details_tab_recommended],
                        0,
                    )
                    tabQuantity++
                }
            }

            // Always the last tab in this branch. Example: a book with three chapters and two
            // recommendations gets chapters, recommended and more info, with tabQuantity 3.
            productDetailsTabAdapter?.add(
                ProductDetailsMoreInfoFragment.newInstance(viewModel.product),
                Kite.string[R.string.product_details_tab_more_info],
                0
            )
            tabQuantity++
        }

        tabLayout?.let {
            it.setSelectedTabIndicatorColor(
                Kite.color[Application.instance.appData.currentTheme.tabIndicatorColor]
            )
            it.setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.tabDetailBackgroundColor]
            )

            // Both arguments use tabTextEnableColor, so selected and unselected tab text share one
            // colour.
            it.setTabTextColors(
                Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor],
                Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor]
            )

            viewPager?.let { viewPager ->
                viewPager.adapter = productDetailsTabAdapter
                // The off-screen limit is taken from the tab count as reported by
                // UIUtil.getAdapterSafeItemCount.
                viewPager.offscreenPageLimit =
                    UIUtil.getAdapterSafeItemCount(productDetailsTabAdapter, false)

                // Each tab takes its title from the adapter. toString turns a null title into
                // "null", and the content description comes from setupTabLayoutAccessibility.
                TabLayoutMediator(it, viewPager) { tab: TabLayout.Tab, position: Int ->
                    tab.text = productDetailsTabAdapter?.getTitle(position).toString()
                    tab.contentDescription =
                        setupTabLayoutAccessibility(tabTitle = productDetailsTabAdapter?.getTitle(position).toString())
                }.attach()
            }

            // Selecting a tab resizes the pager around that page's content.
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    updateHeightViewPager(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        }

        lineTabLayout?.visibility = View.VISIBLE
    }

    /**
     * Tells the selected page's fragment to wrap its content height and every other page not to.
     * Each page must be a BaseFragmentInTab, or the cast throws. Reassigning the same layout
     * params makes the pager request a new layout, so the changed heights take effect.
     */
    private fun updateHeightViewPager(position: Int) {
        for (i in 0 until (productDetailsTabAdapter?.itemCount ?: 0)) {
            if (position == i)
                view?.apply {
                    (productDetailsTabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(
                        true,
                        view = this
                    )
                }
            else
                view?.apply {
                    (productDetailsTabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(
                        false,
                        view = this
                    )
                }
        }

        viewPager?.let { viewPager ->
            viewPager.layoutParams.also { params ->
                viewPager.layoutParams = params
            }
        }
    }

    /**
     * Visibility changes are forwarded to the view model after the base class has handled them.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /**
     * Each row hears about resume before the base class does.
     */
    override fun onResume() {
        listData?.let { listData ->
            for (itemData in listData) {
                itemData.onResume()
            }
        }
        super.onResume()
    }

    override fun onPause() {
        listData?.let { listData ->
            for (itemData in listData) {
                itemData.onPause()
            }
        }
        super.onPause()
    }

    /**
     * Rows are told about destruction first, then the RenderScript instance is released and
     * cleared.
     */
    override fun onDestroy() {
        listData?.let { listData ->
            for (itemData in listData) {
                itemData.onDestroy()
            }
        }
        rs?.destroy()
        rs = null
        super.onDestroy()
    }

    /**
     * Logs the search against this product before the view model searches its chapters.
     */
    override fun onSearch(terms: String) {
        product?.let { product ->
            AppEvents.onSearchEpisode(
                refProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName
                ),
                refSearch = ReferenceSearch(terms)
            )
        }
        viewModel.searchForChapters(terms)
    }

    /**
     * Matches the visible tab title by string equality. Titles with no entry here, such as
     * editions, titles, article or episodes, use their own text as the description.
     */
    private fun setupTabLayoutAccessibility(tabTitle: String): String = when (tabTitle) {
        Kite.string[R.string.product_details_tab_chapters] -> {
            Kite.string[R.string.accessibility_product_detail_fragment_tab_label_chapter_view]
        }
        Kite.string[R.string.product_details_tab_recommended] -> {
            Kite.string[R.string.accessibility_product_detail_fragment_tab_label_recommended_view]
        }
        Kite.string[R.string.product_details_tab_more_info] -> {
            Kite.string[R.string.accessibility_product_detail_fragment_tab_label_more_info_view]
        }
        else -> tabTitle
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        // Ignores events for any catalogId other than this product's.
        if (event == null || event.queueItem.itemId != viewModel.product.catalogId) {
            return
        }

        // State "Downloaded" for the full product?
        if (event.queueItem.subItemId == 0L && event.state == DownloadStateEnum.DOWNLOADED) {
            adapter?.notifyItemChanged(2)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        if (event == null || event.queueItem.itemId != viewModel.product.catalogId) {
            return
        }

        // Removed item from download queue?
        if (event.state == DownloadStateEnum.NOT_ON_QUEUE) {
            // Row position 2 is refreshed when a chapter of this product leaves the download
            // queue.
            adapter?.notifyItemChanged(2)
        }
    }

    /**
     * Redraws the whole main list only when the event asks for the favourite icon to update. Any
     * exception is printed and not rethrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavorite(event: EventFavorite?) {
        if (event == null) {
            return
        }

        try {
            if (event.updateIconFavorite) {
                adapter?.notifyDataSetChanged()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * This value also feeds the ReferenceScreen built for both adapters.
     */
    override fun getScreenTypeForAnalytics(): String = "product"

    override fun onClick(view: View, position: Int) {
    }

    override fun onLongClick(view: View, position: Int) {

    }

    override fun registerForEventBus() = true

    /**
     * Always -1L. This is the listId passed to both adapters and to every tab fragment.
     */
    private val myProductListId: Long
        get() = -1L

    companion object {

        /**
         * Writes the keys that onGetArguments reads. A null product is accepted here, but
         * getFragmentLayout and createAll throw later on product!!.
         */
        @JvmStatic
        fun newInstance(
            product: Product?,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
        ): ProductDetailsFragment {
            val fragment = ProductDetailsFragment()
            val args = Bundle()
            args.putParcelable("product", product)
            args.putParcelable("refAction", refAction)
            args.putParcelable("refScreen", refScreen)
            args.putParcelable("refSearch", refSearch)
            fragment.arguments = args
            return fragment
        }
    }
}
