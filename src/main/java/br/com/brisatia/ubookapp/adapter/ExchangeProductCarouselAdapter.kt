/*
 * Builds the pages of a horizontal ViewPager carousel of products, with one page per entry in
 * productList. instantiateItem inflates a page and adds it to the container. It then sizes the
 * page on tablets, sets margins by position, fills the title, author and availability text, starts
 * the cover load through configureImageView and wires taps to the optional listener. destroyItem
 * removes that same view, and isViewFromObject matches by identity because the view itself is the
 * page key. getPageWidth lets several pages share the visible width.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

import java.util.Locale

open class ExchangeProductCarouselAdapter(
    protected val context: Context,
    protected val productList: ArrayList<Product>) : PagerAdapter() {

    /**
     * Checked when each page is instantiated: pages built while it is null get no click handlers,
     * even if a listener is set later, while pages built with one call whichever listener is
     * current at click time.
     */
    open var listener: ExchangeProductCarouselListener? = null

    override fun getCount(): Int {
        return productList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated with a null root, so the layout's own root params are not applied here; the
        // page is then added to the container by hand, and the same view is returned as the page
        // key.
        val view: View = LayoutInflater.from(Application.instance)
            .inflate(getLayoutForExchangeProductBannerLoadableImage(), null)
        container.addView(view)
        val productCover: ImageView? = view.findViewById(R.id.imProductCover)
        val exchangeProductTitle: TextView? = view.findViewById(R.id.exchangeProductTitle)
        val exchangeProductTime: TextView? = view.findViewById(R.id.exchangeProductTime)
        val exchangeableProductButtonDescription: TextView? = view.findViewById(R.id.exchangeableProductButtonDescription)
        val exchangeProductAuthor: TextView? = view.findViewById(R.id.exchangeProductAuthor)
        val featuredExchangeableProductDetails: ConstraintLayout? = view.findViewById(R.id.featuredExchangeableProductDetails)
        val translucentBar: ConstraintLayout? = view.findViewById(R.id.translucentBar)
        val featuredExchangeableProduct: ConstraintLayout? = view.findViewById(R.id.featuredExchangeableProduct)
        val featuredExchangeableProductLayout: ConstraintLayout? = view.findViewById(R.id.featuredExchangeableProductLayout)
        val exchangeProductBookCover: View? = view.findViewById(R.id.imProductCoverShadowOutline)

        // On tablets the page is sized from the screen, with each division truncated by toInt: a
        // 1200 by 1600 screen gives a banner of about 1000 by 800 and a cover outline of about 256
        // by 320.
        if (Application.instance.appData.isTablet) {
            val bannerWidth = (UIUtil.getScreenWidth() / 1.2).toInt()
            val bannerHeight = (UIUtil.getScreenHeight() / 2.0).toInt()

            val bookCoverWidth = (bannerWidth / 3.9).toInt()
            val bookCoverHeight = (bannerHeight / 2.5).toInt()

            val params = featuredExchangeableProduct?.layoutParams as ViewPager.LayoutParams
            params.width = bannerWidth
            params.height = bannerHeight
            featuredExchangeableProduct.layoutParams = params

            exchangeProductBookCover?.layoutParams?.apply {

                width = bookCoverWidth
            }

            exchangeProductBookCover?.layoutParams?.apply {

                height = bookCoverHeight
            }

            val featuredProductParam =
                featuredExchangeableProductLayout?.layoutParams as ConstraintLayout.LayoutParams

            // Pages get uneven side margins that depend on where they sit in the list, and
            // setMargins takes raw pixels; with a single product, position 0 is also the last
            // index, so the last-index branch wins because it is checked first.
            if(position == productList.lastIndex){

                featuredProductParam.setMargins(22,10,15,0)

            }else if(position == 0){

                featuredProductParam.setMargins(15,10,22,0)

            }else{

                featuredProductParam.setMargins(22,10,22,0)

            }

            featuredExchangeableProductLayout.layoutParams = featuredProductParam

        } else {

            // Same margin scheme as the tablet branch with smaller values; no width or height
            // override is made here, so the page size comes from the inflated layout.
            val featuredProductParam =
                featuredExchangeableProductLayout?.layoutParams as ConstraintLayout.LayoutParams

            if(position == productList.lastIndex){

                featuredProductParam.setMargins(18,10,10,0)

            }else if(position == 0){

                featuredProductParam.setMargins(10,10,18,0)

            }else{

                featuredProductParam.setMargins(18,10,18,0)

            }

            featuredExchangeableProductLayout?.layoutParams = featuredProductParam

        }

        featuredExchangeableProduct?.setBackgroundColor(Kite.color.get(R.color.black))

        // Accessibility text for the whole page reads the title, then the author on a new line.
        var contentDescription = productList[position].title + ".\n" + productList[position].author

        view.contentDescription = contentDescription

        configureImageView(productList[position], productCover, view)

        // The availability line is the localized prefix, a space, the expiry date that AppUtil
        // derives from the product, and a closing period.
        val product_exchange_could_be = Kite.string.get(R.string.product_exchange_availability) + " " +
                AppUtil.getExpireDateFromExchangeableProduct(productList[position], false) + "."

        exchangeProductTitle?.text = productList[position].title

        // Uppercased with Locale.ROOT so the result does not follow the device language's casing
        // rules.
        exchangeableProductButtonDescription?.text =
            Kite.string.get(R.string.exchange_product_button_title).uppercase(Locale.ROOT)

        exchangeProductAuthor?.text = productList[position].author

        exchangeProductTime?.text = product_exchange_could_be

        exchangeProductTime?.setTextColor(Kite.color.get(R.color.white_translucent_2))


        featuredExchangeableProductDetails?.background = AppCompatResources.getDrawable(context, R.drawable.exchange_product_layout_background)

        // The details area reports a product tap and the translucent bar reports an exchange tap,
        // and both pass the page view and the product at this position.
        if (listener != null) {
            featuredExchangeableProductDetails?.setOnClickListener {
                listener?.onItemClick(view, productList[position])
            }

            translucentBar?.setOnClickListener {
                listener?.onItemExchangeClick(view, productList[position])
            }
        }

        return view

    }

    /**
     * obj is the page view, because instantiateItem returns the view itself.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Fraction of the pager width each page takes: with banner_cols set to 2, each page is 0.5
     * wide, so two pages show at once.
     */
    override fun getPageWidth(position: Int): Float {
        return 1f / Application.instance.resources.getInteger(R.integer.banner_cols)
    }

    /**
     * Open so subclasses can change how the cover is loaded. The URL is built from the product's
     * catalog id, catalog type and cover name at the rectangular cover size. Coil then loads it
     * asynchronously into the view with rounded corners, showing the same grey-tinted placeholder
     * while loading and on failure; nothing is loaded when the page has no cover view.
     */
    protected open fun configureImageView(product: Product, productCover: ImageView?, exchangeProductView:View) {
        productCover?.let { productCoverImageView ->
            val productImageWidth = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
            val productImageHeight = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
            val productCoverImageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType,
                product.coverImage, productImageWidth, productImageHeight)
            val resource = exchangeProductView.resources
            val imageCornerRadius = resource.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)

            val imageLoader = Coil.imageLoader(productCoverImageView.context)
            val request = ImageRequest.Builder(productCoverImageView.context)
                .data(productCoverImageUrl)
                .target(productCoverImageView)
                // Show a placeholder drawable while the request is in progress.
                .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                // Show an error drawable if the request failed.
                .error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                // Apply a transformation to the image.
                .transformations(RoundedCornersTransformation(imageCornerRadius.toFloat()))
                .build()
            imageLoader.enqueue(request)
        }
    }

    private fun getLayoutForExchangeProductBannerLoadableImage() = R.layout.list_item_featured_exchangeable_product

    /**
     * Callbacks for the two tap targets on each page, each receiving the page view and its
     * product.
     */
    interface ExchangeProductCarouselListener {
        fun onItemClick(view: View, product: Product)
        fun onItemExchangeClick(view: View, product: Product)
    }

}
