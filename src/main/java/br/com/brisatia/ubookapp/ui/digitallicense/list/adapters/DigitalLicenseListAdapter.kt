/*
 * Shows a list of subscription add-ons as product cover cards in a RecyclerView, sizing each card
 * from the screen width and loading its cover image with Coil. onCreateViewHolder inflates the
 * item layout, and onBindViewHolder passes the add-on at that position to ViewHolder.bind, which
 * works out the card's width, margins, height and corner radius. Taps on the item view or on the
 * card send the add-on at the holder's current adapter position to the optional listener. Both the
 * list and the listener are read when a click happens, so changes to either affect later clicks.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.helper.ProductHelper

class DigitalLicenseListAdapter(
        var context: Context?,
        var list: ArrayList<SubscriptionAddon>
) : RecyclerView.Adapter<DigitalLicenseListAdapter.ViewHolder>() {

    /**
     * Null by default; until a listener is set, taps on items do nothing.
     */
    var listener: DigitalLicenseListAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_digital_license, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
    }

    override fun getItemCount() = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Stays null if the inflated layout has no ivProduct view, and in that case bind skips
         * image loading.
         */
        var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        private var cvProduct: CardView? = itemView.findViewById(R.id.cvProduct)

        init {
            itemView.setOnClickListener {
                // The position is NO_POSITION while the holder is detached from adapter data, and
                // this early return stops list from being read at index -1.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
            }
        }

        fun bind(subscription: SubscriptionAddon) {

            val urlPortrait = AppUtil.getProductUrl(subscription.product)

            itemView.contentDescription = subscription.product.title

            // This local copy lets Kotlin smart-cast the mutable property to non-null. If there is
            // no card, bind only sets the content description.
            val cvProduct = this.cvProduct
            if (cvProduct != null) {
                // Set again on every bind, with the same position check and lookup as the
                // item-view listener.
                cvProduct.setOnClickListener {
                    if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
                }
                var coverWidth: Int
                var coverHeight: Int
                var spacingBetweenColumnsToUse: Int = 0
                // With a single item the card is centred. Its width is screen/2.4 on tablets and
                // screen/1.8 on phones, and each side margin is half of the leftover width. For
                // example, on a 1080px phone the width is 600 and the margin is 240.
                if (list.size == 1) {
                    if (Application.instance.appData.isTablet) {
                        coverWidth = ((UIUtil.getScreenWidth() / 2.4)).toInt()
                        spacingBetweenColumnsToUse = ((UIUtil.getScreenWidth() - coverWidth) / 2).toInt()
                        val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                        layoutParams?.setMargins(spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, 0)
                        cvProduct.layoutParams = layoutParams
                    } else {
                        coverWidth = ((UIUtil.getScreenWidth() / 1.8)).toInt()
                        spacingBetweenColumnsToUse = ((UIUtil.getScreenWidth() - coverWidth) / 2).toInt()
                        val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                        layoutParams?.setMargins(spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, 0)
                        cvProduct.layoutParams = layoutParams
                    }
                } else if (Application.instance.appData.isTablet) {
                    // Tablet grid: the cover width is the screen width minus value*proportion,
                    // divided by spaceCovers, all three read from resources. The leftover space is
                    // then split into 5 gaps, counting 4 covers when equal spacing applies and 5
                    // otherwise.
                    var value = Kite.dimension.get(R.dimen.product_list_spacing_value_tablet_default)
                    var proportion = Kite.integer.get(R.integer.product_list_spacing_proportion_tablet_default)
                    var spaceCovers = Kite.integer.get(R.integer.product_list_space_covers_tablet_default)
                    if (EnvironmentUtil.canApplyEqualSpacing) {
                        coverWidth = ((UIUtil.getScreenWidth() - (value * proportion)) / spaceCovers).toInt()
                        spacingBetweenColumnsToUse = ((UIUtil.getScreenWidth() - (4 * coverWidth)) / 5).toInt()
                    } else {
                        coverWidth = ((UIUtil.getScreenWidth() - (value * proportion)) / spaceCovers).toInt()
                        spacingBetweenColumnsToUse = ((UIUtil.getScreenWidth() - (5 * coverWidth)) / 5).toInt()
                    }
                    val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                    if (absoluteAdapterPosition % 4 == 0) {
                        layoutParams?.setMargins(spacingBetweenColumnsToUse, spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse / 2, 0)
                        cvProduct.layoutParams = layoutParams
                    } else if (absoluteAdapterPosition % 4 == 1 || absoluteAdapterPosition % 4 == 2) {
                        layoutParams?.setMargins(spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse / 2, 0)
                        cvProduct.layoutParams = layoutParams
                    } else {
                        layoutParams?.setMargins(spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse, 0)
                        cvProduct.layoutParams = layoutParams
                    }
                } else {
                    // Phone grid with two columns and three gaps. For example, on a 1080px screen
                    // with a cover width of 450, spacing is (1080-900)/3 = 60. An even position
                    // gets 60 left and 30 right, an odd position gets 30 left and 60 right.
                    val value = Kite.dimension.get(R.dimen.product_list_spacing_value_default)
                    val proportion = Kite.integer.get(R.integer.product_list_spacing_proportion_default)
                    val spaceCovers = Kite.integer.get(R.integer.product_list_space_covers_default)
                    coverWidth = ((UIUtil.getScreenWidth() - (value * proportion)) / spaceCovers).toInt()
                    spacingBetweenColumnsToUse = ((UIUtil.getScreenWidth() - (coverWidth * 2)) / 3).toInt()
                    val layoutParams = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                    if (absoluteAdapterPosition % 2 == 0) {
                        layoutParams?.setMargins(spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, spacingBetweenColumnsToUse / 2, 0)
                        cvProduct.layoutParams = layoutParams
                    } else {
                        layoutParams?.setMargins(spacingBetweenColumnsToUse / 2, spacingBetweenColumnsToUse, spacingBetweenColumnsToUse, 0)
                        cvProduct.layoutParams = layoutParams
                    }
                }
                // Podcast covers are square; the variable now holds the corner radius
                if (ProductHelper.isPodcastType(subscription.product)) {
                    coverHeight = (coverWidth * 1.0).toInt()
                    spacingBetweenColumnsToUse = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                } else {
                    // Non-podcast covers use a 2:3 aspect ratio, so a width of 450 gives a height
                    // of 675.
                    coverHeight = (coverWidth * 1.5).toInt()
                    spacingBetweenColumnsToUse = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                }
                // Width and height are written into the same params object that already holds the
                // margins set above, so both apply together.
                cvProduct.layoutParams.width = coverWidth
                cvProduct.layoutParams.height = coverHeight
                val context = this@DigitalLicenseListAdapter.context
                ivProduct?.let { imageView ->
                    val loader = Coil.imageLoader(imageView.context)
                    // The request loads asynchronously into imageView. It shows the recoloured
                    // placeholder while loading, the plain placeholder on error, and rounds the
                    // corners by the radius chosen above.
                    loader.enqueue(ImageRequest.Builder(imageView.context)
                            .data(urlPortrait)
                            .target(imageView)
                            .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                            .error(R.drawable.ic_product_placeholder)
                            .transformations(RoundedCornersTransformation(spacingBetweenColumnsToUse.toFloat()))
                            .build())
                }
            }
        }

    }

}
