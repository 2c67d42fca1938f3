/*
 * Shows a product's chapters as a RecyclerView list, one row per ProductDetailsDataItem, with
 * every row using one layout chosen from the product's content type. On each bind, chapterHolder
 * finds the chapter's download-queue item and passes it to updateForState (which of the download,
 * stop and success icons is visible) and handleText (title, date, synopsis, cover, progress ring
 * and info text), then rewires the download buttons in handleSetOnClickListener. Taps wired once
 * in ChapterViewHolder send the user to the player, checkout, subscription or download-removal
 * flows, depending on product type and customer access. Stopping downloads and deleting files runs
 * on Dispatchers.IO and switches back to Main for UI updates and toasts, while queue state changes
 * are announced through EventBus events.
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
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Rows are read from listData by adapter position, and a null list counts as empty.
 * myProductListId is passed to every download-queue lookup and product-open call. refScreen tags
 * normal navigation, while refScreenForSubscription is passed only to subscription and
 * pricing-page flows.
 */
class ProductDetailsChapterListAdapter(
    private val context: Context,
    val product: Product,
    var listData: MutableList<ProductDetailsDataItem>?,
    val myProductListId: Long,
    val refScreen: ReferenceScreen?,
    val refScreenForSubscription: ReferenceScreen?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    /**
     * Implementing CoroutineScope with Dispatchers.Main alone makes a plain launch default to the
     * main thread, so the background blocks below name Dispatchers.IO explicitly and use
     * withContext(Dispatchers.Main) to touch views again.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    private var densityDpiScreen: Float = 0F

    /**
     * Optional callback: onClick fires only after a chapter opens without preview, and onLongClick
     * is only consumed when this is set.
     */
    private var listener: ProductDetailsAdapterListener? = null
    private var isLastItem = false

    /**
     * Click handlers read the field when a tap happens, not when they are wired, so a listener set
     * after rows are bound still receives events.
     */
    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * viewType is ignored, so the layout depends only on the product. For example, "uplay" gives
     * the image layout, the four listed types give the plain chapter layout, and any other value
     * such as a podcast type gives the podcast layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView: View =
            when (ProductHelper.getContentTypeFromCatalogType(product.catalogType)) {
                "abridgment",
                "ebook",
                "audiobook",
                "newsstand" ->
                    LayoutInflater.from(parent.context)
                        .inflate(getLayoutForChapter(), parent, false)
                "uplay" ->
                    LayoutInflater.from(parent.context)
                        .inflate(getLayoutForChapterImage(), parent, false)
                else ->
                    LayoutInflater.from(parent.context)
                        .inflate(getLayoutForChapterPodcast(), parent, false)
            }
        return ChapterViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null listData yields zero rows, so onBindViewHolder is never asked for a position in a
        // missing list.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.d("[ProductDetailsChapterListAdapter : onBindViewHolder] Position: $position")
        // The cast holds because onCreateViewHolder only ever returns ChapterViewHolder.
        chapterHolder(holder as ChapterViewHolder, position)
        if (position == itemCount - 1) {
            isLastItem = true
        }
    }

    /**
     * Inner class so its click handlers can reach the adapter's product, listData, context and
     * listener. Views are looked up once per holder, and findViewById gives null for ids the
     * inflated layout lacks, which is why they are used with ?. below.
     */
    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChapterDate = itemView.findViewById<TextView>(R.id.tvChapterDate)
        val tvChapterTitle = itemView.findViewById<TextView>(R.id.tvChapterTitle)
        val tvChapterInfo = itemView.findViewById<TextView>(R.id.tvChapterInfo)
        val btAddToQueue = itemView.findViewById<ImageView>(R.id.btAddToQueue)
        val btStopDownload = itemView.findViewById<ImageView>(R.id.btStopDownload)
        val clStopDownload = itemView.findViewById<ConstraintLayout>(R.id.clStopDownload)
        val ivDownloadSuccess = itemView.findViewById<ImageView>(R.id.ivDownloadSuccess)
        val tvChapterSynopsis = itemView.findViewById<TextView>(R.id.tvChapterSynopsis)
        val tvReadLess = itemView.findViewById<TextView>(R.id.tvReadLess)
        var ivChapterCover = itemView.findViewById<ImageView>(R.id.ivChapterCover)
        val ivChapterCoverPlay = itemView.findViewById<ImageView>(R.id.ivChapterCoverPlay)
        val ivChapterCoverPlayWithoutImage =
            itemView.findViewById<ImageView>(R.id.ivChapterCoverPlayWithoutImage)
        val viewImage = itemView.findViewById<View>(R.id.viewImage)



        /**
         * Listeners are attached once per holder, not per bind. Each one resolves its row from
         * absoluteAdapterPosition at tap time, so a recycled holder acts on the item it currently
         * shows.
         */
        init {

            btAddToQueue?.contentDescription =
                Kite.string.get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription =
                Kite.string.get(R.string.accessibility_button_Stop_download)

            ivDownloadSuccess?.setOnClickListener {
                // NO_POSITION means the holder is no longer tied to an item, for example while
                // being removed. The size check below also skips taps after the list has shrunk.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listData?.let {
                    if (absoluteAdapterPosition < it.size) {
                        showRemoveFilesDialog(it[absoluteAdapterPosition])
                    }
                }
            }

            // Cover tap: podcasts check access per chapter and return early when access is denied.
            // Other types check product-level access. Only if access passes does the chapter open
            // through openPlayerProduct.
            ivChapterCover?.setOnClickListener { v ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                if (ProductHelper.isPodcastType(product)) {
                    listData?.let {
                        if (!CustomerSystemService.canAccessProductChapter(
                                product,
                                it[absoluteAdapterPosition].chapter
                            ).canAccess
                        ) {
                            // Denied podcast chapters go to checkout only when the product has a
                            // positive main plan id. With 0 the tap does nothing, but it still
                            // returns before the player opens.
                            if (product.mainSubscriptionPlanId > 0L) {
                                AppUtil.gotoCheckoutByPlan(context,
                                    product.mainSubscriptionPlanId,
                                    ReferenceAction(
                                        "product",
                                        "Produto (${product.title ?: ""})"
                                    ),
                                    refScreen,
                                    ReferenceAction(
                                        "product-cta",
                                        "pricing-page"
                                    ),
                                    ReferenceScreen(
                                        getScreenTypeForAnalytics(),
                                        getScreenNameForAnalytics()
                                    )
                                )
                            }
                            return@setOnClickListener
                        }
                    }
                } else if (!CustomerSystemService.canAccessProduct(product).canAccess)
                    return@setOnClickListener

                listData?.let {
                    openPlayerProduct(v, absoluteAdapterPosition, it[absoluteAdapterPosition].chapter)
                }
            }

            // Row tap has three branches: podcasts and uplay items are delegated to AppUtil
            // actions, and every other type goes through an access check and then opens the
            // chapter here.
            itemView.setOnClickListener { v ->
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                listData?.let {

                    if (ProductHelper.isPodcastType(product)) {
                        AppUtil.processProductPodcastAction(
                            context,
                            product,
                            it[absoluteAdapterPosition].chapter,
                            refScreen,
                            null,
                            myProductListId,
                            absoluteAdapterPosition
                        )
                    } else if (UtilKotlin.isUPlayType(product)) {
                        // When the environment enables the denied-access dialog and
                        // matchWithLicenses finds no match for the catalog id with an empty list,
                        // the tap is only logged and nothing opens.
                        if (EnvironmentUtil.showDeniedAccessDialog() && !CustomerSystemService.matchWithLicenses(
                                product.catalogId,
                                ArrayList()
                            )
                        ) {
                            Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")
                        } else {
                            // Only when synopsis and cover are both exactly "" does the uplay
                            // chapter open directly in the player, after a product access check. A
                            // null synopsis does not equal "", so for example synopsis null with
                            // cover "" goes to processProductUplayAction.
                            if (it[absoluteAdapterPosition].chapter?.synopsis == "" && it[absoluteAdapterPosition].chapter?.coverImage == "") {
                                if (!CustomerSystemService.canAccessProduct(product).canAccess) {
                                    return@setOnClickListener
                                }
                                openPlayerProduct(v, absoluteAdapterPosition, it[absoluteAdapterPosition].chapter)
                            } else
                                AppUtil.processProductUplayAction(
                                    context,
                                    product,
                                    it[absoluteAdapterPosition].chapter,
                                    refScreen,
                                    null,
                                    myProductListId,
                                    absoluteAdapterPosition
                                )

                        }

                    } else {


                        if (!CustomerSystemService.canAccessProduct(product).canAccess) {
                            // No access: only log it, or open the subscription screen
                            if (EnvironmentUtil.showDeniedAccessDialog()) {
                                Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")
                            } else if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                                AppUtil.goToSubscription(
                                    context,
                                    product,
                                    ReferenceAction(
                                        "product-chapter",
                                        "pricing-page"
                                    ),
                                    refScreenForSubscription
                                )
                            }
                            return@setOnClickListener
                        }

                        // Preview is decided per chapter, so one product can have both full and
                        // preview chapters in the same list.
                        val preview = CustomerHelper.needUsePreview(
                            product,
                            it[absoluteAdapterPosition].chapter
                        )

                        // Same arguments as openPlayerProduct except for the second label of the
                        // chapter ReferenceAction.
                        AppUtil.openProduct(
                            context,
                            product,
                            absoluteAdapterPosition,
                            it[absoluteAdapterPosition].chapter,
                            preview,
                            myProductListId,
                            true,
                            "Chapter",
                            ReferenceAction(
                                "chapter",
                                "capítulo"
                            ),
                            refScreen,
                            null,
                            ReferenceAction(
                                "product-chapter",
                                "pricing-page"
                            ),
                            refScreenForSubscription,
                            null
                        )

                        // The listener is told about the click only when the chapter opens in
                        // full. Preview openings stay silent.
                        if (!preview)
                            listener?.onClick(v, absoluteAdapterPosition)

                    }
                }
            }


            // Returning true consumes the long press only when a listener exists and the row still
            // has a position. Otherwise false lets the view's default handling continue.
            itemView.setOnLongClickListener { v ->
                if (listener != null) {
                    val position = absoluteAdapterPosition
                    if (position == RecyclerView.NO_POSITION)
                        return@setOnLongClickListener false
                    listener?.onLongClick(v, position)
                    return@setOnLongClickListener true
                }
                false
            }
        }
    }

    /**
     * Opens a chapter, shared by the cover tap and the plain uplay row tap. It does no access
     * check of its own, so callers must check canAccessProduct or chapter access before calling
     * it.
     */
    private fun openPlayerProduct(v: View, adapterPosition: Int, chapter: ProductChapter?) {
        val preview = CustomerHelper.needUsePreview(
            product,
            chapter
        )

        AppUtil.openProduct(
            context,
            product,
            adapterPosition,
            chapter,
            preview,
            myProductListId,
            true,
            "Chapter",
            ReferenceAction("chapter", "chapter"),
            refScreen,
            null,
            ReferenceAction("product-chapter", "pricing-page"),
            refScreenForSubscription,
            null
        )

        if (!preview)
            listener?.onClick(v, adapterPosition)

    }

    /**
     * Binds one row. A row whose item has no chapter returns at once and gets no new content,
     * state or listeners.
     */
    private fun chapterHolder(
        viewHolder: ChapterViewHolder,
        position: Int
    ) {
        listData?.let {
            val chapter = it[position].chapter ?: return
            // The first lookup uses chapter id 0L to get the product-level queue entry. If that
            // entry is working on a different chapter, or the product is only partly downloaded,
            // the entry for this exact chapter is fetched instead. Example: with currentSubItemId
            // 42 in DOWNLOADING, chapter 42 keeps the product entry and chapter 43 is looked up by
            // id 43.
            var dqi = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0L,
                myProductListId,
                product.engine
            )
            if (dqi.currentSubItemId != chapter.chapterId || dqi.state == DownloadStateEnum.DOWNLOADED_PARTIAL) {
                dqi = DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId,
                    product.catalogType,
                    chapter.chapterId,
                    myProductListId,
                    product.engine
                )
            }
            // Both updateForState and handleText read the same queue entry, so icon visibility and
            // the info text/progress ring reflect one consistent state.
            updateForState(
                downloadQueueItem = dqi,
                chapter = chapter,
                holder = viewHolder
            )


            handleText(
                chapter = chapter,
                holder = viewHolder,
                state = dqi
            )


            // Listeners are rebound on every bind because their closures capture this row's
            // chapter and its queue entry.
            handleSetOnClickListener(
                chapter = chapter,
                holder = viewHolder
            )

            // Only the row at position 0 hides viewImage. Other positions leave it as the layout
            // or an earlier bind set it.
            hideLastView(viewHolder, position)

            densityDpiScreen = UIUtil.getScreenDensityDpi(context)
        }
    }

    private fun hideLastView(viewHolder: ChapterViewHolder, position: Int) {
        if (position == 0) {
            viewHolder.viewImage?.visibility = View.INVISIBLE
        }
    }

    /**
     * With download rights, add starts a download and stop cancels it. Without them, add only
     * opens the subscription screen, and only when the environment flag allows it.
     */
    private fun handleSetOnClickListener(
        chapter: ProductChapter,
        holder: ChapterViewHolder
    ) {

        if (CustomerSystemService.canDownloadProduct(product).canDownload) {
            // Looked up by chapter id, and its id is the queue entry that the stop action below
            // cancels.
            val dqi = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                chapter.chapterId,
                myProductListId,
                product.engine
            )

            holder.btAddToQueue?.setOnClickListener {
                startProductDownload(chapter)
            }

            holder.clStopDownload?.setOnClickListener {

                // Stopping runs on IO. Then, on Main, the row swaps the stop control for the add
                // button, posts NOT_ON_QUEUE with the old entry so other screens can update, and
                // shows a toast.
                launch(Dispatchers.IO) {
                    DownloadBackgroundService.actionStop(
                        Application.instance,
                        dqi.id
                    )
                    withContext(Dispatchers.Main) {
                        holder.clStopDownload.visibility = View.GONE
                        holder.btAddToQueue?.visibility = View.VISIBLE
                        EventBus.getDefault()
                            .post(
                                EventDownloadQueueItemStateChangedByCatalogId(
                                    DownloadStateEnum.NOT_ON_QUEUE,
                                    dqi
                                )
                            )

                        Toast.makeText(
                            Application.instance,
                            Kite.string.get(R.string.favorite_download_cancelled),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        } else {

            holder.btAddToQueue?.setOnClickListener {
                if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct())
                    AppUtil.goToSubscription(
                        context,
                        product,
                        ReferenceAction(
                            "product-chapter",
                            "pricing-page"
                        ),
                        refScreenForSubscription
                    )
            }

        }

    }

    /**
     * A null chapter does nothing. Otherwise DownloadSystemService is asked to queue this chapter
     * with "Details" as its origin and the same reference screens used for opening.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (chapter == null)
            return
        DownloadSystemService.download(
            context,
            product,
            chapter.chapterId,
            "Details",
            myProductListId,
            ReferenceAction(
                "chapter",
                "chapter"
            ),
            refScreen,
            null,
            ReferenceAction(
                "product-chapter",
                "pricing-page"
            ),
            refScreenForSubscription
        )
    }

    /**
     * Picks which download icon is visible. For a logged-in customer with access, the queue state
     * decides: ON_QUEUE, DOWNLOADING or PROCESSING shows stop, DOWNLOADED shows success and ERROR
     * shows add. Any other non-NOT_ON_QUEUE state changes nothing here. NOT_ON_QUEUE, a null
     * entry, being logged out or lacking access fall back to the local chapter record.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?,
        holder: ChapterViewHolder?
    ) {
        chapter ?: return
        holder ?: return
        // true means the queue says nothing useful, so visibility is decided from the stored
        // chapter record instead.
        var updateFromRoomDB =
            if (CustomerHelper.isLogged() && CustomerSystemService.canAccessProduct(product).canAccess) {
                downloadQueueItem?.let { dqi ->
                    when (dqi.state) {
                        DownloadStateEnum.NOT_ON_QUEUE -> {
                            true
                        }
                        DownloadStateEnum.ON_QUEUE,
                        DownloadStateEnum.DOWNLOADING,
                        DownloadStateEnum.PROCESSING -> {
                            hideAllViews(holder)
                            holder.clStopDownload?.visibility = View.VISIBLE
                            false
                        }
                        DownloadStateEnum.DOWNLOADED -> {
                            hideAllViews(holder)
                            holder.ivDownloadSuccess?.visibility = View.VISIBLE
                            false
                        }
                        DownloadStateEnum.ERROR -> {
                            hideAllViews(holder)
                            holder.btAddToQueue?.visibility = View.VISIBLE
                            false
                        }
                        else -> false
                    }
                } ?: true
            } else
                true
        // Local fallback: a stored record marked downloaded shows the success icon. A missing
        // record or one not downloaded shows the add button.
        if (updateFromRoomDB) {
            hideAllViews(holder)
            val myProductChapter =
                MyProductChapterRepository.findByChapterId(chapter.chapterId)
            if (myProductChapter != null && myProductChapter.downloaded)
                holder.ivDownloadSuccess?.visibility = View.VISIBLE
            else
                holder.btAddToQueue?.visibility = View.VISIBLE
        }

        // Runs last so that hiding the download option overrides whatever state was chosen above.
        if (AppUtil.hideDownloadOption(product)) {
            hideAllViews(holder)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icons' space, so the row's layout does not shift
     * between states.
     */
    private fun hideAllViews(holder: ChapterViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    /**
     * Fills the text and image parts of a row. state only affects the info line and the stop
     * button's progress ring.
     */
    private fun handleText(
        chapter: ProductChapter,
        holder: ChapterViewHolder,
        state: DownloadQueueItem?
    ) {
        holder.tvChapterTitle?.text = chapter.title
        holder.tvChapterTitle?.contentDescription = chapter.title
        (DateFormat.getDateInstance(DateFormat.SHORT)).let { formatter ->
            if (formatter is SimpleDateFormat) {
                formatter.applyPattern(
                    formatter.toPattern().replace("yy", "yyyy")
                )
                formatter.format(chapter.pubDate)
                holder.tvChapterDate?.text = formatter.format(chapter.pubDate)
            }
        }

        // Title color follows the current app theme every bind, so a theme change applies to
        // rebound rows.
        holder.tvChapterTitle?.setTextColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.productDetailsChapterTextColor
            )
        )

        // With no synopsis, the synopsis view is removed from the layout and the title uses the
        // normal typeface. tvReadLess stays INVISIBLE in both branches.
        if (chapter.synopsis.isNullOrEmpty()) {
            holder.tvChapterSynopsis?.visibility = View.GONE
            holder.tvReadLess?.visibility = View.INVISIBLE
            holder.tvChapterTitle?.typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
        } else {
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            holder.tvReadLess?.visibility = View.INVISIBLE

            // FROM_HTML_MODE_LEGACY needs API 24 (N). Older devices use the one-argument form,
            // which is deprecated on newer APIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvChapterSynopsis?.text =
                    Html.fromHtml(chapter.synopsis, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.tvChapterSynopsis?.text =
                    Html.fromHtml(chapter.synopsis)
            }
        }

        // A chapter cover shows the image with a play overlay. Without a cover, only the
        // standalone play icon is shown.
        if (!chapter.coverImage.isNullOrEmpty()) {
            holder.ivChapterCover?.visibility = View.VISIBLE
            holder.ivChapterCoverPlay?.visibility = View.VISIBLE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.GONE
            val imagePath: String?
            val placeholderRes: Int
            // Podcast covers are requested at the square dimension size and shown at 80x80 dp.
            // Other types ask for the rectangular width and height and show at 80x120 dp.
            // Dimension values are cut to Int by toInt().
            if (product.catalogType == "podcast") {
                val podcastSquareSize =
                    Kite.dimension.get(R.dimen.cover_square_image_size2).toFloat().toInt()
                imagePath =
                    AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId,
                        product.catalogType,
                        chapter.coverImage,
                        podcastSquareSize
                    )
                val params = holder.ivChapterCover?.layoutParams

                params?.width = UIUtil.convertDpToPixel(context, 80f).toInt()
                params?.height = UIUtil.convertDpToPixel(context, 80f).toInt()

                // placeholderRes is read by the shared Coil request further down, which tints it
                // grey_800 for both placeholder and error.
                placeholderRes = R.drawable.ic_product_podcast_placeholder
                holder.ivChapterCover?.let {
                    val iL = Coil.imageLoader(it.context)
                    val iR = ImageRequest.Builder(it.context)
                        .data(imagePath)
                        .target(it)
                    iR.error(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_podcast_placeholder,
                            R.color.grey_800
                        )
                    )
                    iR.placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_podcast_placeholder,
                            R.color.grey_800
                        )
                    )
                    iL.enqueue(iR.build())

                }

            } else {
                val coverWidth =
                    Kite.dimension.get(R.dimen.cover_rectangular_image_width).toFloat().toInt()
                val coverHeight =
                    Kite.dimension.get(R.dimen.cover_rectangular_image_height).toFloat().toInt()
                imagePath =
                    AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId,
                        product.catalogType,
                        chapter.coverImage,
                        coverWidth,
                        coverHeight
                    )

                val params = holder.ivChapterCover?.layoutParams
                params?.width = UIUtil.convertDpToPixel(context, 80f).toInt()
                params?.height = UIUtil.convertDpToPixel(context, 120f).toInt()

                placeholderRes = R.drawable.ic_product_placeholder
            }

            // Coil shows the tinted placeholder while loading and the same drawable if loading
            // fails. enqueue is asynchronous and writes into the target view when done.
            holder.ivChapterCover?.let {
                val iL = Coil.imageLoader(it.context)
                val iR = ImageRequest.Builder(it.context)
                    .data(imagePath)
                    .target(it)
                iR.error(
                    UIUtil.drawableColorChange(
                        placeholderRes,
                        R.color.grey_800
                    )
                )
                iR.placeholder(
                    UIUtil.drawableColorChange(
                        placeholderRes,
                        R.color.grey_800
                    )
                )
                iL.enqueue(iR.build())
            }
        } else {
            holder.ivChapterCover?.visibility = View.GONE
            holder.ivChapterCoverPlay?.visibility = View.GONE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.VISIBLE
        }

        // Every row layout must contain btStopDownload, because !! throws if it is missing. The
        // ring is first painted with a fixed value of 2, and the DOWNLOADING case below repaints
        // it with the entry's progress.
        UtilKotlin.paintCircleImage(
            holder.btStopDownload!!,
            2,
            R.color.grey_600,
            context
        )

        // showInfo is true only when no active queue state owns the info line. ON_QUEUE writes a
        // queued or waiting-for-wifi message, depending on whether any network is allowed.
        // PROCESSING, DOWNLOADING and ERROR leave the text as it was. Other states, or a null
        // entry, show the duration.
        val showInfo: Boolean = if (state != null) {
            if (state.state == DownloadStateEnum.ON_QUEUE) {
                if (Utils.canDownloadOnAnyNetwork())
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                else
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                false
            } else when (state.state) {
                DownloadStateEnum.PROCESSING -> {
                    false
                }
                DownloadStateEnum.DOWNLOADING -> {
                    UtilKotlin.paintCircleImage(
                        holder.btStopDownload,
                        state.progress,
                        R.color.grey_600,
                        context
                    )
                    false
                }
                DownloadStateEnum.ERROR -> {
                    false
                }
                else -> {
                    true
                }
            }
        } else {
            true
        }

        // Podcasts with a publication date format duration with getFormattedDuration. Everything
        // else passes duration times 1000, for example 90 becomes 90000. A duration of 0 or less
        // hides the info but keeps its space.
        if (showInfo) {
            if (ProductHelper.isPodcastType(product) && chapter.pubDate != null) {
                if (chapter.duration > 0) {
                    val stringTime = UIUtil.getFormattedDuration(
                        chapter.duration.toInt()
                    )
                    holder.tvChapterInfo?.text = stringTime
                    DateFormat.getDateInstance(DateFormat.LONG).format(chapter.pubDate)
                    holder.tvChapterInfo?.visibility =
                        View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            } else {
                if (chapter.duration > 0) {
                    val stringTime =
                        AppUtil.toClockTimestampInSecondsFormatHourMinute(chapter.duration * 1000)
                    holder.tvChapterInfo?.text = stringTime
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Only the confirm button gets an action, which deletes the chapter's files. Choosing not to
     * remove just closes the dialog.
     */
    private fun showRemoveFilesDialog(productDetailsDataItem: ProductDetailsDataItem) {
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { removeFiles(productDetailsDataItem) }
        )
    }

    /**
     * Deletes one chapter's downloaded files. The item must carry a chapter, since !! throws
     * otherwise. The queue entry is read before the progress dialog opens, then IO work stops
     * playback if this chapter is playing, removes its files and posts events, and Main closes the
     * dialog and shows a toast.
     */
    private fun removeFiles(productDetailsDataItem: ProductDetailsDataItem?) {
        productDetailsDataItem?.let {
            val itemId = product.catalogId
            val itemType = product.catalogType
            val engine = product.engine
            val chapter = productDetailsDataItem.chapter
            val dqi = DownloadQueueSystemService.getByCatalogItem(
                itemId,
                itemType,
                chapter!!.chapterId,
                myProductListId,
                engine
            )
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing),
                false
            )
            // The player stop comes before file removal so the chapter being played is not deleted
            // while in use.
            launch(Dispatchers.IO) {
                PlayerSystemService.stopIfListenChapter(
                    product.catalogType,
                    product.catalogId,
                    productDetailsDataItem.chapter!!.chapterId
                )
                MyProductSystemService.removeFilesByProductAndChapter(
                    product,
                    productDetailsDataItem.chapter
                )

                // The chapter-level NOT_ON_QUEUE event is posted first. The apply block then
                // re-reads the product-level entry, with chapter and list id both 0L, and posts
                // its current state so product-wide views can update too.
                EventBus.getDefault()
                    .post(
                        EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                            DownloadStateEnum.NOT_ON_QUEUE,
                            dqi
                        )
                    ).apply {
                        val dqiUpdated = DownloadQueueSystemService.getByCatalogItem(
                            dqi.itemId,
                            dqi.itemType,
                            0L,
                            0L,
                            dqi.engine
                        )
                        EventBus.getDefault().post(
                            EventDownloadQueueItemStateChangedByCatalogId(
                                dqiUpdated.state,
                                dqiUpdated
                            )
                        )
                    }

                // The progress dialog opened before launch is closed only here, after the IO work
                // finishes.
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.product_file_removed_with_success),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }




        }
    }

    /**
     * One of the three row layouts chosen in onCreateViewHolder. Each must provide the view ids
     * that ChapterViewHolder looks up.
     */
    private fun getLayoutForChapter(): Int = R.layout.list_item_product_details_chapter

    private fun getLayoutForChapterImage(): Int =
        R.layout.list_item_product_details_chapter_image

    private fun getLayoutForChapterPodcast(): Int =
        R.layout.list_item_product_details_chapter_podcast

    /**
     * Used as the name of the checkout's ReferenceScreen when a denied podcast chapter opens
     * checkout.
     */
    fun getScreenNameForAnalytics(): String {
        return "Product Details Chapter List"
    }

    /**
     * Returns the same string as the screen name and fills the type slot of that ReferenceScreen.
     */
    fun getScreenTypeForAnalytics(): String {
        return "Product Details Chapter List"
    }


}
