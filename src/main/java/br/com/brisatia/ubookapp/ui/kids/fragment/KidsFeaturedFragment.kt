/*
 * Kids version of the featured screen. It takes the shared featured fragment and changes its
 * layout, colors, analytics names and list adapter for kids mode. Banner taps and item taps both
 * go straight to AppUtil.openProduct with the same fixed arguments. The two paths differ only in
 * where the reference action and screen come from. Each path also passes a listener that builds
 * the KidsPlayerActivity intent. Item taps also report a product view on an IO coroutine, which is
 * not awaited, so the product opens without waiting for the report.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.adapter.KidsFeaturedDataAdapter
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so the per-tab subclasses can override screenName and set featuredTab in their own
 * factories.
 */
open class KidsFeaturedFragment : BaseFeaturedFragment() {

    override fun getFragmentLayout(): Int = R.layout.kids_fragment_featured
    override fun getViewBackgroundColor(): Int = R.color.kidsBackground
    override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
    override fun getToolbarTextColor(): Int = R.color.white
    /**
     * The same "FeaturedKids" literal is also passed directly to openProduct below, not read
     * through this property.
     */
    override val productAccessSource: String get() = "FeaturedKids"
    override fun getScreenTypeForAnalytics(): String = "kids"
    /**
     * For the audiobooks tab, screenName is "kids-audiobooks", so this yields "Kids
     * (kids-audiobooks)".
     */
    override fun getScreenNameForAnalytics() = "Kids (${screenName})"

    /**
     * The adapter factory below does not pass its showMediaTypeIcon argument on to
     * KidsFeaturedDataAdapter.
     */
    override val isShowMediaTypeIcon: Boolean get() = false
    override fun getLoadingViewProgressBarColor(): Int = R.color.white

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records kids mode as the start mode every time this screen's view is created.
        SharedDataHelper.setStartOnKidsMode(true)
        // Assigned after super.onViewCreated, so it replaces any layout manager the base setup
        // gave the list. The default LinearLayoutManager orientation is vertical.
        list?.layoutManager = LinearLayoutManager(activity)
        setupToolbar("")
    }

    override fun createFeaturedFragmentAdapter(
        context: Context,
        listData: ArrayList<FeaturedDataItem>?,
        showMediaTypeIcon: Boolean
    ): FeaturedDataAdapter {
        // Both ReferenceScreen arguments are separate instances built from the same screen type
        // and name.
        return KidsFeaturedDataAdapter(
            context,
            listData,
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            )
        )
    }

    /**
     * Does nothing when the banner has no product. The reference screen is always this screen, not
     * one passed in by the caller.
     */
    override fun doBannerTypeBookAction(product: Product?, refAction: ReferenceAction?) {
        product?.let { bannerProduct ->
            val needUsePreview = CustomerHelper.needUsePreview(bannerProduct, null)
            // The arguments match those in doProductItemClickAction, except for the reference
            // screen.
            AppUtil.openProduct(
                requireContext(),
                bannerProduct,
                -1,
                null,
                needUsePreview,
                -2L,
                true,
                "FeaturedKids",
                refAction,
                ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                null,
                ReferenceAction(
                    "kids-home",
                    "pricing-page"
                ),
                ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                object : OpenProductListener {
                    // Ignores the listId it receives and always passes -2L, the same value given
                    // to openProduct.
                    override fun getPlayerIntent(
                        context: Context?,
                        product: Product?,
                        chapterIndex: Int,
                        listId: Long
                    ) = KidsPlayerActivity.newIntent(
                        context!!,
                        product!!,
                        chapterIndex,
                        -2L
                    )
                }
            )
        }
    }

    /**
     * Unlike the banner path, this uses the refAction and refScreen supplied by the caller.
     */
    override fun doProductItemClickAction(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        // Runs the analytics report on the IO dispatcher. Opening the product below does not wait
        // for it to finish.
        launch(Dispatchers.IO) {
            trackProductItemClick(product)
        }

        val needUsePreview = CustomerHelper.needUsePreview(product, null)
        // Only the third-to-last argument, the pricing-page reference, is fixed to the kids home.
        AppUtil.openProduct(
            requireContext(),
            product,
            -1,
            null,
            needUsePreview,
            -2L,
            true,
            "FeaturedKids",
            refAction,
            refScreen,
            null,
            ReferenceAction(
                "kids-home",
                "pricing-page"
            ),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ),
            object : OpenProductListener {
                // Like the banner listener, this always passes -2L as the list id and ignores the
                // incoming listId.
                override fun getPlayerIntent(
                    context: Context?,
                    product: Product?,
                    chapterIndex: Int,
                    listId: Long
                ) = KidsPlayerActivity.newIntent(
                    context!!,
                    product!!,
                    chapterIndex,
                    -2L
                )
            }
        )
    }

    override fun hasAds(): Boolean = false

    /**
     * Kids products open straight into the player, with no details screen to send the product
     * view, so the click is reported as the view, from this screen.
     */
    private fun trackProductItemClick(product: Product) {
        // The referrer and the last argument are sent as null. Only the product and this screen
        // identify the view.
        AppEvents.onProductView(
            ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName
            ),
            null,
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ),
            null
        )
    }

    companion object {

        /**
         * Stores the name under the "screenName" key in the fragment arguments, which Android
         * keeps when it re-creates the fragment.
         */
        fun newInstance(screenName: String): KidsFeaturedFragment {
            val bundle = Bundle().apply {
                putString("screenName", screenName)
            }
            return KidsFeaturedFragment().apply {
                arguments = bundle
            }
        }
    }
}
