/*
 * Shows products as cover cards for a digital license exchange and marks the currently chosen one.
 * Each card's size and margins come from the screen width and whether the app runs on a tablet.
 * The adapter holds the selection in selectedProduct and the position of the card last drawn as
 * selected. A tap on a card updates both, redraws the old and new cards, and reports the product
 * to the listener.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

/**
 * The context is used only to load card background drawables. The list is read by adapter
 * position, and selectedProduct is matched against items by catalogId.
 */
class DigitalLicenseExchangeAdapter(
    var context: Context?,
    var list: ArrayList<Product>,
    val listId: Long,
    var selectedProduct: Product?
) :
    RecyclerView.Adapter<DigitalLicenseExchangeAdapter.ViewHolder>() {

    /**
     * This may be null. A card tap then still moves the highlight but reports nothing.
     */
    var listener: DigitalLicenseExchangeAdapterListener? = null
    /**
     * This holds the position of the last bound card whose product matched the selection. A later
     * tap uses it to redraw that card without the highlight.
     */
    private var selectedCardViewPosition: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_digital_license_exchange,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.count()
    }


    /**
     * The holder is an inner class so it can read the adapter's list, listener and selection
     * state.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView? = null
        private var cvProduct: CardView? = null

        init {
            this.ivProduct = itemView.findViewById(R.id.ivProduct)
            this.cvProduct = itemView.findViewById(R.id.cvProduct)
            itemView.setOnClickListener {
                // The position is NO_POSITION while the holder is detached or its item is pending
                // removal. Indexing the list with it would fail, so the tap is ignored.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.run {
                    onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
                }
            }
        }

        /**
         * Holders are recycled, so every bind recomputes the size, margins, highlight and image
         * from scratch.
         */
        fun bind(product: Product) {
            val imageUrl = AppUtil.getProductUrl(product)
            itemView.contentDescription = product.title
            cvProduct?.run {
                this.setOnClickListener {
                    if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // The old selected card is redrawn without the highlight, and this card is
                    // redrawn with it. During that rebind, the catalogId match marks it selected
                    // and records its position.
                    selectedProduct = product
                    selectedCardViewPosition?.let { notifyItemChanged(it) }
                    notifyItemChanged(absoluteAdapterPosition)
                    listener?.run {
                        onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
                    }
                }
                val spacingValue: Float
                val spacingSpaceSize: Int
                val spacingSpaceCount: Int
                val coverWidth: Int
                val coverHeight: Int
                val imageRadius: Int
                if (Application.instance.appData.isTablet) {
                    spacingValue =
                        Kite.dimension[R.dimen.product_list_spacing_value_tablet_default]
                    spacingSpaceCount =
                        Kite.integer[R.integer.product_list_spacing_proportion_tablet_default]
                    spacingSpaceSize =
                        Kite.integer[R.integer.product_list_space_covers_tablet_default]
                    // Cover width is the screen width minus the total fixed spacing, divided by
                    // the number of covers. For example, a 1000px screen with a spacing value of
                    // 20, a count of 5 and 4 covers gives (1000 - 100) / 4 = 225.
                    coverWidth =
                        ((UIUtil.getScreenWidth() - (spacingValue * spacingSpaceCount)) / spacingSpaceSize).toInt()
                    val spacing: Int
                    // In the equal-spacing case, the space left after four covers is split into
                    // five gaps. With a 1000px screen and 225px covers, that is (1000 - 900) / 5 =
                    // 20.
                    spacing = if(EnvironmentUtil.canApplyEqualSpacing) {
                        ((UIUtil.getScreenWidth() - (coverWidth * 4)) / 5).toInt()
                    } else {
                        ((UIUtil.getScreenWidth() - (coverWidth * 5)) / 5).toInt()
                    }
                    val layoutParams = this.layoutParams as RelativeLayout.LayoutParams?
                    if (absoluteAdapterPosition % 4 != 0) {
                        if (absoluteAdapterPosition % 4 == 1 || absoluteAdapterPosition % 4 == 2) {
                            layoutParams?.setMargins(
                                spacing / 2,
                                spacing / 2,
                                spacing / 2,
                                0
                            )
                            this.layoutParams = layoutParams
                        } else {
                            layoutParams?.setMargins(
                                spacing / 2,
                                spacing / 2,
                                spacing,
                                0
                            )
                            this.layoutParams = layoutParams
                        }
                    } else {
                        layoutParams?.setMargins(
                            spacing,
                            spacing / 2,
                            spacing / 2,
                            0
                        )
                        this.layoutParams = layoutParams
                    }
                    // Podcast covers are square, and other covers are 1.5 times as tall as they
                    // are wide.
                    if (ProductHelper.isPodcastType(product)) {
                        coverHeight = (coverWidth * 1.0).toInt()
                        imageRadius =
                            itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                    } else {
                        coverHeight = (coverWidth * 1.5).toInt()
                        imageRadius =
                            itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                    }
                } else {
                    spacingValue = Kite.dimension.get(R.dimen.product_list_spacing_value_default)
                    spacingSpaceCount =
                        Kite.integer.get(R.integer.product_list_spacing_proportion_default)
                    spacingSpaceSize = Kite.integer.get(R.integer.product_list_space_covers_default)
                    coverWidth =
                        ((UIUtil.getScreenWidth() - (spacingValue * spacingSpaceCount)) / spacingSpaceSize).toInt()
                    // On phones, the leftover width after two covers is split into three gaps.
                    // Only a top margin of half a gap is set.
                    val spacing: Int =
                        ((UIUtil.getScreenWidth() - (coverWidth * 2)) / 3).toInt()
                    val layoutParams = this.layoutParams as RelativeLayout.LayoutParams?
                    layoutParams?.setMargins(0, spacing / 2, 0, 0)
                    this.layoutParams = layoutParams
                    if (ProductHelper.isPodcastType(product)) {
                        coverHeight = (coverWidth * 1.0).toInt()
                        imageRadius =
                            itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                    } else {
                        coverHeight = (coverWidth * 1.5).toInt()
                        imageRadius =
                            itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                    }
                }
                // This sets the width and height on the card's own layout params, after the margin
                // branch has run.
                layoutParams.width = coverWidth
                layoutParams.height = coverHeight
                // A card counts as selected when its product's catalogId equals the selection's
                // catalogId. With no selection, every card gets the black background.
                if (selectedProduct != null && list[absoluteAdapterPosition].catalogId == selectedProduct!!.catalogId) {
                    background =
                        context?.let {
                            AppCompatResources.getDrawable(
                                it,
                                R.drawable.exchange_product_layout_background
                            )
                        }
                    selectedCardViewPosition = absoluteAdapterPosition
                } else {
                    background =
                        context?.let { AppCompatResources.getDrawable(it, R.color.black) }
                }

                // Coil loads the cover into ivProduct asynchronously. A grey-tinted placeholder
                // shows while loading, and the plain placeholder shows on error. The corner radius
                // comes from the product type chosen above.
                ivProduct?.let {
                    val imageLoader = Coil.imageLoader(it.context)
                    val request = ImageRequest.Builder(it.context)
                        .data(imageUrl)
                        .target(it)
                        .apply {
                            placeholder(
                                UIUtil.drawableColorChange(
                                    R.drawable.ic_product_placeholder,
                                    R.color.grey_800
                                )
                            )
                            error(R.drawable.ic_product_placeholder)
                            transformations(RoundedCornersTransformation(imageRadius.toFloat()))
                        }.build()
                    imageLoader.enqueue(request)
                }
            }
        }
    }


    /**
     * The host implements this to receive the tapped product. Both the item view's tap and the
     * card's tap call it.
     */
    interface DigitalLicenseExchangeAdapterListener {
        fun onDigitalLicenseSelectedItem(product: Product)
    }

}
