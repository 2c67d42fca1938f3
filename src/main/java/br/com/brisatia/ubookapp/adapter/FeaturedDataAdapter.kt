/*
 * Turns each featured item into a row: getItemViewType maps the item's type string to a view type,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder hands the data to one
 * configure method per type. Each configure method builds a fresh inner adapter or pager and wires
 * its clicks to this adapter's listeners, adding a ReferenceAction for the row and the screens
 * given at construction. Video rows share the app's single video player. setMediaAndPreparePlayer
 * moves it into one row at a time, and detachPlayerAndSaveProgress takes it back and saves the
 * position in videoProgress. Subclasses can swap the carousel and banner pieces.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

/**
 * Rows of a featured page, one per FeaturedData, chosen by its type: "product" a product carousel,
 * "banner" and "banner_large" a banner pager, "banner_small_*" a banner grid, "video" an inline
 * video, "exchange" a pager of products to exchange. Unknown types get an empty row. Clicks are
 * passed to the four listeners with the row's reference data.
 */
open class FeaturedDataAdapter(
    protected val context: Context,
    protected val listData: List<FeaturedDataItem?>?,
    protected val showMediaTypeIcon: Boolean,
    protected val refScreen: ReferenceScreen?,
    protected val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * All four listeners start null; a click while one is unset is dropped by the safe calls
     * below.
     */
    private var bannerListListener: BannerListListener? = null
    private var videoListListener: VideoListListener? = null
    private var productListListener: ProductListListener? = null
    private var exchangeProductListListener: ExchangeProductListListener? = null

    /**
     * Playback position of each video row by adapter position, kept when its player is detached so
     * the next preview resumes from there.
     */
    private val videoProgress = HashMap<Int, Long>()
    /**
     * The row currently holding the shared player, or null; setMediaAndPreparePlayer uses it to
     * take the player away from the previous row.
     */
    private var holderWithPlayer: VideoViewHolder? = null

    interface BannerListListener {
        fun onBannerItemClick(banner: FeaturedDataBanner, currentItem: Int, position: Int)
    }

    interface VideoListListener {
        fun onVideoItemClick(featuredData: FeaturedData, currentItem: Int, position: Int)
    }

    interface ProductListListener {
        fun onProductItemClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
        fun onProductItemDeleteClick(view: View, product: Product)
        fun onProductItemDownloadClick(view: View, product: Product, listId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?)
        fun onProductItemCancelClick(view: View, product: Product, listId: Long)
        fun onProductItemAddToMyProductListClick(view: View, product: Product, listId: Long)
    }

    interface ExchangeProductListListener {
        fun onProductItemClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
        fun onProductExchangeButtonClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
    }

    fun setBannerListListener(listener: BannerListListener) {
        bannerListListener = listener
    }

    fun setVideoListListener(listener: VideoListListener) {
        videoListListener = listener
    }

    fun setProductListListener(listener: ProductListListener) {
        productListListener = listener
    }

    fun setExchangeProductListListener(listener: ExchangeProductListListener) {
        exchangeProductListListener = listener
    }

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int = listData?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // A null item, null featuredData or null type all become TYPE_EMPTY.
        val type = listData?.get(position)?.featuredData?.type ?: return TYPE_EMPTY
        // Any type beginning with banner_small becomes a grid, whatever follows the prefix; all
        // matching is case-sensitive.
        return when {
            type == "product" -> TYPE_PRODUCT_CAROUSEL
            type == "banner" || type == "banner_large" -> TYPE_BANNER
            type.startsWith("banner_small") -> TYPE_BANNER_GRID
            type == "video" -> TYPE_VIDEO
            type == "exchange" -> TYPE_EXCHANGE_PRODUCT
            else -> TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Goes through the overridable hooks, so a subclass decides both the layout and the
            // holder class.
            TYPE_PRODUCT_CAROUSEL -> createProductCarouselViewHolder(inflater.inflate(getLayoutForCarousel(), parent, false))
            TYPE_BANNER -> PagerViewHolder(inflater.inflate(R.layout.list_item_featured_pager, parent, false))
            // Exchange rows reuse the banner pager layout and holder; only the bind step differs.
            TYPE_EXCHANGE_PRODUCT -> PagerViewHolder(inflater.inflate(R.layout.list_item_featured_pager, parent, false))
            TYPE_BANNER_GRID -> BannerGridViewHolder(inflater.inflate(R.layout.list_item_featured_banner_grid, parent, false))
            TYPE_VIDEO -> VideoViewHolder(inflater.inflate(R.layout.list_item_featured_video, parent, false))
            else -> {
                // TYPE_EMPTY also lands here, so every empty row is logged with its view type
                // before the placeholder is inflated.
                Logger.e("[FeaturedDataAdapter : onCreateViewHolder] Unknown type: $viewType")
                EmptyViewHolder(inflater.inflate(R.layout.empty_view_holder, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound for a null item; TYPE_EMPTY rows match no branch below.
        val featuredData = listData?.get(position)?.featuredData ?: return
        when (holder.itemViewType) {
            // The cast needs createProductCarouselViewHolder to return a ProductCarouselViewHolder
            // or a subclass of it; anything else throws ClassCastException here.
            TYPE_PRODUCT_CAROUSEL -> configureProductCarouselView(featuredData, holder as ProductCarouselViewHolder)
            TYPE_BANNER -> configureBannerView(featuredData, holder as PagerViewHolder)
            TYPE_EXCHANGE_PRODUCT -> configureExchangeProductView(featuredData, holder as PagerViewHolder)
            TYPE_BANNER_GRID -> configureBannerGridView(featuredData, holder as BannerGridViewHolder)
            TYPE_VIDEO -> configureVideoView(featuredData, holder as VideoViewHolder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // A recycled video row gives its player back, so the shared player is never shown twice.
        if (holder is VideoViewHolder) detachPlayerAndSaveProgress(holder)
        super.onViewRecycled(holder)
    }

    // region Overridable parts (the kids adapter swaps them)

    protected open fun createProductCarouselAdapter(context: Context,
                                                    productList: ArrayList<Product>,
                                                    productListAppTemplate: String,
                                                    showMediaTypeIcon: Boolean): ProductCarouselAdapter {
        return ProductCarouselAdapter(context, productList, productListAppTemplate, showMediaTypeIcon)
    }

    protected open fun createBannerPagerAdapter(context: Context,
                                                featuredDataBannerList: ArrayList<FeaturedDataBanner>): BannerPagerAdapter {
        return BannerPagerAdapter(featuredDataBannerList)
    }

    protected open fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder {
        return ProductCarouselViewHolder(productCarouselView)
    }

    protected open fun getLayoutForCarousel(): Int {
        return R.layout.list_item_product_carousel
    }

    // endregion

    private fun configureProductCarouselView(featuredData: FeaturedData, holder: ProductCarouselViewHolder) {
        holder.tvTitle?.text = featuredData.title
        // The title color is read from the app's current theme at bind time, so a theme change
        // shows once the row is bound again.
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))

        val refAction = ReferenceAction("carousel", featuredData.title)
        // Every product click carries ReferenceAction("carousel", title); download clicks also get
        // this pricing-page action and the subscription screen from the constructor.
        val refActionForSubscription = ReferenceAction("carousel", "pricing-page")
        // A new inner adapter on every bind, so a recycled row never keeps the previous products.
        val adapter = createProductCarouselAdapter(context, featuredData.products, featuredData.appTemplate ?: "default", showMediaTypeIcon)
        // The listener captures this bind's refAction, so clicks from a recycled row report the
        // title of the data bound last.
        adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                productListListener?.onProductItemClick(view, product, refAction, refScreen)
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
                productListListener?.onProductItemDownloadClick(view, product, listId, refAction, refScreen, refActionForSubscription, refScreenForSubscription)
            }

            override fun onDeleteClick(view: View, product: Product) {
                productListListener?.onProductItemDeleteClick(view, product)
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
                productListListener?.onProductItemCancelClick(view, product, listId)
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
                productListListener?.onProductItemAddToMyProductListClick(view, product, listId)
            }
        }
        holder.rvCarousel.adapter = adapter
    }

    private fun configureBannerView(featuredData: FeaturedData, holder: PagerViewHolder) {
        // Banner rows never show a title, even when featuredData has one.
        holder.tvTitle?.visibility = View.GONE
        sizePagerToBanner(holder.viewPager, featuredData.width, featuredData.height)

        // Only banner_large gets BannerLargePagerAdapter, which bypasses the
        // createBannerPagerAdapter hook, so subclasses cannot replace it.
        val adapter = if (featuredData.type == "banner_large") {
            // The large pager has its own page layout but the same click contract.
            val large = BannerLargePagerAdapter(featuredData.banners)
            large.listener = object : BannerLargePagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(banner: FeaturedDataBanner) {
                    onBannerClick(banner, holder)
                }
            }
            large
        } else {
            val pager = createBannerPagerAdapter(context, featuredData.banners)
            pager.listener = object : BannerPagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(banner: FeaturedDataBanner) {
                    onBannerClick(banner, holder)
                }
            }
            pager
        }
        // The pager adapter is replaced on every bind, so a recycled row starts from the new
        // banner list.
        holder.viewPager?.adapter = adapter
    }

    private fun onBannerClick(banner: FeaturedDataBanner, holder: PagerViewHolder) {
        // Reads the pager's current page at click time, or 0 when the pager is missing; the row
        // position is NO_POSITION if the holder is no longer bound.
        bannerListListener?.onBannerItemClick(banner, holder.viewPager?.currentItem ?: 0, holder.bindingAdapterPosition)
    }

    private fun configureBannerGridView(featuredData: FeaturedData, holder: BannerGridViewHolder) {
        holder.tvTitle?.text = featuredData.title
        holder.tvTitle?.visibility = if (featuredData.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))

        // The grid adapter also gets the type string, which for grid rows always starts with
        // banner_small.
        val adapter = BannerGridCarouselAdapter(context, featuredData.banners, featuredData.type)
        adapter.listener = object : BannerGridCarouselAdapter.BannerGridCarouselListener {
            override fun onItemClick(view: View?, banner: FeaturedDataBanner?) {
                if (banner == null) return
                // indexOf compares with equals, so with two equal banners the first one's index is
                // passed, and -1 if the banner is not in the list.
                bannerListListener?.onBannerItemClick(banner, featuredData.banners.indexOf(banner), holder.bindingAdapterPosition)
            }
        }
        holder.rvBanners?.adapter = adapter
    }

    private fun configureExchangeProductView(featuredData: FeaturedData, holder: PagerViewHolder) {
        holder.tvTitle?.text = featuredData.title
        holder.tvTitle?.visibility = if (featuredData.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))

        // Exchange clicks carry ReferenceAction("exchange", title) and the constructor's
        // refScreen; no subscription references are involved.
        val refAction = ReferenceAction("exchange", featuredData.title)
        val adapter = ExchangeProductCarouselAdapter(context, featuredData.products)
        adapter.listener = object : ExchangeProductCarouselAdapter.ExchangeProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                exchangeProductListListener?.onProductItemClick(view, product, refAction, refScreen)
            }

            override fun onItemExchangeClick(view: View, product: Product) {
                exchangeProductListListener?.onProductExchangeButtonClick(view, product, refAction, refScreen)
            }
        }
        // Unlike banner rows, the exchange pager keeps the height from its layout.
        holder.viewPager?.adapter = adapter
    }

    private fun configureVideoView(featuredData: FeaturedData, holder: VideoViewHolder) {
        // Only the first video is used; with none, the size falls back to featuredData and no
        // cover image is requested.
        val video = featuredData.videos.firstOrNull()
        holder.tvTitle?.text = featuredData.title
        holder.tvTitle?.visibility = if (featuredData.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))

        val width = video?.width ?: featuredData.width
        val height = video?.height ?: featuredData.height
        // Zero or negative sizes keep the layout's own height and avoid a division by zero.
        if (width > 0 && height > 0) {
            // Scales the row to the screen width: for a 1080 px wide screen and a 16 by 9 video,
            // 1080 * 9 / 16 gives 607 after truncation.
            val rowHeight = (UIUtil.getScreenWidth() * height / width).toInt()
            holder.videoContainer?.layoutParams?.height = rowHeight
        }

        // The cover is shown on every bind; setMediaAndPreparePlayer hides it only while the
        // player is in this row.
        holder.imCover?.let { cover ->
            cover.visibility = View.VISIBLE
            video?.image?.let { image ->
                Coil.imageLoader(cover.context).enqueue(
                    ImageRequest.Builder(cover.context).data(image).target(cover).build())
            }
        }

        // The whole row is the click target; the listener always gets 0 as currentItem, since only
        // the first video of a row is used.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                videoListListener?.onVideoItemClick(featuredData, 0, holder.bindingAdapterPosition)
            }
        })
    }

    /**
     * Gives the app's video player to this row and starts the row's preview, muted, from where it
     * was left. The row that had the player before gives it back first.
     */
    fun setMediaAndPreparePlayer(holder: VideoViewHolder) {
        // Returns without doing anything when the app has no player, the holder is unbound, or the
        // row has no video URL.
        val player = Application.instance.appData.videoPlayer ?: return
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val video = listData?.get(position)?.featuredData?.videos?.firstOrNull() ?: return
        val videoUrl = video.videoUrl
        if (videoUrl.isNullOrEmpty()) return

        // Already playing in this row.
        if (holderWithPlayer === holder && holder.playerView?.player === player) return
        // The previous row saves its progress and shows its cover again before this row takes the
        // player.
        holderWithPlayer?.let { if (it !== holder) detachPlayerAndSaveProgress(it) }

        holder.playerView?.player = player
        // Resumes from the position saved for this adapter position, or from 0 on a first preview.
        player.setMediaItem(MediaItem.fromUri(videoUrl), videoProgress[position] ?: 0L)
        player.volume = 0f
        player.prepare()
        // playWhenReady makes playback start as soon as prepare has made the media ready.
        player.playWhenReady = true
        holder.imCover?.visibility = View.GONE
        holderWithPlayer = holder
    }

    /**
     * Stops the preview of this row, keeps its position for the next time and shows the cover
     * again. Does nothing for a row that does not hold the player.
     */
    fun detachPlayerAndSaveProgress(holder: VideoViewHolder) {
        val player = holder.playerView?.player ?: return
        val position = holder.bindingAdapterPosition
        // An unbound holder cannot be matched to a position, so its progress is not saved, but the
        // player is still paused and detached.
        if (position != RecyclerView.NO_POSITION) {
            videoProgress[position] = player.currentPosition
        }
        player.pause()
        holder.playerView?.player = null
        holder.imCover?.visibility = View.VISIBLE
        // Clears holderWithPlayer only when it points at this holder, so detaching some other row
        // leaves the current owner recorded.
        if (holderWithPlayer === holder) holderWithPlayer = null
    }

    private fun sizePagerToBanner(viewPager: ViewPager?, width: Int, height: Int) {
        // A missing pager or non-positive sizes keep the layout height.
        if (viewPager == null || width <= 0 || height <= 0) return
        // Same scaling as video rows: a 720 by 360 banner on a 1080 px screen gives 1080 * 360 /
        // 720 = 540.
        viewPager.layoutParams?.height = (UIUtil.getScreenWidth() * height / width).toInt()
    }

    /**
     * Open and inner so subclasses can extend it and use the adapter's context; a replacement
     * carousel layout must contain rvProducts, because requireViewById throws
     * IllegalArgumentException otherwise.
     */
    open inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvCarousel: RecyclerView = ViewCompat.requireViewById(itemView, R.id.rvProducts)
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

        init {
            // A one-row grid laid out horizontally makes the carousel scroll sideways.
            rvCarousel.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
            rvCarousel.itemAnimator = DefaultItemAnimator()
            // Tells RecyclerView that adapter changes do not alter the carousel's own size, so it
            // can skip a full layout pass.
            rvCarousel.setHasFixedSize(true)
        }
    }

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        /**
         * Nullable so a layout without viewPager still binds; the configure methods then skip the
         * sizing and the adapter.
         */
        val viewPager: ViewPager? = itemView.findViewById(R.id.viewPager)
    }

    inner class BannerGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val rvBanners: RecyclerView? = itemView.findViewById(R.id.rvBanners)

        init {
            // The same one-row horizontal grid as the product carousel.
            rvBanners?.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val videoContainer: ViewGroup? = itemView.findViewById(R.id.videoContainer)
        val playerView: StyledPlayerView? = itemView.findViewById(R.id.playerView)
        val imCover: ImageView? = itemView.findViewById(R.id.imCover)
    }

    /**
     * View type codes; getItemViewType, onCreateViewHolder and onBindViewHolder must agree on
     * them, and 0 doubles as the fallback for missing or unknown data.
     */
    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_PRODUCT_CAROUSEL = 1
        private const val TYPE_BANNER = 2
        private const val TYPE_BANNER_GRID = 3
        private const val TYPE_VIDEO = 4
        private const val TYPE_EXCHANGE_PRODUCT = 5
    }
}
