/*
 * Shows one radio category: a cover image, a grid of its channels and a tab holding related
 * products. The category id, title and image come in as arguments and are read back in
 * onGetArguments. onViewCreated passes the id to the view model and starts collecting three of its
 * flows. Those flows drive the loading state in updateView, the channel grid in updateChannelList
 * and the tab pager in updateProductList. Channel cells call back here to open a channel and to
 * get their height, while the cover is resized after its image loads and on each configuration
 * change.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsTabAdapter
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsRecommendationFragment
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapter
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsData
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomTabLayout
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.Product
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Open so a subclass can override initObservers. It acts as the channel adapter's listener, so
 * grid cells report taps and ask for their height here.
 */
open class RadioCategoryDetailsFragment : ImageAnimationFragment(), RadioChannelListAdapterListener {

    /**
     * The view model is built through the shared viewModelFactory extension and is scoped to this
     * fragment.
     */
    private val viewModel: RadioCategoryDetailsViewModel by viewModels { viewModelFactory }

    /**
     * Stays 0 until onGetArguments runs, because Bundle.getLong returns 0 when the key is absent.
     */
    private var categoryId: Long = 0
    /**
     * Raw image value from the arguments; createAll turns it into the cover URL with the "COVER"
     * type.
     */
    private var image: String? = null

    /**
     * Replaced by a new instance on every channel-list emission.
     */
    private var adapter: RadioChannelListAdapter? = null

    //Views
    var imMusicCover: ImageView? = null
    private var tvCategoryTitle: TextView? = null
    private var rvRadioChannel: RecyclerView? = null

    private var tvSubTitle: TextView? = null
    private var viewPager: ViewPager2? = null
    private var tabLayout: CustomTabLayout? = null
    private var tabAdapter: ProductDetailsTabAdapter? = null
    private var shadowEffect: RelativeLayout? = null


    /**
     * Recreated in each onViewCreated, which first destroys any earlier instance, and released in
     * onDestroy.
     */
    private var rs: RenderScript? = null

    /**
     * Screen height converted from dp to pixels in createAll.
     */
    private var heightScreen: Int = 0

