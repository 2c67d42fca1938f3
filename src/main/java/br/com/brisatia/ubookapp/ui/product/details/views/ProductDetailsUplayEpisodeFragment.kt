/*
 * Shows the details of one episode (chapter) of a product: credits, duration, date, synopsis and
 * cover, plus Play, Subscribe and a download switch. newInstance fills the fields, onViewCreated
 * binds the views through chapterHolder and handleText, and handleText ends by calling setPlay,
 * setFavorite and setDownload in that order. The download switch starts a download for this
 * chapter or asks to remove its files. Chapter-level EventBus events update the switch text while
 * a download runs. Each download-queue lookup uses the same key: catalogId, catalogType,
 * chapterId, myProductListId and engine.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Episode (chapter) details screen for one product. All state comes from newInstance and is held
 * in plain fields, not in arguments. So a fragment rebuilt by the system after process death has
 * null product and productChapter, and shows nothing.
 */
class ProductDetailsUplayEpisodeFragment : ImageAnimationFragment() {

    /**
     * Always MORE_INFO, set by newInstance; nothing shown here reads it.
     */
    private var productDetailsTab: ProductDetailsTabEnum? = null

    private var btShare: ImageButton? = null

    private var blurLayout: RealtimeBlurView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var imBorder: ImageView? = null
    private var imPoint: ImageView? = null
    private var vReadMore: View? = null
    private var tvReadLess: TextView? = null
    private var tvDuration: TextView? = null
    private var tvChapterDate: TextView? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var ivChapterCover: ImageView? = null
    private var tvSubTitle: TextView? = null
    private var imFavorite: ImageView? = null
    private var tvProductAvailability: TextView? = null
    private var btSubscribe: Button? = null
    private var btPlay: ConstraintLayout? = null
    private var btFavorite: ConstraintLayout? = null
    private var clContainer: ConstraintLayout? = null
    private var clContainerBackground: ConstraintLayout? = null
    private var rlContentDownload: RelativeLayout? = null
    private var sDownload: SwitchMaterial? = null

    private var txPlay: TextView? = null

    /**
     * Icons for the favorite image, chosen by imageFavorite from whether MyProductRepository holds
     * the product in myProductListId.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new

    private var product: Product? = null
    private var productChapter: ProductChapter? = null

    /**
     * Screen height in dp multiplied by constPercent, computed in handleText.
     */
    private var heightScreen: Double = 0.0

    private var refSearch: ReferenceSearch? = null
    /**
     * Part of the key for every download-queue lookup, and passed on to the download and open
     * calls; it stays 0 unless newInstance sets it.
     */
    private var myProductListId: Long = 0
    private var position: Int = 0
    private var refScreen: ReferenceScreen? = null

