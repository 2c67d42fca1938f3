/*
 * Gives ProductCarouselAdapter a kids look, with kids icons for download and my-product-list
 * state, a fixed list id and its own item layout. For each cell it loads the cover asynchronously
 * with Coil at a size chosen by product type, sizes the cell container, tints the progress bars
 * white, and after the base binding turns invisible controls into gone ones. The base adapter
 * drives these hooks, and this class keeps no per-item state.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil.drawableColorChange

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

import java.util.ArrayList

class KidsProductCarouselAdapter(context: Context,
                                 productList: ArrayList<Product>): ProductCarouselAdapter(context, productList, "default", false) {

    private val _productDownloadUncheckedIconRes = R.drawable.kids_ic_download
    private val _productDownloadCheckedIconRes = R.drawable.kids_ic_download_success
    private val _productInMyProductListCheckedIconRes = R.drawable.kids_ic_added_to_my_product_list
    private val _productInMyProductListUncheckedIconRes = R.drawable.kids_ic_remove_from_my_product_list
    /**
     * Fixed list id, returned by the listId override for every item of this carousel.
     */
    private val _listId = -2L

    override val productDownloadUncheckedIconRes: Int get() {
        return _productDownloadUncheckedIconRes
    }

    override val productDownloadCheckedIconRes: Int get() {
        return _productDownloadCheckedIconRes
    }

    override val productInMyProductListCheckedIconRes: Int get() {
        return _productInMyProductListCheckedIconRes
    }

    override val productInMyProductListUncheckedIconRes: Int get() {
        return _productInMyProductListUncheckedIconRes
    }

    override val listId: Long get() {
        return _listId
    }

    /**
     * Nothing loads when the holder has no ivProduct. Podcasts ask for a square cover of
     * cover_square_image_size pixels and other types for a rectangle of the width and height
     * dimens; Kite returns float pixels, which toInt truncates, so 120.7 becomes 120.
     */
    override fun configureImageView(product: Product, holder: ViewHolder) {
        holder.ivProduct?.let {
            val imageUrl: String?

            if (ProductHelper.isPodcastType(product)) {
                val imageSize = Kite.dimension[R.dimen.cover_square_image_size].toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, imageSize)
            } else {
                val imageWidth = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
                val imageHeight = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, imageWidth, imageHeight)
            }

            // enqueue returns at once and Coil sets the image on the target later; the grey-tinted
            // placeholder shows while loading and again if the request fails.
            val imageLoader = Coil.imageLoader(it.context)
            val request = ImageRequest.Builder(it.context)
                .data(imageUrl)
                .target(it)
                .placeholder(drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                .error(drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                .build()
            imageLoader.enqueue(request)
        }
    }

    /**
     * Writes the cell size into the container's existing layout params object in place; a null
     * container leaves the cell unchanged.
     */
    override fun setupCarouselCover(holder: ViewHolder, cellWidth: Int, cellHeight: Int) {
        val layoutParams = holder.container?.layoutParams
        layoutParams?.apply {
            width = cellWidth
            height = cellHeight
        }
    }

    /**
     * Applies the same white SRC_IN tint as the kids product list, only to bars whose drawable
     * exists.
     */
    override fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        if (holder.pbDownloadProgress?.progressDrawable != null) {
            holder.pbDownloadProgress?.progressDrawable?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color[R.color.white],
                    PorterDuff.Mode.SRC_IN
                )
            )
        }

        if (holder.pbProcess?.indeterminateDrawable != null) {
            holder.pbProcess?.indeterminateDrawable?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color[R.color.white],
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * Runs after super so the base visibility choices are already in place; INVISIBLE controls
     * become GONE and stop taking room in the cell.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (holder.btDownload != null && holder.btDownload?.visibility == View.INVISIBLE) {
            holder.btDownload?.visibility = View.GONE
        }

        if (holder.btCancel != null && holder.btCancel?.visibility == View.INVISIBLE) {
            holder.btCancel?.visibility = View.GONE
        }

        if (holder.pbProcess != null && holder.pbProcess?.visibility == View.INVISIBLE) {
            holder.pbProcess?.visibility = View.GONE
        }

        if (holder.btDelete != null && holder.btDelete?.visibility == View.INVISIBLE) {
            holder.btDelete?.visibility = View.GONE
        }
    }

    /**
     * Replaces the base cell layout with the kids carousel item layout.
     */
    override fun getLayoutForItem(): Int {
        return R.layout.kids_list_item_featured_product_carousel_item
    }
}
