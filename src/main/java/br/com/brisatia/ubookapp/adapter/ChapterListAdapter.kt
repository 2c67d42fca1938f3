/*
 * Binds a list of product chapters into RecyclerView rows, each showing a title, an HTML synopsis,
 * a duration or date line, a cover loaded with Coil and a download control. onBindViewHolder fills
 * the text and cover, then chapterHolder looks up the chapter's download queue item and passes it
 * through updateForState, handleText and handleSetOnClickListener. Those steps decide which of the
 * add, stop or done icons shows, what the info line says, and what the add and stop buttons do.
 * Row clicks and long clicks go to the listener; podcast rows first need per-chapter access.
 * Colors and the row layout come from open properties, so subclasses can restyle rows.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService

import java.text.DateFormat

/**
 * Open so subclasses can override the color and layout properties below. listId and engine take
 * part in every download queue lookup, and the five reference values are passed unchanged to
 * DownloadSystemService.download.
 */
open class ChapterListAdapter(
    protected open val context: Context?,
    private val product: Product,
    private val productChapterList: ArrayList<ProductChapter>?,
    private val listId: Long,
    private val refAction: ReferenceAction?,
    private val refScreen: ReferenceScreen?,
    private val refSearch: ReferenceSearch?,
    private val refActionForSubscription: ReferenceAction?,
    private val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<ChapterListAdapter.ViewHolder>() {

    /**
     * Set by the host screen; while null, row clicks and long clicks are ignored.
     */
    var listener: ChapterListListener? = null

    /**
     * Inner, so the holder can read the adapter's product, chapter list, listener and overridable
     * color properties.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is nullable because findViewById returns null when the inflated layout has no
         * such id, so a layout from itemLayout may leave some views out.
         */
        internal var btAddToQueue: ImageView? = itemView.findViewById(R.id.btAddToQueue)
        internal var btStopDownload: ImageView? = itemView.findViewById(R.id.btStopDownload)
        internal var clStopDownload: ConstraintLayout? = itemView.findViewById(R.id.clStopDownload)
        internal var ivDownloadSuccess: ImageView? = itemView.findViewById(R.id.ivDownloadSuccess)
        internal var tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapterTitle)
        internal var tvChapterInfo: TextView? = itemView.findViewById(R.id.tvChapterInfo)
        internal var tvChapterSynopsis: TextView? = itemView.findViewById(R.id.tvChapterSynopsis)
        internal var ivChapterCover: ImageView? = itemView.findViewById(R.id.ivChapterCover)

        /**
         * Styling runs once per created holder, not per bind, so colors read here stay fixed for
         * the holder's life even as it is recycled across chapters.
         */
        init {
            tvChapterTitle?.setTextColor(tvTitleColor)
            tvChapterInfo?.setTextColor(tvInfoColor)
            tvChapterSynopsis?.setTextColor(tvSynopsisColor)
            btAddToQueue?.contentDescription = Kite.string.get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription = Kite.string.get(R.string.accessibility_button_Stop_download)

            // SRC_ATOP tints only the drawable's non-transparent pixels, so the icon shape keeps
            // its outline and takes the configured color.
            btAddToQueue?.drawable?.colorFilter = PorterDuffColorFilter(btAddToQueueColor, PorterDuff.Mode.SRC_ATOP)
            btStopDownload?.drawable?.colorFilter = PorterDuffColorFilter(btStopDownloadQueueColor, PorterDuff.Mode.SRC_ATOP)

            // NO_POSITION means the holder is no longer tied to an item, such as during removal,
            // so indexing the list would be invalid.
            itemView.setOnClickListener { view ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                productChapterList?.let {
                    val item = it[absoluteAdapterPosition]
                    // Podcast rows forward the click only when the customer can access that
                    // specific chapter; other product types forward every click.
                    if (ProductHelper.isPodcastType(product)) {
                        if (CustomerSystemService.canAccessProductChapter(product, item).canAccess) {
                            listener?.onClick(view, item, absoluteAdapterPosition)
                        }
                    } else {
                        listener?.onClick(view, item, absoluteAdapterPosition)
                    }
                }
            }

            // Returns true only when the listener was called, so the system treats the long press
            // as consumed; otherwise false lets normal handling continue.
            itemView.setOnLongClickListener { v ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                productChapterList?.let {
                    val item = it[absoluteAdapterPosition]
                    if (!ProductHelper.isPodcastType(product)) {
                        listener?.onLongClick(v, item, absoluteAdapterPosition)
                        return@setOnLongClickListener true
                    } else {
                        if (CustomerSystemService.canAccessProductChapter(product, item).canAccess) {
                            listener?.onLongClick(v, item, absoluteAdapterPosition)
                            return@setOnLongClickListener true
                        }
                    }
                }
                return@setOnLongClickListener false
            }
        }
    }

    /**
     * Inflates itemLayout against the parent without attaching it, as RecyclerView attaches rows
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val promotionView = layoutInflater.inflate(itemLayout, parent, false)
        return ViewHolder(promotionView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Non-null is safe here because getItemCount returns 0 for a null list, so binding never
        // happens in that case.
        val item = productChapterList!![position]

        holder.tvChapterTitle?.text = item.title

        // duration is in seconds and is multiplied by 1000 to give milliseconds; for example 90
        // becomes 90000.
        val duration = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.duration * 1000)
        // chapterHolder runs after this, and handleText may replace this line with a download
        // state or a duration-only text.
        item.pubDate?.let { pubDate -> holder.tvChapterInfo?.text = String.format(Kite.string.get(R.string.duration_composite), duration, DateFormat.getDateInstance(DateFormat.LONG).format(pubDate)) }

        // Synopsis text is HTML, so it is rendered with Html.fromHtml; GONE removes its space when
        // there is no synopsis. Both branches set visibility because holders are reused between
        // chapters.
        if (item.synopsis != null && item.synopsis?.length!! > 0) {
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            // API 24 and later use the flags overload; older versions fall back to the
            // single-argument form.
            holder.tvChapterSynopsis?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(item.synopsis, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(item.synopsis)
            }
        } else {
            holder.tvChapterSynopsis?.visibility = View.GONE
        }

        // The cover is shown only for a non-empty coverImage name; otherwise the view is hidden so
        // a recycled row does not show a previous chapter's image.
        if (item.coverImage != null && item.coverImage?.length!! > 0) {
            val imageUrl: String?
            val cornerRadius: Int
            holder.ivChapterCover?.visibility = View.VISIBLE

            // Podcasts request a square image and use their own corner radius; other products
            // request a rectangular width by height image.
            if (ProductHelper.isPodcastType(product)) {
                val imageSize = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, item.coverImage, imageSize)
                cornerRadius = context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner_for_podcast)

                // Set chapter cover image size for tablet and smartphone
                var imageParams = holder.ivChapterCover?.layoutParams
                if (Application.instance.appData.isTablet) {
                    imageParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                    imageParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                    holder.ivChapterCover?.layoutParams = imageParams
                } else {
                    // Phones get half the tablet size by integer division; for example a 201 px
                    // dimension gives 100 px.
                    imageParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt() / 2
                    imageParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt() / 2
                    holder.ivChapterCover?.layoutParams = imageParams
                }
            } else {
                val imageWidth = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                val imageHeight = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, item.coverImage, imageWidth, imageHeight)
                cornerRadius = context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner)

                // Set chapter cover image size for tablet and smartphone
                var imageParams = holder.ivChapterCover?.layoutParams
                if (Application.instance.appData.isTablet) {
                    imageParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                    imageParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                    holder.ivChapterCover?.layoutParams = imageParams
                } else {
                    imageParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt() / 2
                    imageParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt() / 2
                    holder.ivChapterCover?.layoutParams = imageParams
                }
            }

            // Placeholder and error share the same grey-tinted drawable, and the request is
            // enqueued so loading runs off the bind call.
            holder.ivChapterCover?.let { imageView ->
                val imageLoader = Coil.imageLoader(imageView.context)
                val imageRequest = ImageRequest.Builder(imageView.context)
                    .data(imageUrl)
                    .target(imageView)
                    .apply {
                        placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                        error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                        transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                    }
                    .build()
                imageLoader.enqueue(imageRequest)
            }

            // Both cover branches end by calling chapterHolder, so download state and text are
            // always refreshed on bind.
            chapterHolder(holder, position)
        } else {
            holder.ivChapterCover?.visibility = View.GONE
            chapterHolder(holder, position)
        }
    }

    /**
     * Does one queue lookup per bind, then applies state visibility, info text and button
     * listeners in that order, so handleText sees the same queue item that chose the icon.
     */
    private fun chapterHolder(viewHolder: ChapterListAdapter.ViewHolder, position: Int) {
        val productChapter = productChapterList!![position]

        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            this.product.catalogId,
            this.product.catalogType,
            productChapter.chapterId, this.listId, this.product.engine
        )

        updateForState(downloadQueueItem, productChapter, viewHolder)
        handleText(productChapter, viewHolder, downloadQueueItem)
        handleSetOnClickListener(productChapter, viewHolder)
    }

    /**
     * Shows exactly one of the add, stop or done controls. Queue state counts only for a logged-in
     * customer with product access; otherwise, and when the item is NOT_ON_QUEUE, it falls back to
     * the stored chapter record. Example: a logged-in customer whose item is DOWNLOADING sees only
     * the stop control.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?,
        holder: ViewHolder?
    ) {
        chapter ?: return
        holder ?: return

        // Stays true unless a queue state below has already decided which control to show.
        var shouldCheckOwnershipOrDownloaded = true

        if (CustomerHelper.isLogged() && CustomerSystemService.canAccessProduct(product).canAccess) {
            if (downloadQueueItem != null) {
                shouldCheckOwnershipOrDownloaded = false
                when (downloadQueueItem.state) {
                    DownloadStateEnum.DOWNLOADED -> {
                        hideAllViews(holder)
                        holder.ivDownloadSuccess?.visibility = View.VISIBLE
                    }
                    DownloadStateEnum.ERROR,
                    DownloadStateEnum.DOWNLOADED_PARTIAL
                    -> {
                        hideAllViews(holder)
                        holder.btAddToQueue?.visibility = View.VISIBLE
                    }
                    DownloadStateEnum.NOT_ON_QUEUE -> {
                        shouldCheckOwnershipOrDownloaded = true
                    }
                    DownloadStateEnum.ON_QUEUE,
                    DownloadStateEnum.PROCESSING,
                    DownloadStateEnum.DOWNLOADING
                    -> {
                        hideAllViews(holder)
                        holder.clStopDownload?.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Fallback path: a stored chapter marked downloaded shows the done icon; anything else,
        // including no record, shows the add button.
        if (shouldCheckOwnershipOrDownloaded) {
            hideAllViews(holder)
            val myProductChapter = MyProductChapterRepository.findByChapterId(chapter.chapterId)
            if (myProductChapter != null && myProductChapter.downloaded) {
                holder.ivDownloadSuccess?.visibility = View.VISIBLE
            } else {
                holder.btAddToQueue?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the title as spannable HTML, then lets an active queue state choose the info line. If
     * no state handled it, the line shows duration, with the publication date for podcasts, or
     * becomes INVISIBLE when duration is 0 or less.
     */
    private fun handleText(
        item: ProductChapter,
        holder: ViewHolder,
        state: DownloadQueueItem?
    ) {
        var handled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvChapterTitle?.setText(Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        } else {
            holder.tvChapterTitle?.setText(Html.fromHtml(item.title), TextView.BufferType.SPANNABLE)
        }

        holder.tvChapterTitle?.contentDescription = item.title

        // For example, ON_QUEUE while only Wi-Fi downloads are allowed shows the waiting-for-Wi-Fi
        // text instead of the queued text.
        if (state != null) {
            when (state.state) {
                DownloadStateEnum.ON_QUEUE -> if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                    handled = true
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    handled = true
                }

                DownloadStateEnum.PROCESSING -> if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_download_initializing)
                    handled = true
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    handled = true
                }

                // Shows the progress number in the info line and passes the same progress to
                // UtilKotlin.paintCircleImage for the stop button.
                DownloadStateEnum.DOWNLOADING -> {
                    holder.tvChapterInfo?.text = Kite.string.get(R.string.my_product_chapter_state_type_downloading, state.progress.toString())
                    UtilKotlin.paintCircleImage(holder.btStopDownload!!, state.progress, R.color.grey_600, context!!)
                    handled = true
                }

                DownloadStateEnum.ERROR -> {
                    // A null error message becomes an empty string in the formatted text.
                    holder.tvChapterInfo?.text = Kite.string.get(R.string.my_product_chapter_state_type_error, state.errorMessage ?: "")
                    handled = true
                }

                // These states leave handled false, so the normal duration text below is used.
                DownloadStateEnum.DOWNLOADED,
                DownloadStateEnum.NOT_ON_QUEUE,
                DownloadStateEnum.DOWNLOADED_PARTIAL
                -> {
                }
            }
        }

        if (!handled) {
            // Podcasts with a publication date use the combined duration and date format; all
            // other cases use the duration-only format.
            if (ProductHelper.isPodcastType(product) && item.pubDate != null) {
                if (item.duration > 0) {
                    val duration = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.duration * 1000)
                    val date = item.pubDate

                    val now = DateFormat.getDateInstance(DateFormat.LONG).format(date)

                    holder.tvChapterInfo?.text = String.format(Kite.string.get(R.string.duration_composite), duration, DateFormat.getDateInstance(DateFormat.LONG).format(item.pubDate))
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            } else {
                if (item.duration > 0) {
                    val duration = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.duration * 1000)
                    holder.tvChapterInfo?.text = String.format(Kite.string.get(R.string.duration), duration)
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Listeners are replaced on every bind, so a recycled holder acts on its current chapter. The
     * empty listener object passes no callbacks, so the download result is not reported to this
     * adapter.
     */
    private fun handleSetOnClickListener(chapter: ProductChapter, holder: ViewHolder) {
        holder.btAddToQueue?.setOnClickListener {
            DownloadSystemService.download(
                context!!, product, chapter.chapterId, "Chapter", this@ChapterListAdapter.listId,
                refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription,
                object : DownloadSystemServiceDownloadListener {}
            )
        }

        // Looks the queue item up again to get the id to stop, captured at bind time; the stop
        // click uses that id even if the queue changes before the tap.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            this@ChapterListAdapter.product.catalogId,
            this@ChapterListAdapter.product.catalogType,
            chapter.chapterId,
            this@ChapterListAdapter.listId, this@ChapterListAdapter.product.engine
        )
        val itemId = downloadQueueItem.id

        holder.clStopDownload?.setOnClickListener {
            DownloadBackgroundService.actionStop(context!!, itemId)
        }
    }

    /**
     * INVISIBLE keeps each control's layout space, so the row does not shift as the single visible
     * control changes.
     */
    private fun hideAllViews(holder: ViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    /**
     * A null chapter list counts as an empty list.
     */
    override fun getItemCount(): Int {
        return productChapterList?.size ?: 0
    }

    /**
     * Title color follows the current app theme's text color; the other colors are fixed grey or
     * green resources.
     */
    protected open val tvTitleColor: Int
        get() = Kite.color.get(Application.instance.appData.currentTheme.textColor)

    protected open val tvInfoColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val tvSynopsisColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val btAddToQueueColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val btStopDownloadQueueColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val ivDownloadSuccessColor: Int
        get() = Kite.color.get(R.color.green_600)

    /**
     * A subclass can supply another layout; any views it lacks stay null and are skipped by the
     * null-safe calls.
     */
    protected open val itemLayout: Int
        get() = R.layout.list_item_chapter
}
