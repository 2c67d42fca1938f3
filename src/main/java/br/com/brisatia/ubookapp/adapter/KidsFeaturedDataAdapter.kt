/*
 * Featured data list for kids screens that reuses FeaturedDataAdapter and swaps in kids versions
 * of its parts through factory overrides. Product carousels use KidsProductCarouselAdapter,
 * banners use KidsBannerPagerAdapter, and carousel rows get a kids layout and view holder. The
 * third superclass argument is fixed to false.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration

import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceScreen

class KidsFeaturedDataAdapter(context: Context,
                              listData: ArrayList<FeaturedDataItem>?,
                              refScreen : ReferenceScreen?,
                              refScreenForSubscription : ReferenceScreen?)

    : FeaturedDataAdapter(context, listData, false, refScreen, refScreenForSubscription) {

    /**
     * productListAppTemplate and showMediaTypeIcon are not passed on, so every carousel gets the
     * same adapter regardless of template.
     */
    override fun createProductCarouselAdapter(context: Context,
                                              productList: ArrayList<Product>,
                                              productListAppTemplate: String,
                                              showMediaTypeIcon: Boolean): ProductCarouselAdapter {
        return KidsProductCarouselAdapter(context, productList)
    }

    /**
     * The context argument is not used; only the banner list reaches the kids banner adapter.
     */
    override fun createBannerPagerAdapter(
        context: Context,
        featuredDataBannerList: ArrayList<FeaturedDataBanner>
    ): BannerPagerAdapter = KidsBannerPagerAdapter(featuredDataBannerList)

    override fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder {
        return KidsProductCarouselViewHolder(productCarouselView)
    }

    override fun getLayoutForCarousel(): Int {
        return R.layout.kids_list_item_featured_product_carousel
    }

    /**
     * Replaces the carousel's layout manager with a vertical grid of 2 columns, or 4 on tablets,
     * and adds equal spacing between items; setHasFixedSize tells RecyclerView that item changes
     * do not alter its own size.
     */
    inner class KidsProductCarouselViewHolder(itemView: View) : ProductCarouselViewHolder(itemView) {
        init {
            var gridSize = 2
            if (Application.instance.appData.isTablet) {
                gridSize = 4
            }
            rvCarousel.layoutManager = GridLayoutManager(context, gridSize, GridLayoutManager.VERTICAL, false)
            rvCarousel.itemAnimator = DefaultItemAnimator()
            rvCarousel.addItemDecoration(EqualSpacingItemDecoration(16, 2))
            rvCarousel.setHasFixedSize(true)
        }
    }
}
