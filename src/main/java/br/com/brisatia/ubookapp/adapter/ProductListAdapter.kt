/*
 * Renders a mixed RecyclerView list of ProductListItem rows: series titles, category titles,
 * spacers, horizontal product carousels and single products. getItemViewType returns each item's
 * type ordinal, onCreateViewHolder turns that ordinal into a layout and holder, and
 * onBindViewHolder sends each holder to a configure method for its type. Product rows take their
 * colours from the current theme in Application.instance.appData and load covers with coil. Clicks
 * from product rows and from nested carousels both go out through the single listener field.
 * getItemCount returns 0 for a null listData, so the !! reads on the bind paths run only when the
 * list exists.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SeriesTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil.load
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import java.util.ArrayList

/**
 * listStyle decides the product layout and must be "list" or "grid" for product rows to get a
 * ProductViewHolder. showMediaTypeIcon decides whether the read button is shown, and it is also
 * passed on to every nested carousel adapter.
 */
class ProductListAdapter(
    private val context: Context,
    private val listData: ArrayList<ProductListItem>?,
    private var listStyle: String?,
    private var showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the owner of the adapter. While it is null, product and carousel clicks are silently
     * dropped.
     */
    var listener: ProductListListener? = null

    /**
     * viewType is the enum ordinal produced by getItemViewType. Type checks run before the
     * listStyle checks, so only PRODUCT rows depend on the style. A PRODUCT row whose style is
     * neither "list" nor "grid" falls through to the empty holder below, as does any unmatched
     * ordinal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == ProductListItemType.SERIES_TITLE.ordinal) {
            return SeriesTitleViewHolder(
                inflater.inflate(
                    R.layout.list_item_series_title,
                    parent,
                    false
                )
            )
        } else if (viewType == ProductListItemType.CAROUSEL.ordinal) {
            return ProductCarouselViewHolder(
                inflater.inflate(
                    R.layout.list_item_product_carousel, parent, false
                )
            )
        } else if (viewType == ProductListItemType.CATEGORY_TITLE.ordinal) {
            return CategoryTitleViewHolder(
                inflater.inflate(
                    R.layout.list_item_category_title,
                    parent,
                    false
                )
            )
        } else if (viewType == ProductListItemType.SPACE.ordinal) {
            return SpaceViewHolder(
                inflater.inflate(
                    R.layout.list_item_space,
                    parent, false
                )
            )
        } else if (viewType == ProductListItemType.PRODUCT.ordinal && listStyle == "list") {
            return ProductViewHolder(
                inflater.inflate(
                    R.layout.list_item_product_list,
                    parent,
                    false
                )
            )
        } else if (viewType == ProductListItemType.PRODUCT.ordinal && listStyle == "grid") {
            return ProductViewHolder(
                inflater.inflate(
                    R.layout.list_item_product_grid,
                    parent,
                    false
                )
            )
        }

        // Unknown types are logged and get an empty layout instead of throwing, so the list still
        // lays out.
        Logger.e("[ProductListAdapter : onCreateViewHolder] Unknown type: $viewType")

        return EmptyViewHolder(inflater.inflate(R.layout.empty_view_holder, parent, false))
    }

    /**
     * The type is read back from the holder rather than recomputed from listData, so each cast
     * below matches the holder that onCreateViewHolder built for that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType

        if (viewType == ProductListItemType.CAROUSEL.ordinal) {
            val item: ProductListItem = listData!![position]
            configureProductCarouselView(item, holder as ProductCarouselViewHolder)
        } else if (viewType == ProductListItemType.CATEGORY_TITLE.ordinal) {
            configureCategoryTitleView(holder, position)
        } else if (viewType == ProductListItemType.SERIES_TITLE.ordinal) {
            configureSeriesTitleView(holder, position)
        } else if (viewType == ProductListItemType.SPACE.ordinal) {
            configureSpaceView(holder, position)
        } else if (viewType == ProductListItemType.PRODUCT.ordinal) {
            val holderProduct = holder as ProductViewHolder
            configureProductView(holderProduct, position)

            // The cover size is set after the product bind and on every bind, because holders are
            // recycled. Podcasts get a square cover 100 by 100, and every other catalog type gets
            // a portrait 100 by 150 (a 2:3 ratio). Both product layouts therefore need an
            // R.id.image view, since the cover is read with !!.
            val product = listData?.get(position)?.product
            if (product?.catalogType == "podcast") {
                val paramsPodcast: ViewGroup.LayoutParams =
                    holderProduct.imProductCover!!.layoutParams
                paramsPodcast.height = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                paramsPodcast.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                // Assigning layoutParams back, rather than only mutating them, makes the view
                // request a new layout with the changed size.
                holderProduct.imProductCover!!.layoutParams = paramsPodcast
            } else {
                val paramsCover: ViewGroup.LayoutParams =
                    holderProduct.imProductCover!!.layoutParams
                paramsCover.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                paramsCover.height = context.resources.getDimensionPixelSize(R.dimen.dp_150)
                holderProduct.imProductCover!!.layoutParams = paramsCover
            }
        }
    }

    /**
     * Runs only when showMediaTypeIcon is true. When it is false, the read button keeps whatever
     * visibility the layout or an earlier bind left. A media type of "listen" hides the button,
     * and every other value shows it.
     */
    private fun checkProductType(
        holder: ProductViewHolder,
        product: Product
    ) {

        if (showMediaTypeIcon) {
            if (ProductHelper.getProductMediaType(product) == "listen") {
                showButtonToListen(holder)
            } else {
                showButtonToRead(holder)
            }
        }

    }

    private fun manageDurationView(
        holder: ProductViewHolder,
        product: Product
    ) {
        // tvDuration is hidden for a read item or a zero duration and shown otherwise, so a
        // recycled holder does not keep the visibility of its previous item.
        if (ProductHelper.getProductMediaType(product) == "read") {
            holder.tvDuration?.visibility = View.GONE
        } else if (product.duration == 0) {
            holder.tvDuration?.visibility = View.GONE
        } else {
            holder.tvDuration?.visibility = View.VISIBLE
        }
    }

    /**
     * The button may be absent from a layout, so nothing happens when it is null. SRC_IN keeps the
     * icon's shape and alpha but replaces its colour with the theme's sticker icon colour.
     */
    private fun showButtonToRead(holder: ProductViewHolder) {
        if (holder.btToRead != null) {
            holder.btToRead?.visibility = View.VISIBLE
            holder.btToRead?.setColorFilter(
                Kite.color.get(
                    Application.instance.appData.currentTheme.stickerIconColor
                ).toInt(),
                PorterDuff.Mode.SRC_IN
            )
            // This cast requires the button background to be a shape drawable. It is recoloured in
            // place with the theme's sticker background colour.
            val drawableStock: GradientDrawable = holder.btToRead?.background as GradientDrawable
            drawableStock.setColor(
                Kite.color.get(
                    Application.instance.appData.currentTheme.stickerBackgroundColor
                ).toInt()
            )
        }
    }

    /**
     * Hides the read button for audio products. The button stays gone until a later bind of a read
     * product shows it again.
     */
    private fun showButtonToListen(holder: ProductViewHolder) {
        holder.btToRead?.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * The view type is the enum ordinal, so reordering the ProductListItemType constants changes
     * these codes. Creation and binding both compare ordinals, so they stay consistent with each
     * other.
     */
    override fun getItemViewType(position: Int): Int {
        val item: ProductListItem = listData!![position]
        return item.type.ordinal
    }

    /**
     * A new ProductCarouselAdapter is built on every bind with the "default" style and this
     * adapter's showMediaTypeIcon. Only item clicks are forwarded, and they carry the carousel's
     * own ProductListItem, not a per-product item. The cancel, download, delete and add-to-list
     * callbacks do nothing here.
     */
    private fun configureProductCarouselView(
        item: ProductListItem,
        holder: ProductCarouselViewHolder
    ) {
        holder.tvTitle?.text = item.productListData.title
        holder.tvTitle?.setTextColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.textColor
            ).toInt()
        )

        val carouselAdapter =
            ProductCarouselAdapter(
                context,
                item.productListData.list,
                "default",
                showMediaTypeIcon
            )
        holder.rvCarousel?.adapter = carouselAdapter
        carouselAdapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(
                view: View,
                product: Product
            ) {
                listener?.onProductItemClick(product, item)
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
            }

            override fun onDeleteClick(view: View, product: Product) {
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
            }
        }
    }

    /**
     * A null title leaves the text the holder already had. Text size and left padding come from
     * resources through Kite on every bind.
     */
    private fun configureCategoryTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryTitleViewHolder).apply {
            val item: ProductListItem = listData!![position]
            item.title?.also { holder.setTitle(it) }
            holder.setTextSize(Kite.integer.get(R.integer.product_list_title_text_size))
            holder.setPaddingLeft(Kite.dimension.get(R.dimen.dp_16).toInt())
        }
    }

    /**
     * Title and synopsis come from the item's product rather than the item itself. A null product,
     * or a null field, leaves the holder's previous text in place.
     */
    private fun configureSeriesTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SeriesTitleViewHolder).apply {
            val seriesHeader: ProductListItem = listData!![position]

            val product: Product? = seriesHeader.product
            product?.title?.let { holder.setTitle(it) }
            product?.synopsis?.let { holder.setSynopsis(it) }
        }
    }

    /**
     * item.space is in dp and is converted to pixels, truncating the fraction. For example, 16 dp
     * at density 2.0 becomes 32 px, and 10.5 dp at 1.5 becomes 15 px (15.75 truncated).
     */
    private fun configureSpaceView(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SpaceViewHolder).apply {
            val item: ProductListItem = listData!![position]
            val height = UIUtil.convertDpToPixel(context, item.space).toInt()
            holder.setSpace(height)
        }
    }

    /**
     * Binds one product row: media button, duration, click target, cover image, title, premium
     * badge, duration text, synopsis and availability. The click listener is only attached when
     * the product is non-null. A null product leaves the listener from the holder's previous item.
     */
    private fun configureProductView(holder: ProductViewHolder, position: Int) {
        val item: ProductListItem = listData!![position]
        val product: Product? = item.product

        if (product != null) {

            checkProductType(holder, product)
            manageDurationView(holder, product)

            holder.itemView.setOnClickListener { view ->
                listener?.onProductItemClick(product, item)
            }
        }

        holder.imProductCover?.apply {
            // Podcasts and other products differ only in the placeholder and error drawable and in
            // the four-line synopsis limit. Both branches round the cover corners with the same
            // dimension.
            if (ProductHelper.isPodcastType(product)) {
                this.load(product?.let { AppUtil.getProductUrl(it) }) {
                    placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_podcast_placeholder,
                            R.color.grey_800
                        )
                    )
                    error(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_podcast_placeholder,
                            R.color.grey_800
                        )
                    )
                    transformations(
                        RoundedCornersTransformation(
                            this@ProductListAdapter.context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                                .toFloat()
                        )
                    )
                }
                holder.tvSynopsis?.maxLines = 4
            } else {
                this.load(product?.let { AppUtil.getProductUrl(it) }) {
                    placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_placeholder,
                            R.color.grey_800
                        )
                    )
                    error(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_placeholder,
                            R.color.grey_800
                        )
                    )
                    transformations(
                        RoundedCornersTransformation(
                            this@ProductListAdapter.context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                                .toFloat()
                        )
                    )
                }
            }
        }
        holder.tvProductTitle?.text = product?.title
        holder.tvProductTitle?.setTextColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.textColor
            ).toInt()
        )

        // Only layouts that contain the premium badge are touched. INVISIBLE rather than GONE
        // keeps the badge's space, so the row layout does not shift between locked and unlocked
        // products.
        if (holder.clPremiumOnly != null) {
            if (CustomerSystemService.showProductLocked(product)) {
                holder.clPremiumOnly?.visibility = View.VISIBLE
            } else {
                holder.clPremiumOnly?.visibility = View.INVISIBLE
            }
        }

        // Duration is stored in seconds and converted to milliseconds for the formatter. The 1000L
        // makes the multiplication Long, so a large Int duration does not overflow. For example,
        // 3,725 seconds becomes 3,725,000 ms.
        val tredDurationInClockMode =
            product?.duration?.let {
                AppUtil.toClockTimestampInSecondsFormatHourMinute(
                    it * 1000L
                )
            }
        holder.tvDuration?.text = tredDurationInClockMode?.let { String.format(it) }

        // FROM_HTML_MODE_LEGACY is 0, so the OR yields FROM_HTML_MODE_COMPACT on API 24 and above.
        // Older releases only have the single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvSynopsis?.text = Html.fromHtml(product?.synopsis, Html.FROM_HTML_MODE_COMPACT or
                    Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder.tvSynopsis?.text = Html.fromHtml(product?.synopsis)
        }

        // The availability line is shown only for products flagged with notifyExpiration. It uses
        // the day count from Utils.getNumberOfDays on expireDate inside the product_availability
        // string. A null product hides the line as well, so a recycled holder never keeps an old
        // date.
        if (product != null) {
            if (product.notifyExpiration) {
                holder.tvProductAvailability?.text = Kite.string.get(
                    R.string.product_availability,
                    Utils.getNumberOfDays(product.expireDate)
                )
                holder.tvProductAvailability?.setTextColor(
                    Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt()
                )
                holder.tvProductAvailability?.visibility = View.VISIBLE
            } else {
                holder.tvProductAvailability?.visibility = View.GONE
            }

        } else {
            holder.tvProductAvailability?.visibility = View.GONE
        }
    }

    /**
     * Implemented by the screen that owns the list. The item argument is the row that was tapped,
     * which for a carousel is the carousel row itself.
     */
    interface ProductListListener {
        fun onProductItemClick(product: Product, item: ProductListItem)
    }

    /**
     * Declared inner so the init block can use the adapter's context. A GridLayoutManager with one
     * span and horizontal orientation lays the products out as a single scrolling row.
     * changeDuration 0 turns off the cross-fade when an item changes.
     */
    inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvCarousel: RecyclerView? = itemView.findViewById<RecyclerView>(R.id.rvProducts)
        val tvTitle: TextView? = itemView.findViewById<TextView>(R.id.tvTitle)

        init {
            val gridLayoutManager = GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false)
            rvCarousel?.apply {
                layoutManager = gridLayoutManager
                itemAnimator = DefaultItemAnimator()
                itemAnimator?.changeDuration = 0
                setHasFixedSize(true)
            }
        }
    }

    /**
     * Every field is nullable because the list and grid layouts need not contain every view. All
     * binds use safe calls, except the cover, which onBindViewHolder dereferences with !!.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imProductCover: ImageView? = itemView.findViewById<ImageView>(R.id.image)
        val tvProductTitle: TextView? = itemView.findViewById<TextView>(R.id.tvProductTitle)
        val tvSynopsis: TextView? = itemView.findViewById<TextView>(R.id.tvSynopsis)
        val tvDuration: TextView? = itemView.findViewById<TextView>(R.id.tvDuration)
        val tvProductAvailability: TextView? =
            itemView.findViewById<TextView>(R.id.tvProductAvailability)
        val btToRead: ImageButton? = itemView.findViewById<ImageButton>(R.id.btToRead)
        val clPremiumOnly: View? = itemView.findViewById<View>(R.id.clPremiumOnly)
    }
}
