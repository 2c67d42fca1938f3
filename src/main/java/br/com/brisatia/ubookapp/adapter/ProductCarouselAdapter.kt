/*
 * Shows a list of products as a carousel of cover cells in a RecyclerView. Each bind sizes the
 * cell from the screen width, reads the product's download queue state and its membership in the
 * list identified by listId, and sets the download controls, the list toggle, the premium lock,
 * the read badge and the accessibility text to match. Clicks go to an optional
 * ProductCarouselListener. Between attach and detach the adapter is subscribed on EventBus, and a
 * download state change refreshes the matching row so it binds again with the new queue state.
 * Subclasses can change icons, theme, listId, layout and several bind steps through the open
 * members.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * productList is read by position on every bind and click, so changes to it must be followed by
 * the matching notify call. productListAppTemplate only matters on phones, where "larger" selects
 * a different set of spacing resources. showMediaTypeIcon controls whether the read badge is
 * shown.
 */
open class ProductCarouselAdapter(
    protected val context: Context,
    protected val productList: ArrayList<Product>,
    protected val productListAppTemplate: String,
    protected val showMediaTypeIcon: Boolean
) :
    RecyclerView.Adapter<ProductCarouselAdapter.ViewHolder>(), CoroutineScope {

    /**
     * The scope runs on the main thread, so coroutines started by the list button begin on Main
     * and must switch to IO themselves for repository work.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * The four icon resources are open so a subclass can use its own drawables; onBindViewHolder
     * and the list click handler pick between them by state.
     */
    protected open val productDownloadUncheckedIconRes = R.drawable.ic_product_download_unchecked
    protected open val productDownloadCheckedIconRes = R.drawable.ic_product_download_checked
    protected open val productInMyProductListCheckedIconRes = R.drawable.ic_favorite_on
    protected open val productInMyProductListUncheckedIconRes = R.drawable.ic_favorite_off

    /**
     * Read once when the adapter is built, so a theme change later is not seen here until the
     * adapter is rebuilt; showButtonToRead reads the current theme on each call instead.
     */
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme
    /**
     * Passed unchanged to the download queue lookup, the list membership check and the listener
     * callbacks; subclasses override it to bind against a specific list.
     */
    protected open val listId = -1L

    /**
     * Must be set before items bind, because onBindViewHolder only installs its click handlers
     * when a listener is present at that moment.
     */
    var listener: ProductCarouselListener? = null

    interface ProductCarouselListener {
        fun onItemClick(view: View, product: Product)
        fun onDownloadClick(view: View, product: Product, listId: Long)
        fun onDeleteClick(view: View, product: Product)
        fun onCancelClick(view: View, product: Product, listId: Long)
        fun onAddToMyProductListClick(view: View, product: Product, listId: Long)
    }

    /**
     * The EventBus registration lasts from attach to detach, so download events that arrive while
     * the adapter is not attached are not received.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Views are found by id in the ViewHolder, so a layout from getLayoutForItem that lacks a view
     * leaves that field null, and every use below is null-safe.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                getLayoutForItem(), parent, false
            )
        )
    }

    /**
     * The order is: read queue and list state, size the cover, set the download controls, set the
     * lock and list icon, set descriptions and image, apply theme tints, then install click
     * handlers.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val product = productList[position]
        // This list membership check runs on the main thread during bind; the click handler runs
        // the same check again on IO.
        val hasByCatalogIdAndListId =
            MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
        val productDownloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            listId,
            product.engine
        )

        var cellWidth: Int
        var cellHeight: Int

        // On tablets productListAppTemplate is ignored and only the tablet resources decide
        // spacing and column count.
        if (Application.instance.appData.isTablet) {
            val spaceProportion: Int =
                Kite.integer.get(R.integer.product_carousel_spacing_proportion_tablet)
            val spaceCoversTablet: Int = Kite.integer.get(R.integer.product_carousel_space_covers_tablet)
            // The height ratio is kept as an integer resource in tenths, for example a value of 15
            // gives 1.5.
            val heightProportion: Double =
                Kite.integer.get(R.integer.product_carousel_cell_height_proportion_tablet)
                    .toDouble() / 10.0

            val tabletSpaceProportion = Kite.dimension.get(R.dimen.product_carousel_spacing_value_tablet)
            // Width is the screen width minus the total spacing, split across the cover count and
            // truncated. Example: screen 1080, spacing 16, proportion 4, covers 3 gives (1080 -
            // 64) / 3 = 338.
            val productCarouselTabletCellWidth: Int =
                (((UIUtil.getScreenWidth() - tabletSpaceProportion * spaceProportion) / spaceCoversTablet).toInt())

            cellWidth = productCarouselTabletCellWidth
            // Podcasts get square cells; other products are the width times the ratio, for example
            // 338 times 1.5 gives 507.
            cellHeight = if (!ProductHelper.isPodcastType(product))
                (productCarouselTabletCellWidth * heightProportion).toInt()
            else
                cellWidth
        } else {
            val spaceProportion: Int
            val spaceCovers: Int

            // Any template other than "larger", including an unknown one, uses the default phone
            // resources.
            when (productListAppTemplate) {
                "larger" -> {
                    spaceProportion =
                        Kite.integer.get(R.integer.product_carousel_spacing_proportion_large)
                    spaceCovers = Kite.integer.get(R.integer.product_carousel_space_covers_large)
                }
                else -> {
                    spaceProportion =
                        Kite.integer.get(R.integer.product_carousel_spacing_proportion)
                    spaceCovers = Kite.integer.get(R.integer.product_carousel_space_covers)
                }
            }

            val heightProportion: Double =
                Kite.integer.get(R.integer.product_carousel_cell_height_proportion).toDouble() / 10.0

            val spaceProportionValue = Kite.dimension.get(R.dimen.product_carousel_spacing_value)
            val productCarouselCellWidth =
                (((UIUtil.getScreenWidth() - spaceProportionValue * spaceProportion) / spaceCovers).toInt())

            cellWidth = productCarouselCellWidth
            cellHeight = if (!ProductHelper.isPodcastType(product))
                (productCarouselCellWidth * heightProportion).toInt()
            else
                cellWidth
        }

        setupCarouselCover(holder, cellWidth, cellHeight)

        // Every branch sets the visibility of all four download controls, so a recycled holder
        // never keeps the controls of an earlier product. The icon is only replaced in states
        // where the download button is visible.
        when (productDownloadQueueItem.state) {
            DownloadStateEnum.NOT_ON_QUEUE -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
            }
            // Queued and processing look the same as downloading: cancel and both progress bars
            // are shown, and only the log text differs.
            DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Processing...")
            }
            DownloadStateEnum.DOWNLOADING -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloading...")
            }
            DownloadStateEnum.DOWNLOADED -> {
                holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloaded")
            }
            DownloadStateEnum.ERROR -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Error")
            }
            else -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Unknown")
            }
        }

        // Progress is copied in every state, even when the bar is hidden, so it is already current
        // when the bar appears.
        holder.pbDownloadProgress?.let { pbDownloadProgress ->
            pbDownloadProgress.progress = productDownloadQueueItem.progress
        }

        // The lock overlay uses INVISIBLE rather than GONE, so it keeps its space in the layout
        // either way.
        holder.clPremiumOnly?.apply {
            if (CustomerSystemService.showProductLocked(product)) {
                visibility = View.VISIBLE
            } else visibility = View.INVISIBLE
        }

        if (hasByCatalogIdAndListId) {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
        }

        // The whole cell gets title and author on separate lines; checkProductAccess sets a
        // separate description on the cover image.
        val carouselContentDescription = "${product.title}.\n${product.author}"
        holder.itemView.contentDescription = carouselContentDescription

        configureImageView(product, holder)
        checkProductAccess(product, holder)

        // Only the DOWNLOADED state counts here, so setupTheme gives the download button its
        // checked colour only for finished downloads.
        val downloaded = productDownloadQueueItem.state == DownloadStateEnum.DOWNLOADED

        setupTheme(holder, downloaded)

        // With no listener at bind time nothing is installed here, and the item view keeps the
        // ViewHolder's own click handler set in its init.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                // Click handlers look the product up by the holder's current position rather than
                // capturing the bound product, so items that moved without a rebind still report
                // the right product; a click during removal has no position and is ignored.
                productList.getOrNull(holder.absoluteAdapterPosition)?.let { item ->
                    listener?.onItemClick(holder.itemView, item)
                }
            }
            holder.btDownload?.let { button ->
                button.setOnClickListener {
                    productList.getOrNull(holder.absoluteAdapterPosition)?.let { item ->
                        listener?.onDownloadClick(button, item, listId)
                    }
                }
            }
            holder.btDelete?.let { button ->
                button.setOnClickListener {
                    productList.getOrNull(holder.absoluteAdapterPosition)?.let { item ->
                        listener?.onDeleteClick(button, item)
                    }
                }
            }
            holder.btCancel?.setOnClickListener {
                val view = it
                productList.getOrNull(holder.absoluteAdapterPosition)?.let { item ->
                    listener?.onCancelClick(view, item, listId)
                }
            }
            // The repository check runs on IO and the icon and callback run back on Main. The
            // membership check uses the product bound here, while the callback uses the product at
            // the holder's current position.
            holder.btAddToMyProductList?.setOnClickListener { v ->
                launch(Dispatchers.IO) {
                    val hasThisProductInMyProductList =
                        MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)

                    withContext(Dispatchers.Main) {
                        // The icon shows the state the product will have after the listener toggles it
                        if (hasThisProductInMyProductList) {
                            holder.btAddToMyProductList?.setImageResource(
                                productInMyProductListUncheckedIconRes
                            )
                        } else {
                            holder.btAddToMyProductList?.setImageResource(
                                productInMyProductListCheckedIconRes
                            )
                        }

                        // The position is read after the IO hop, so it reflects where the holder
                        // sits when the coroutine resumes; if the holder was unbound meanwhile,
                        // absoluteAdapterPosition can be NO_POSITION (-1) and the listener is skipped.
                        productList.getOrNull(holder.absoluteAdapterPosition)?.let { item ->
                            listener?.onAddToMyProductListClick(v, item, listId)
                        }
                    }
                }
            }
        }

    }

    /**
     * Only a result with canAccess gets the plain title as the cover description; any other
     * result, whatever its reason, gets the not-free text. Every branch calls checkProductType, so
     * the read badge is set the same way regardless of access.
     */
    protected open fun checkProductAccess(product: Product, holder: ViewHolder) {
        val checkResult = CustomerSystemService.canAccessProduct(product)
        when {
            checkResult.canAccess -> {
                setFreeProductContentDescription(holder, product)
                checkProductType(holder, product)
            }
            checkResult.reason == "unauthorized" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            checkResult.reason == "not-logged" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            checkResult.reason == "product-type-not-allowed" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            checkResult.reason == "product-engine-not-allowed" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            else -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
        }
    }

    /**
     * The download button takes the checked colour only when downloaded. The buttons use SRC_ATOP
     * so the colour covers the icon's visible pixels; the progress drawables use SRC_IN so only
     * their drawn parts are coloured. Colours are resolved from theme resources through Kite on
     * each bind.
     */
    protected open fun setupTheme(
        holder: ViewHolder,
        downloaded: Boolean
    ) {
        val buttonColor = currentTheme.myProductsItemButtonColor
        val buttonCheckedColor = currentTheme.myProductsItemCheckedButtonColor
        holder.btDownload?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(if (!downloaded) buttonColor else buttonCheckedColor), PorterDuff.Mode.SRC_ATOP)
        )
        holder.btDelete?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        )
        holder.btCancel?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        )
        holder.pbDownloadProgress?.progressDrawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsDownloadProgressColor), PorterDuff.Mode.SRC_IN)
        )
        holder.pbProcess?.indeterminateDrawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsItemInfiniteProgressBarColor), PorterDuff.Mode.SRC_IN)
        )
    }

    /**
     * apply returns the layout params, so the chained apply sets the height on the same object; if
     * the image or its layout params is null, neither size is set.
     */
    protected open fun setupCarouselCover(holder: ViewHolder, cellWidth: Int, cellHeight: Int) {
        holder.ivProduct?.layoutParams?.apply {
            width = cellWidth
        }?.apply {
            height = cellHeight
        }
    }

    /**
     * Podcast covers ask for a square image at one size with podcast corners and placeholder;
     * other products ask for a rectangle with its own width and height. The load runs
     * asynchronously through Coil and fills the view when it finishes.
     */
    protected open fun configureImageView(
        product: Product,
        holder: ViewHolder
    ) {
        holder.ivProduct?.let { imageView ->
            val imagePath: String
            val cornerRadius: Int
            val placeholderRes: Int
            if (ProductHelper.isPodcastType(product)) {
                val imageSize = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                imagePath = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    product.coverImage,
                    imageSize
                )
                cornerRadius =
                    holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                placeholderRes = R.drawable.ic_product_podcast_placeholder
            } else {
                val width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                val height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                imagePath = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    product.coverImage,
                    width,
                    height
                )
                cornerRadius =
                    holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                placeholderRes = R.drawable.ic_product_placeholder
            }
            // The loader comes from the image view's context, and the request targets that view
            // directly, so the result is set on whatever holder owns the view when the load
            // finishes.
            val imageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context)
                .data(imagePath)
                .target(imageView)
                .apply{
                    // The same greyed drawable is used while loading and when loading fails, so a
                    // broken cover looks like one still loading.
                    placeholder(UIUtil.drawableColorChange(placeholderRes, R.color.grey_800))
                    error(UIUtil.drawableColorChange(placeholderRes, R.color.grey_800))
                    transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                }
                .build()
            imageLoader.enqueue(request)
        }
    }

    /**
     * An inner class so its click handler can reach the adapter's listener and productList.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        internal var container: View? = null
        internal var ivProduct: ImageView? = null
        internal var btAddToMyProductList: ImageButton? = null
        internal var btToRead: ImageButton? = null
        internal var clPremiumOnly: View? = null
        internal var btDownload: AppCompatImageButton? = null
        internal var btDelete: AppCompatImageButton? = null
        internal var btCancel: AppCompatImageButton? = null
        internal var pbDownloadProgress: ProgressBar? = null
        internal var pbProcess: ProgressBar? = null

        init {
            container = itemView.findViewById(R.id.container)
            ivProduct = itemView.findViewById(R.id.ivProduct)
            clPremiumOnly = itemView.findViewById(R.id.clPremiumOnly)
            btAddToMyProductList = itemView.findViewById(R.id.btAddToMyProductList)
            btToRead = itemView.findViewById(R.id.btToRead)

            btDownload = itemView.findViewById(R.id.btDownload)
            btDelete = itemView.findViewById(R.id.btDelete)
            btCancel = itemView.findViewById(R.id.btCancel)
            pbProcess = itemView.findViewById(R.id.pbProcess)

            pbDownloadProgress = itemView.findViewById(R.id.pbDownloadProgress)
            // This handler is replaced by the one onBindViewHolder installs whenever a listener is
            // present at bind time.
            itemView.setOnClickListener(this)
        }

        /**
         * Clicks on a holder that is being removed have no position and are dropped before the
         * list is indexed.
         */
        override fun onClick(v: View) {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            listener?.let {
                it.onItemClick(v, productList[absoluteAdapterPosition])
            }
        }

    }

    /**
     * The read button is made visible here for "read" products and hidden for any other, so a
     * recycled holder does not keep it from an earlier product.
     */
    private fun checkProductType(
        holder: ViewHolder,
        product: Product
    ) {
        // A product counts as "read" only when the media type string matches exactly.
        if (ProductHelper.getProductMediaType(product) == "read") {
            if (showMediaTypeIcon)
                showButtonToRead(holder)
        } else {
            holder.btToRead?.visibility = View.GONE
        }
    }

    /**
     * Theme colours are read from the application's current theme on each call, not from
     * currentTheme, so a subclass override of currentTheme does not affect this badge.
     */
    private fun showButtonToRead(
        holder: ViewHolder
    ) {
        holder.btToRead?.apply {
            this.visibility = View.VISIBLE
            // The background is cast to ColorDrawable to recolour it, so the layout's btToRead
            // must use a plain colour background.
            this.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.stickerIconColor), android.graphics.PorterDuff.Mode.SRC_IN)
            (this.background as ColorDrawable).color = Kite.color.get(Application.instance.appData.currentTheme.stickerBackgroundColor)
        }
    }

    /**
     * The not-free wording comes from a string resource and is appended to the title after a
     * comma.
     */
    private fun setExclusiveProductContentDescription(
        holder: ViewHolder,
        product: Product
    ) {
        holder.ivProduct?.apply {
            this.contentDescription =
                "${product.title}, ${Kite.string.get(R.string.content_description_is_not_free_content)}"
        }
    }

    private fun setFreeProductContentDescription(
        holder: ViewHolder,
        product: Product
    ) {
        holder.ivProduct?.apply {
            this.contentDescription =
                product.title
        }
    }

    /**
     * The count is the live size of productList, so any change to the list must be followed by a
     * matching notify call.
     */
    override fun getItemCount(): Int {
       return productList.size
    }

    /**
     * A linear scan that stops at the first product with a matching catalog id, so when the list
     * holds duplicates only the first is refreshed. notifyItemChanged makes that row bind again,
     * which reads the new queue state.
     */
    private fun notifyDownloadStateChange(
        catalogId: Long
    ) {
        for (product in productList) {
            if (product.catalogId == catalogId) {
                val index = productList.indexOf(product)
                if (index > -1) {
                    notifyItemChanged(index)
                }
                break
            }
        }
    }

    /**
     * Delivered on the main thread, so notifying the adapter from here happens on the UI thread. A
     * null event is ignored, and the queue item's itemId is compared against product catalog ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        if (event == null) return
        notifyDownloadStateChange(event.queueItem.itemId)
    }

    /**
     * Subclasses can return another layout, as long as it uses the view ids the ViewHolder looks
     * up; any it lacks are left null.
     */
    protected open fun getLayoutForItem(): Int = R.layout.list_item_product_carousel_item
}