    /**
     * Keeps this default until the toolbar has been laid out, after which createAll replaces it.
     */
    private var constStartBlur = 1300

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_radio_category_details
    }

    override fun getScreenTypeForAnalytics(): String =
        "music-playlist"

    override fun getScreenNameForAnalytics(): String =
        "Music ($title)"

    /**
     * Number of grid columns: 4 on tablets and 2 elsewhere. It sets the channel grid's span, the
     * cell height and the post-layout constStartBlur calculation.
     */
    private val columns: Int
        get() = if (Application.getInstance().appData.isTablet) 4 else 2

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    /**
     * getString returns null for a missing key, so title and image may both be null after this
     * runs.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        categoryId = arguments.getLong("categoryId")
        title = arguments.getString("title")
        image = arguments.getString("image")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the id before the observers start, so the view model knows which category to serve.
        viewModel.setCategoryId(categoryId)

        rvRadioChannel = view.findViewById(R.id.recyclerView)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        realtimeBlurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)

        // getDimension returns pixels, which is why the text size is set with COMPLEX_UNIT_PX.
        if (Application.getInstance().appData.isTablet) {
            tvCategoryTitle?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context!!.resources.getDimension(R.dimen.title_radio_tablet)
            )
        }

        if (Application.getInstance().appData.isTablet) {
            tvSubTitle?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context?.resources?.getDimension(R.dimen.title_radio_category_tablet)!!
            )
        }

        // Passes an empty toolbar title, because the title is shown in tvTitle and tvCategoryTitle
        // instead.
        setupToolbar("")
        setupToolbarTouch()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        // onViewCreated can run again on the same fragment instance when its view is rebuilt, so
        // the previous RenderScript context is destroyed before a new one is made.
        rs?.destroy()
        rs = RenderScript.create(context)

        // Starts in the content state; a later LOAD_START emission switches to the loading view.
        showContentView()
        initObservers()
    }

    override fun onDestroy() {
        rs?.destroy()
        rs = null
        super.onDestroy()
    }

    open fun initObservers() {
        // Null emissions are skipped, so each handler only ever sees loaded data. All three flows
        // are collected in the view's lifecycleScope, after the views are looked up.
        viewModel.data.onEach { data ->
            if (data != null) {
                // Each collector is tied to the view's lifecycle, so it stops when the view is
                // destroyed and a rebuilt view starts fresh ones.
                updateView(data)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.channelList.onEach { data ->
            if (data != null) {
                updateChannelList(data)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.productList.onEach { data ->
            if (data != null) {
                updateProductList(data)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        appBarLayout = view.findViewById(R.id.appBarLayout)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        imMusicCover = view.findViewById(R.id.imMusicCover)
        tvCategoryTitle = view.findViewById(R.id.tvCategoryTitle)

        // Stored in the shared densityDpiScreen field so later dp-to-pixel conversions use the
        // same density.
        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
        heightScreen = UtilKotlin.convertDpToPixel(densityDpiScreen, resources.configuration.screenHeightDp.toFloat())
            .toInt()

        getToolbar()?.apply {
            // Posted so the toolbar has been measured, since its height reads 0 before layout.
            post {
                // Example: with screenHeightDp 800, a toolbar height of 56 and 2 columns, this
                // gives 800 - 112 = 688, which is then converted to pixels.
                val height = (this@RadioCategoryDetailsFragment.resources.configuration.screenHeightDp - this.height * columns)
                constStartBlur = UtilKotlin.convertDpToPixel(densityDpiScreen, height.toFloat()).toInt()
            }
        }

        // startTranslationY is adjusted only when the layout has a nested scroll view.
        if (nestedScrollView != null) {
            startTranslationY = SizeViewUtil.putNewValueHeight(
                heightScreenPercent,
                measuredHeightImage,
                densityDpiScreen,
                startTranslationY,
                nestedScrollView!!
            )
        }

        var imageURL = UtilKotlin.getRadioImageUrl(image, "COVER", context)

        // Coil loads the cover into the image view and shows a grey-tinted placeholder until it
        // arrives. Only the success callback reacts; start, cancel and error do nothing.
        imMusicCover?.let { img ->

            img.context.imageLoader.enqueue(
                ImageRequest.Builder(img.context)
                    .data(imageURL)
                    .target(img)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_details_placeholder, R.color.grey_800))
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {

                        }

                        override fun onCancel(request: ImageRequest) {

                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {

                        }

                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            // Resize once the cover has been laid out with the loaded image
                            imMusicCover?.post {
                                // Falls back to a height of 0 when the view is gone by the time
                                // the post runs.
                                onUpdateSizeImage(imMusicCover?.height?.toFloat() ?: 0f)
                            }
                        }

                    }).build()
            )
        }

        tvTitle?.text = title
        tvCategoryTitle?.text = title
    }

    /**
     * Maps the view model's load status onto the base fragment's loading, content and
     * network-error views. Any other status is only logged and leaves the screen as it is.
     */
    protected fun updateView(data: RadioCategoryDetailsData) {
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                showLoadingView()
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                showContentView()
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                // The error text is built from the failed response carried in the data.
                showNetworkView(ResponseUtils.getResponseMessage(data.response))
            }
            else -> {
                LoggerUtil.errorFromClass(
                    CLASS_NAME, "updateView",
                    "Status is not implemented: ${data.status}"
                )
            }
        }
    }

    /**
     * Each emission builds a new adapter and a new grid layout manager, so the grid is rebuilt
     * from scratch rather than updated in place.
     */
    protected fun updateChannelList(data: ArrayList<RadioChannel>) {
        adapter = RadioChannelListAdapter(requireContext(), data)
        adapter?.listener = this@RadioCategoryDetailsFragment

        rvRadioChannel?.layoutManager =
            GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false)
        rvRadioChannel?.itemAnimator = DefaultItemAnimator()
        // A change duration of 0 turns off the crossfade when an item changes.
        rvRadioChannel?.itemAnimator?.changeDuration = 0
        rvRadioChannel?.setHasFixedSize(true)
        rvRadioChannel?.adapter = adapter
    }

    /**
     * Fills the tab pager with a related-content tab when there are products. The theme colors for
     * the tab strip are applied even when the view is gone.
     */
    private fun updateProductList(data: ArrayList<Product>) {
        if (view != null) {
            // Tints the shadow background with the theme's shadow color; this does nothing while
            // shadowEffect is null.
            shadowEffect?.background?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(
                    Application
                        .getInstance()
                        .appData
                        .currentTheme
                        .myProductsShadowEffectColorBlack
                ),
                PorterDuff.Mode.SRC_IN
            )

            tabAdapter = ProductDetailsTabAdapter(this)

            // An empty product list leaves the new tab adapter with no tabs.
            if (data.size > 0) {
                tabAdapter?.add(
                    ProductDetailsRecommendationFragment.newInstance(
                        data,
                        ReferenceAction("related-content", title),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                    ),
                    Kite.string.get(R.string.product_details_tab_related_content), 0
                )
            }
        }

        tabLayout?.setSelectedTabIndicatorColor(
            Kite.color.get(
                Application
                    .getInstance()
                    .appData
                    .currentTheme
                    .tabIndicatorColor
            )
        )
        tabLayout?.setBackgroundColor(
            Kite.color.get(
                Application
                    .getInstance()
                    .appData
                    .currentTheme
                    .tabDetailBackgroundColor
            )
        )
        // Both arguments are the same color, so selected and unselected tab labels look identical.
        tabLayout?.setTabTextColors(
            Kite.color.get(
                Application
                    .getInstance()
                    .appData
                    .currentTheme
                    .tabTextEnableColor
            ),
            Kite.color.get(
                Application
                    .getInstance()
                    .appData
                    .currentTheme
                    .tabTextEnableColor
            )
        )

        // The label lets this@pagerAdapter name the tab adapter inside viewPager's apply. There, a
        // bare `adapter` refers to the pager's own adapter.
        tabAdapter?.apply pagerAdapter@{
            viewPager?.apply {
                // The pager adapter and the tab mediator are attached only while the pager has no
                // adapter yet.
                if (adapter == null) {
                    adapter = this@pagerAdapter
                    // Derived from the tab adapter's item count.
                    offscreenPageLimit = UIUtil.getAdapterSafeItemCount(tabAdapter, false)

                    tabLayout?.apply {
                        TabLayoutMediator(this, viewPager!!) { tab, position ->
                            tab.text = getTitle(position)
                            // Each tab's content description uses the accessibility label mapped
                            // from its title.
                            tab.contentDescription = setupTabLayoutAccessibility(getTitle(position)).toString()
                        }.attach()
                    }
                }

                // Selecting a tab resizes the pager to fit that tab's page.
                tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateHeightViewPager(tab.position, view!!)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
            }
        }
    }


    /**
     * Stores the measured cover height in the base field, then reapplies the cover size rules.
     */
    fun onUpdateSizeImage(heightImage: Float) {
        measuredHeightImage = heightImage
        changeImageSize()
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
     * Marks only the page at position as wrap-content and all the others as not. It then sets the
     * pager itself to WRAP_CONTENT, so the pager takes the selected page's height. Every tab item
     * must be a BaseFragmentInTab, or the cast throws.
     */
    private fun updateHeightViewPager(position: Int, view: View) {
        tabAdapter?.let { pagerAdapter ->
            for (i in 0 until pagerAdapter.itemCount) {
                if (position == i) {
                    (tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(true, view)
                } else {
                    (tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(false, view)
                }
            }
            val pagerLayoutParams = viewPager?.layoutParams
            if (pagerLayoutParams != null) {
                pagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                viewPager?.layoutParams = pagerLayoutParams
            }
        }
    }

    /**
     * Returns the accessibility label for a known tab title. For example, a title equal to the
     * "recommended" tab string returns the recommended-view label, while any other title, such as
     * related content, is returned unchanged.
     */
    private fun setupTabLayoutAccessibility(tabTitle: String?): String? {
        var newTabTitle = tabTitle
        if (tabTitle == Kite.string.get(R.string.product_details_tab_chapters)) {
            newTabTitle =
                Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_chapter_view)
        } else if (tabTitle == Kite.string.get(R.string.product_details_tab_recommended)) {
            newTabTitle =
                Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_recommended_view)
        } else if (tabTitle == Kite.string.get(R.string.product_details_tab_more_info)) {
            newTabTitle =
                Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_more_info_view)
        }
        return newTabTitle
    }

    override fun onOpenRadioChannelDetails(view: View, position: Int) {
        // Taps that arrive while the adapter position is unresolved are dropped.
        if (position == RecyclerView.NO_POSITION) return
        // An empty list yields null and the tap is ignored. Channels the
        // customer cannot access open the subscription page instead of the player.
        viewModel.channelList.value?.get(position)?.let {
            if (CustomerHelper.canAccessRadioChannel(it)) {
                viewModel.openPlayer(requireContext(), position)
            } else {
                AppUtil.goToSubscription(
                    context,
                    null,
                    ReferenceAction("music-block", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                )
            }
        }
    }


    /**
     * Cell height is screenWidthDp / columns * 0.57, in dp, converted to pixels. The division is
     * integer division: with 411 dp and 2 columns it gives 205, and 205 * 0.57 = 116.85 dp.
     */
    override fun onUpdateHeightRecyclerView(view: View, position: Int) {
        if (context != null) {
            val params = view.layoutParams
            params.height =
                UtilKotlin.convertDpToPixel(
                    densityDpiScreen,
                    (resources.configuration.screenWidthDp / columns * 0.57).toFloat()
                ).toInt()
            view.layoutParams = params
        }
    }

    /**
     * The cover is resized before the base class handles the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        changeImageSize()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * On a tablet in landscape, the cover gets fixed pixel dimensions. Everywhere else it fills
     * the width and wraps its height. The landscape branch requires imMusicCover to have been
     * looked up, or the !! throws.
     */
    private fun changeImageSize() {
        if (Application.getInstance().appData.isTablet) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val layoutParams = imMusicCover!!.layoutParams
                // Half the screen height in pixels; for example, 800 dp becomes px(800) / 2.
                layoutParams.height =
                    UtilKotlin.convertDpToPixel(
                        densityDpiScreen,
                        resources.configuration.screenHeightDp.toFloat()
                    ).toInt() / 2
                // 1.25 times the height before halving, so the cover is 5:4 wide; with 800 dp that
                // is px(1000) / 2.
                layoutParams.width = UtilKotlin.convertDpToPixel(
                    densityDpiScreen,
                    resources.configuration.screenHeightDp * 1.25f
                ).toInt() / 2
                imMusicCover?.layoutParams = layoutParams
            } else {
                val layoutParams = imMusicCover?.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    imMusicCover?.layoutParams = layoutParams
                }
            }
        } else {
            val layoutParams = imMusicCover?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                imMusicCover?.layoutParams = layoutParams
            }
        }
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * The bundle keys here must match the ones read in onGetArguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(radioCategory: RadioCategory): RadioCategoryDetailsFragment {
            val radioCategoryDetailsFragment = RadioCategoryDetailsFragment()
            val args = Bundle()
            args.run {
                putLong("categoryId", radioCategory.id)
                putString("title", radioCategory.title)
                putString("image", radioCategory.image)
            }
            radioCategoryDetailsFragment.arguments = args
            return radioCategoryDetailsFragment
        }
    }
}