    /**
     * Pixel offset, 1300 until the toolbar callback posted in handleText replaces it with a
     * measured value.
     */
    private var constStartBlur = 1300

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_more_uplay_details
    }


    override fun getScreenTypeForAnalytics(): String? {
        return "product"
    }

    override fun getScreenNameForAnalytics(): String? {
        // With the title "X" this gives "Produto (X)"; it also names the screen in the analytics
        // references that the download and play calls send.
        return "Produto (" + product?.title + ")"
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar and back button are set up before the null check below, so a rebuilt, empty
        // fragment can still be left.
        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        // Without the episode (a fragment rebuilt by the system) there is nothing to show.
        if (product == null || productChapter == null) return

        // Must run before chapterHolder, because the toolbar callback posted in handleText reads
        // densityDpiScreen.
        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())

        title = product?.title

        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btShare?.setOnClickListener {
            Utils.share(context, product)
        }

        tvTitle = view.findViewById(R.id.tvTitle)
        // Binds every view and runs setPlay, setFavorite and setDownload; it needs product and
        // productChapter to be non-null, which the check above ensures.
        chapterHolder(view)
        showContentView()
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    private fun setFavorite() {
        // The favorite button is always hidden here, even though handleText still sets its icon.
        btFavorite?.visibility = View.GONE
    }

    private fun startProductDownload(productChapter: ProductChapter?) {

        // requireContext below throws when the fragment is detached, so it returns early instead.
        if (context == null) return

        if (productChapter == null) return

        // Shows the downloading text at once, before any progress event comes in.
        sDownload?.text = Kite.string.get(R.string.download_downloading)

        // Queues only this chapter ("Chapter" with its chapterId), along with the analytics
        // references for the episode, the source screen and search, and this screen.
        DownloadSystemService.download(requireContext(), product, productChapter.chapterId, "Chapter", myProductListId, ReferenceAction("episode", "Episódio (${productChapter.title})"), refScreen, refSearch, ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)

    }

    /**
     * Fires for every chapter-level download event, not only for this chapter. Events for other
     * queue items are ignored, and the progress text comes from event.queueItem. Completion is shown only when
     * the event says DOWNLOADED and this chapter's own queue item is no longer DOWNLOADING.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        // The event must be non-null. A fragment without its product (rebuilt by the system)
        // ignores every event.
        val isDownloaded = event!!.state == DownloadStateEnum.DOWNLOADED
        val item = event.queueItem
        // Events for other products stop here.
        if (item.itemId != (product ?: return).catalogId) return
        // Matches when the event is for this chapter, or when its queue item is currently working
        // on this chapter.
        if (item.subItemId != productChapter!!.chapterId && item.currentSubItemId != productChapter!!.chapterId) return
        // Reads this chapter's own queue state again, because the event's state may describe a
        // queue item that covers more than this chapter.
        val isNotDownloading = DownloadQueueSystemService.getByCatalogItem(product!!.catalogId, product!!.catalogType, productChapter!!.chapterId, myProductListId, product!!.engine).state != DownloadStateEnum.DOWNLOADING

        try {
            sDownload?.let {
                // Progress text is written first and replaced only if the completion test below
                // passes.
                it.text = Kite.string.get(R.string.download_downloading) + ": " + event.queueItem.progress + "%"

                if (isDownloaded && isNotDownloading) {
                    it.text = Kite.string.get(R.string.download_download_full)

                    // Uses the Application instance as the toast context, so it does not depend on
                    // this fragment being attached.
                    Toast.makeText(Application.getInstance(), Kite.string.get(R.string.local_notification_all_downloads_completed), Toast.LENGTH_SHORT).show()
                }
            }

        } catch (e: Exception) {
            // Failures while updating the switch are printed and ignored, so the subscriber keeps
            // running.
            e.printStackTrace()
        }

    }

    private fun showRemoveThisFileDialog() {
        // Only the confirm action gets a callback; the switch is already off when this dialog
        // appears, whatever is chosen.
        UIUtil.showDoubleChoiceAlertMessage(requireContext(), Kite.string.get(R.string.remove_this_download), Kite.string.get(R.string.confirm_remove), Kite.string.get(R.string.remove), Kite.string.get(R.string.dont_remove), {
            removeFiles(product!!)
        })

    }

    private fun setDownload() {

        // Current queue item for this chapter; isChecked and the switch text below come from its
        // state.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product!!.catalogId, product!!.catalogType, productChapter!!.chapterId, myProductListId, product!!.engine)

        val isDownloaded = downloadItem.state == DownloadStateEnum.DOWNLOADED
        val isNotDownloading = downloadItem.state != DownloadStateEnum.DOWNLOADING

        // Runs before the listener is attached, so the checked state it sets cannot start a
        // download or open the remove dialog.
        updateForState(downloadItem, productChapter)

        // Checking starts a download of this chapter. Unchecking asks whether to remove its files.
        sDownload?.setOnCheckedChangeListener { compoundButton, b ->

            if (b) {
                compoundButton.text = Kite.string.get(R.string.download_download_full)
                startProductDownload(productChapter)
            } else {
                compoundButton.text = Kite.string.get(R.string.download_download_half)
                showRemoveThisFileDialog()
            }
        }

        sDownload?.let {
            // A CompoundButton calls its listener only when the value actually changes, so this
            // line calls the listener above only if it differs from what updateForState set.
            it.isChecked = isDownloaded && isNotDownloading

            if (it.isChecked) {
                it.text = Kite.string.get(R.string.download_download_full)
            } else {
                it.text = Kite.string.get(R.string.download_download_half)
            }
        }

        val result = CustomerSystemService.canAccessProduct(product)

        // The download area is hidden only when both hold: the environment flag does not allow
        // download without access, and the customer cannot access the product.
        if (!EnvironmentUtil.showDownloadWhenCannotAccess && !result.canAccess) {
            sDownload?.visibility = View.GONE
            rlContentDownload?.visibility = View.GONE
        }

    }

    private fun setPlay(productChapter: ProductChapter) {

        // Licence-only builds never offer a preview: with access the button plays the full
        // product, and without access both Play and Subscribe are hidden.
        if (EnvironmentUtil.isLicenceOnlyApp) {

            val result = CustomerSystemService.canAccessProduct(product)

            if (result.canAccess) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)

                btPlay?.setOnClickListener {
                    AppUtil.openProduct(it.context, product, position, null, false, myProductListId, true, "Details", ReferenceAction("episode", "Episódio (${productChapter.title})"), refScreen, refSearch, ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)
                }

                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
            }


        } else {

            // Decides both the Play label and the preview flag passed to openProduct, so label and
            // playback always agree.
            val needUsePreview = CustomerHelper.needUsePreview(product, null)

            if (needUsePreview) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
            } else {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)
                // Full access makes the Subscribe button unnecessary.
                btSubscribe?.visibility = View.GONE
            }

            btPlay?.setOnClickListener {
                AppUtil.openProduct(it.context, product, position, null, needUsePreview, myProductListId, true, "Details", ReferenceAction("episode", "Episódio (${productChapter.title})"), refScreen, refSearch, ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)
            }

            // An active subscription hides Subscribe. Otherwise it takes the current theme's text
            // and background colors and opens the subscription screen.
            if (CustomerHelper.isAppSubscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.buttonTextColor))
                btSubscribe?.let {
                    ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Kite.color.get(Application.getInstance().appData.currentTheme.buttonBackgroundColor)))
                }
                // OnSingleClickListener is used here instead of a plain lambda.
                btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context, null, ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }
                })
            }
        }

    }

    private fun chapterHolder(view: View) {
        // Returns the queue item for this chapter; handleText reads its state to set the switch.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product!!.catalogId, product!!.catalogType, productChapter!!.chapterId, myProductListId, product!!.engine)
        // productChapter is non-null here because onViewCreated returned early otherwise.
        handleText(productChapter!!, view, downloadItem)
    }

    private fun handleText(productChapter: ProductChapter, view: View, downloadItem: DownloadQueueItem?) {
        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)

        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)

        imBorder = view.findViewById(R.id.imBorder)
        tvDuration = view.findViewById(R.id.tvDuration)

        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvProductTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)

        btPlay = view.findViewById(R.id.btPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)

        tvSubTitle = view.findViewById(R.id.tvSubTitle)

        imPoint = view.findViewById(R.id.ivPoint)

        blurLayout = view.findViewById(R.id.blurLayout)

        clContainer = view.findViewById(R.id.clContainer)
        clContainerBackground = view.findViewById(R.id.clContainerBackground)

        // collapsingToolbarLayout, shadowEffectLayout and appBarLayout are fields of
        // ImageAnimationFragment and are filled here from this layout.
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)

        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)

        appBarLayout = view.findViewById(R.id.appBarLayout)

        // The blur layer starts hidden.
        blurLayout?.visibility = View.INVISIBLE

        // The icon reflects membership in the list given by myProductListId.
        if (MyProductRepository.hasByCatalogIdAndListId(product!!.catalogId, myProductListId)) {
            imageFavorite(true)
        } else {
            imageFavorite(false)
        }

        tvProductAvailability = view.findViewById(R.id.tvProductAvailability)

        btSubscribe = view.findViewById(R.id.btSubscribe)

        tvChapterSynopsis = view.findViewById(R.id.tvSynopsis)
        tvReadLess = view.findViewById(R.id.tvReadLess)
        vReadMore = view.findViewById(R.id.vReadMore)

        rlContentDownload = view.findViewById(R.id.contentDownload)
        sDownload = view.findViewById(R.id.sDownload)

        // These views are dereferenced with !!, so the layout must contain tvAuthor, tvPublisher
        // and tvNarrator.
        tvAuthor!!.text = product?.author
        tvPublisher!!.text = product?.publisher
        tvNarrator!!.text = product?.narrator

        imPoint!!.setColorFilter(Kite.color.get(R.color.colorPrimary))

        tvSubTitle?.let { it.text = UtilKotlin.descriptionContextSecondType(product!!) }


        // A duration of 0 or less hides the text but keeps its space (INVISIBLE, not GONE).
        if (productChapter.duration > 0) {
            val durationFormatted = UIUtil.getFormattedDuration(productChapter.duration.toInt())
            tvDuration?.let { it.text = durationFormatted }
        } else {
            tvDuration!!.visibility = View.INVISIBLE
        }



        // Availability and Subscribe start hidden; setPlay then decides what happens to Subscribe.
        tvProductAvailability!!.visibility = View.GONE
        btSubscribe!!.visibility = View.GONE

        tvNarrator?.let { it.visibility = View.VISIBLE }

        tvChapterTitle?.let { it.setText(productChapter.title); it.contentDescription = productChapter.title; }

        // Starts from the locale's short date format and widens the year to four digits.
        val df = DateFormat.getDateInstance(DateFormat.SHORT)

        if (df is SimpleDateFormat) {
            var pattem = "yyyy"
            val simpleDateFormat = df

            // For example, the pattern "M/d/yy" becomes "M/d/yyyy".
            simpleDateFormat.applyPattern(simpleDateFormat.toPattern().replace("yy", pattem))
            simpleDateFormat.format(productChapter.pubDate)

            tvChapterDate?.let { it.setText(simpleDateFormat.format(productChapter.pubDate)); }

        }

        // A null or empty synopsis hides the synopsis view; otherwise UtilKotlin.synopsisView gets
        // the synopsis, read-less and read-more views.
        if (productChapter.synopsis != null && productChapter.synopsis.isNotEmpty()) {

            UtilKotlin.synopsisView(tvChapterSynopsis!!, tvReadLess!!, productChapter.synopsis, vReadMore!!)

        } else {
            tvChapterSynopsis?.let { it.visibility = View.GONE }
        }

        // screenHeightDp is the screen height in dp, for example 800, so heightScreen is 800 ×
        // constPercent.
        val height = resources.configuration.screenHeightDp
        heightScreen = height * constPercent

        getToolbar()?.let { toolbar ->
            toolbar.post {

                val heightContainerDp = toolbar.height * 2
                val heightContainerTrailDp = resources.configuration.screenHeightDp - heightContainerDp
                constStartBlur = UtilKotlin.convertDpToPixel(densityDpiScreen, heightContainerTrailDp.toFloat()).toInt()

            }
        }

        // The loaded URL comes from AppUtil.getProductUrl for the product and chapter, not from
        // coverImage itself. A null or empty coverImage hides the cover view.
        if (!productChapter.coverImage.isNullOrEmpty()) {
            context?.let {
                ivChapterCover?.let { imageView ->

                    val url = AppUtil.getProductUrl(product!!, productChapter)
                    Coil.imageLoader(imageView.context).enqueue(
                            ImageRequest.Builder(imageView.context)
                                    .data(url)
                                    .target(imageView)
                                    .build())
                }
            }

        } else {
            ivChapterCover?.let { it.visibility = View.GONE }
        }


        downloadItem?.let {

            // A queued chapter starts checked here; updateForState and setDownload later set
            // isChecked again.
            if (downloadItem.state == DownloadStateEnum.ON_QUEUE) {
                sDownload!!.isChecked = true
            }

        }

        imBorder?.let {
            // Tints a rounded shape with the current theme's detail background color and makes it
            // the border's background. The container below uses the same color.
            val productBackgroundColor = Kite.color.get(Application.getInstance().appData.currentTheme.productsDetailColorBackGround)

            val shape = Kite.drawable.get(R.drawable.shape_background_rounded_home)
            DrawableCompat.setTint(DrawableCompat.wrap(shape), productBackgroundColor)
            it.background = shape
        }

        clContainerBackground!!.setBackgroundColor(Kite.color.get(Application.getInstance().appData.currentTheme.productsDetailColorBackGround))

        // The views above must be bound first, because setPlay and setDownload read txPlay,
        // btPlay, btSubscribe, sDownload and rlContentDownload.
        setPlay(productChapter)
        setFavorite()
        setDownload()

    }

    /**
     * Only swaps the icon; it does not change list membership.
     */
    private fun imageFavorite(check: Boolean) {
        if (check) {
            imFavorite?.let { it.setImageResource(productInMyProductListCheckedIconRes) }
        } else {
            imFavorite?.let { it.setImageResource(productInMyProductListUncheckedIconRes) }
        }
    }

    /**
     * Looks up the queue item of this episode, as the switch downloads it. Stopping and file
     * removal work on this episode only.
     */
    private fun removeFiles(product: Product) {

        // This episode's queue item; its id is used to stop the background download and it is
        // carried by the event below.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, productChapter!!.chapterId, myProductListId, product.engine)

        // The progress dialog cannot be cancelled and stays up until the IO work below finishes.
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        // Stops the running download before its files are deleted.
        DownloadBackgroundService.actionStop(Application.getInstance(), downloadItem.id)

        launch(Dispatchers.IO) {

            // Playback of this chapter is stopped before its files are removed.
            PlayerSystemService.stopIfListenChapter(product.catalogType, product.catalogId, productChapter!!.chapterId)

            MyProductSystemService.removeFilesByProductAndChapter(product, productChapter)

            // Announces that the item has left the queue, as a catalog-level event that carries
            // this episode's queue item.
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, downloadItem))

            // The dialog and toast are shown on the main thread.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                Toast.makeText(Application.getInstance(), Kite.string.get(R.string.product_file_removed_with_success), Toast.LENGTH_SHORT).show()
            }

        }

    }

    private fun updateForState(downloadQueueItem: DownloadQueueItem?, productChapter: ProductChapter?) {

        // Without a chapter the switch is left unchanged.
        if (productChapter == null) return

        // Logged out, or logged in without access, means the switch ends up unchecked.
        if (CustomerHelper.isLogged()) {

            val result = CustomerSystemService.canAccessProduct(product)

            if (result.canAccess) {
                // With access, the switch is checked only for DOWNLOADED. A null state leaves it
                // unchanged, and ON_QUEUE or DOWNLOADING leave it unchecked.
                downloadQueueItem?.state?.let { downloadStateEnum ->
                    sDownload?.isChecked = downloadStateEnum == DownloadStateEnum.DOWNLOADED
                }
            } else {
                sDownload?.isChecked = false
            }

        } else sDownload?.isChecked = false

    }

    companion object {

        /**
         * Every value is assigned straight to the new instance. productDetailsTab is always
         * MORE_INFO.
         */
        fun newInstance(product: Product, productChapter: ProductChapter, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long, position: Int): ProductDetailsUplayEpisodeFragment {

            val productDetailsTab = ProductDetailsTabEnum.MORE_INFO
            var productDetailsAboutFragment = ProductDetailsUplayEpisodeFragment()

            productDetailsAboutFragment.productDetailsTab = productDetailsTab
            productDetailsAboutFragment.product = product
            productDetailsAboutFragment.productChapter = productChapter
            productDetailsAboutFragment.refScreen = refScreen
            productDetailsAboutFragment.refSearch = refSearch
            productDetailsAboutFragment.myProductListId = myProductListId
            productDetailsAboutFragment.position = position

            return productDetailsAboutFragment
        }
    }
}
