/*
 * Shows a series' products as RecyclerView rows, binding each item's product to a title, an
 * optional HTML synopsis, an optional cover loaded with Coil, and a duration label. All rows come
 * from one layout, and each ViewHolder installs its click handlers once at creation, looking up
 * the tapped product in listData by adapter position when clicked. Taps on the cover or the row
 * pass that product to AppUtil.processProductAction with the adapter's reference action and
 * screen; row taps also notify the listener set through setListener unless the series product
 * needs a preview. Colors come from the current theme via Kite.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * listData may be null, which counts as an empty list; it is read both when binding and again at
 * click time, so replacing it changes what later clicks resolve to.
 */
class ProductDetailsSeriesProductsListAdapter(
    private val context: Context,
    val product: Product,
    var listData: List<ProductListItem>?,
    val myProductListId: Long,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * The scope runs on the main dispatcher and its context holds no Job, so the scope itself
     * gives no way to cancel coroutines started in it.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    private var densityDpiScreen: Float = 0f
    private var listener: ProductDetailsAdapterListener? = null
    private var isLastItem: Boolean = false

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutForProduct(), parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows.
        return listData?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.d("[ProductDetailsSeriesProductsListAdapter : onBindViewHolder] Position: $position")
        // The cast relies on onCreateViewHolder, which only ever creates ProductViewHolder
        // instances.
        productHolder(holder as ProductViewHolder, position)
        if (position == itemCount - 1) {
            isLastItem = true
        }
    }

    private fun productHolder(viewHolder: ProductViewHolder, position: Int) {
        // An item whose product is null skips all text, cover and duration binding.
        val singleProduct: Product? = listData?.get(position)?.product
        singleProduct?.let {
            handleText(singleProduct, viewHolder)
        }

        hideLastView(viewHolder, position)
        densityDpiScreen = UIUtil.getScreenDensityDpi(context)
    }

    private fun hideLastView(viewHolder: ProductViewHolder, position: Int) {

        // Only the row at position 0 has its viewImage made INVISIBLE, which keeps its layout
        // space.
        if (position == 0 && viewHolder.viewImage != null) {
            viewHolder.viewImage!!.visibility = View.INVISIBLE
        }
    }

    private fun handleText(singleProduct: Product, holder: ProductViewHolder) {
        holder.tvProductTitle?.text = singleProduct.title
        holder.tvProductTitle?.contentDescription = singleProduct.title
        holder.tvProductTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.productDetailsChapterTextColor))
        // A synopsis is shown only when it is non-empty and is parsed as HTML, using the flagged
        // overload from API 24 (N) on, where the one-argument form is deprecated.
        if (singleProduct.synopsis != null && singleProduct.synopsis.length > 0) {
            holder.tvProductSynopsis?.visibility = View.VISIBLE
            holder.tvReadLess?.visibility = View.INVISIBLE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvProductSynopsis?.text =
                    Html.fromHtml(singleProduct.synopsis, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.tvProductSynopsis?.text = Html.fromHtml(singleProduct.synopsis)
            }
        } else {
            // Without a synopsis the section is GONE and the title is set back to the normal
            // typeface; tvReadLess stays INVISIBLE in both branches.
            holder.tvProductSynopsis?.visibility = View.GONE
            holder.tvReadLess?.visibility = View.INVISIBLE
            holder.tvProductTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        if (singleProduct.coverImage != null && singleProduct.coverImage.isNotEmpty()) {
            holder.ivProductCover?.visibility = View.VISIBLE
            // The size requested in the image URL comes from the cover dimension resources, while
            // the view itself is set to 80 by 120 dp, converted to pixels.
            val cover_width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
            val cover_height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()

            val url = AppUtil.getImageUrlFromNameAndSize(singleProduct.catalogId, singleProduct.catalogType, singleProduct.coverImage, cover_width, cover_height)
            val params = holder.ivProductCover?.layoutParams
            params?.width = (UIUtil.convertDpToPixel(context, 80f)).toInt()
            params?.height = (UIUtil.convertDpToPixel(context, 120f)).toInt()

            // Coil loads the URL into the cover, showing the grey-tinted product placeholder while
            // it loads and again if the load fails.
            holder.ivProductCover?.let {
                val imageLoader = Coil.imageLoader(holder.ivProductCover!!.context)
                val request = ImageRequest.Builder(holder.ivProductCover!!.context)
                    .data(url)
                    .target(holder.ivProductCover!!)
                    .apply {
                        error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                        placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    }.build()
                imageLoader.enqueue(request)
            }

        } else {
            holder.ivProductCover?.visibility = View.GONE
        }

        if (singleProduct.duration > 0) {
            // duration is treated as seconds and scaled to milliseconds for formatting, e.g. 3725
            // becomes 3725000; zero or negative values hide the label with INVISIBLE, so it keeps
            // its space.
            val text = AppUtil.toClockTimestampInSecondsFormatHourMinute((singleProduct.duration * 1000).toLong())
            holder.tvProductDuration?.text = text
            holder.tvProductDuration?.visibility = View.VISIBLE
        } else {
            holder.tvProductDuration?.visibility = View.INVISIBLE
        }
    }

    /**
     * Every row uses this one layout, so viewType plays no part in onCreateViewHolder.
     */
    private fun getLayoutForProduct(): Int {
        return R.layout.list_item_product_details_single_product
    }

    /**
     * An inner class, so its click handlers can read the adapter's listData, context, refAction,
     * refScreen and listener. Every view lookup is nullable: a layout without an id leaves that
     * field null, and binding skips it through safe calls.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvProductTitle: TextView?
        val tvProductDuration: TextView?
        val tvProductSynopsis: TextView?
        val tvReadLess: TextView?
        var ivProductCover: ImageView?
        val viewImage: View?

        init {
            tvProductTitle = itemView.findViewById<View>(R.id.tvProductTitle) as TextView?
            tvProductDuration = itemView.findViewById<View>(R.id.tvProductDuration) as TextView?
            tvProductSynopsis = itemView.findViewById<View>(R.id.tvProductSynopsis) as TextView?
            tvReadLess = itemView.findViewById<View>(R.id.tvReadLess) as TextView?
            ivProductCover = itemView.findViewById<View>(R.id.ivProductCover) as ImageView?
            viewImage = itemView.findViewById<View>(R.id.viewImage)

            // Computed once per holder from the adapter's series product rather than the row's
            // product, so the same result applies to every row.
            val needUsePreview = CustomerHelper.needUsePreview(product, null)

            ivProductCover?.setOnClickListener {
                // Clicks that arrive while the holder has no adapter position, such as during
                // removal, are ignored; otherwise the product is read from listData at click time.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                AppUtil.processProductAction(
                    context,
                    listData?.get(absoluteAdapterPosition)?.product,
                    refAction,
                    refScreen,
                    null,
                    null
                )
            }

            itemView.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                AppUtil.processProductAction(
                    context,
                    listData?.get(absoluteAdapterPosition)?.product,
                    refAction,
                    refScreen,
                    null,
                    null
                )
                // The listener gets the clicked view and its absolute position only after
                // processProductAction has run, and only when no preview is needed.
                if (listener != null && !needUsePreview) {
                    listener?.onClick(it, absoluteAdapterPosition)
                }
            }
        }

    }
}
