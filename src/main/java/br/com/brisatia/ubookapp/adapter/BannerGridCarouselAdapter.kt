/*
 * Binds a list of featured banners into RecyclerView rows and sizes each row's container so that a
 * set number of columns fills the screen width while the banner keeps its own aspect ratio. The
 * column count comes from a resource, but bannerGridType overrides it for the two small models,
 * with separate values for tablets and phones. Images load asynchronously through Coil into the
 * holder's image view. Taps reach the optional listener with the banner at the holder's current
 * position. Subclasses can replace the row layout and the image-loading step.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.request.ImageRequest
import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner
import kotlin.math.ceil

/**
 * bannerList is indexed both at bind time and at click time, so it must not change unless the
 * adapter is notified of the change.
 */
open class BannerGridCarouselAdapter(
    protected val context: Context,
    protected val bannerList: ArrayList<FeaturedDataBanner>,
    private val bannerGridType: String
) :
    RecyclerView.Adapter<BannerGridCarouselAdapter.ViewHolder>() {

    /**
     * Read at bind time and again at click time. If it is null when a row binds, no single-click
     * wrapper is installed, and the holder's own onClick handles taps once a listener is set.
     */
    open var listener: BannerGridCarouselListener? = null
    /**
     * Assigned once at construction, so later theme changes are not seen by this adapter instance.
     */
    protected val currentTheme: BaseTheme

    init {
        currentTheme = Application.getInstance().appData.currentTheme
    }

    /**
     * Subclasses can override this to inflate another layout. That layout still needs views with
     * ids container and ivBanner; otherwise the holder fields stay null and the sizing or image
     * loading for that row is skipped.
     */
    protected open fun getLayoutForItem(): Int {
        return R.layout.list_item_banner_grid_carousel_item
    }

    interface BannerGridCarouselListener {
        fun onItemClick(view: View?, banner: FeaturedDataBanner?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutForItem(), parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = bannerList[position]

        val widthSpacingProportion: Int
        val widthSpacingValue: Float
        var cols: Int
        var containerWidth = 0
        var containerHeight = 0

        // Size each banner to its column width while keeping the banner's aspect ratio
        if (Application.getInstance().appData.isTablet) {
            widthSpacingProportion = Kite.integer[R.integer.banner_grid_carousel_spacing_proportion_tablet]
            widthSpacingValue = Kite.dimension[R.dimen.banner_grid_carousel_spacing_value_tablet]
            cols = Kite.integer[R.integer.banner_cols]

            // On tablets the two small models force 4 and 5 columns. Any other bannerGridType
            // keeps the banner_cols resource value.
            when {
                bannerGridType == "banner_small_model_1" -> {
                    cols = 4
                }
                bannerGridType == "banner_small_model_2" -> {
                    cols = 5
                }
            }

            val aspectRatio = banner.width.toFloat() / banner.height
            val totalSpacing = widthSpacingProportion * widthSpacingValue
            // Example: a screen width of 1080 with spacing proportion 3 and value 16 gives
            // totalSpacing 48. Two columns then give (1080 - 48) / 2 = 516 px. A 600x300 banner
            // has ratio 2.0 and gets a height of ceil(516 / 2.0) = 258 px.
            containerWidth = ((UIUtil.getScreenWidth() - totalSpacing) / cols).toInt()
            containerHeight = ceil(containerWidth / aspectRatio).toInt()

            // If the row has no container view, the size is still computed but never applied.
            val containerLayoutParams = holder.container?.layoutParams
            containerLayoutParams?.width = containerWidth
            containerLayoutParams?.height = containerHeight
        } else {
            widthSpacingProportion = Kite.integer[R.integer.banner_grid_carousel_spacing_proportion]

            widthSpacingValue = Kite.dimension[R.dimen.banner_grid_carousel_spacing_value]
            cols = Kite.integer[R.integer.banner_cols]

            // On phones the small models use 2 and 3 columns instead.
            when {
                bannerGridType == "banner_small_model_1" -> {
                    cols = 2
                }
                bannerGridType == "banner_small_model_2" -> {
                    cols = 3
                }
            }

            val aspectRatio = banner.width.toFloat() / banner.height
            val totalSpacing = widthSpacingProportion * widthSpacingValue
            containerWidth = ((UIUtil.getScreenWidth() - totalSpacing) / cols).toInt()
            containerHeight = ceil(containerWidth / aspectRatio).toInt()

            val containerLayoutParams = holder.container?.layoutParams
            containerLayoutParams?.width = containerWidth
            containerLayoutParams?.height = containerHeight
        }

        // Kept as a separate open step so subclasses can change how the image is requested.
        configureImageView(banner, holder)

        if (listener != null) {
            // This replaces the click listener the ViewHolder set on itself in init, so while a
            // listener exists at bind time only this wrapper fires.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // NO_POSITION means the holder is no longer bound to an item, and indexing
                    // with it would fail. The position is read at click time because it can differ
                    // from the bind-time position after list changes.
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return
                    listener?.onItemClick(holder.itemView, bannerList[holder.absoluteAdapterPosition])
                }
            })
        }
    }

    protected open fun configureImageView(banner: FeaturedDataBanner?, holder: ViewHolder) {
        val imageView = holder.ivBanner
        if (imageView != null) {
            // A null banner throws here before any request is built.
            val imageURL: String = banner!!.image

            val imageLoader = Coil.imageLoader(imageView.context)

            val builder = ImageRequest
                .Builder(imageView.context)
                .data(imageURL)
                .target(imageView)

            // The same grey-tinted drawable serves as the placeholder while loading and as the
            // fallback when loading fails.
            builder.placeholder(UIUtil.drawableColorChange(R.drawable.ic_banner_grid_placeholder, R.color.grey_800))
            builder.error(UIUtil.drawableColorChange(R.drawable.ic_banner_grid_placeholder, R.color.grey_800))

            imageLoader.enqueue(builder.build())
        }
    }

    override fun getItemCount(): Int {
        return bannerList.size
    }

    /**
     * Declared inner so onClick can reach the adapter's listener and bannerList.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var container: View? = itemView.findViewById<View>(R.id.container)

        internal var ivBanner: ImageView? = itemView.findViewById(R.id.ivBanner)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Handles taps only while no bind-time wrapper has replaced it.
         */
        override fun onClick(v: View) {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            if (listener != null) {
                listener!!.onItemClick(v, bannerList[absoluteAdapterPosition])
            }
        }
    }

}
