/*
 * Shows one episode of a product and wires its play, subscribe and download controls. newInstance
 * fills the fields directly, so they exist only while this instance lives. onViewCreated hands the
 * product and episode to bindEpisode, which fills the texts and cover, keeps the three controls in
 * fields, and then calls setPlay and setDownload, which read those fields. Turning the download
 * switch off leads through a confirmation dialog to removeFiles, which does its removal on the IO
 * dispatcher and comes back to the main thread for the UI. Download progress arrives through the
 * EventBus subscriber, which updates the same switch.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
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
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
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
 * Details of one podcast episode: its title, date, duration, synopsis and cover, a play button
 * that plays this episode (as a preview when the customer needs one), a subscribe button for
 * customers without a subscription and a switch that downloads the episode or removes the
 * podcast's files. The episode page of the video products (ProductDetailsUplayEpisodeFragment) is
 * the same screen for another content type and shares its layout.
 */
class ProductDetailsPodcastEpisodeFragment : ImageAnimationFragment() {

    private var productDetailsTab: ProductDetailsTabEnum? = null

    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * The list the episode was opened from; it goes into every download queue lookup, the download
     * call and openProduct.
     */
    private var myProductListId: Long = 0
    /**
     * Passed on only to openProduct.
     */
    private var position: Int = 0

    /**
     * Set by bindEpisode and read later by setPlay, setDownload, removeFiles and the event
     * handler; they stay null before binding, or if the layout lacks them.
     */
    private var btPlay: ConstraintLayout? = null
    private var btSubscribe: Button? = null
    private var sDownload: SwitchMaterial? = null

    override fun getFragmentLayout(): Int = R.layout.list_item_product_more_uplay_details

    override fun getScreenTypeForAnalytics(): String? = "product"

    /**
     * Also used by subscriptionScreen. Kotlin concatenation prints a null title as text, so with
     * no product this gives "Produto (null)".
     */
    override fun getScreenNameForAnalytics(): String? = "Produto (" + product?.title + ")"

    override fun getToolbarBackgroundColor(): Int = R.color.transparent

    override fun registerForEventBus(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar("")
        showToolbarBackButton(true)

        // Without the episode (a fragment rebuilt by the system) there is nothing to show.
        val product = product ?: return
        val chapter = productChapter ?: return

        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
        title = product.title ?: ""

        view.findViewById<ImageButton>(R.id.btShare)?.setOnClickListener {
            Utils.share(context, product)
        }

        tvTitle = view.findViewById(R.id.tvTitle)
        bindEpisode(view, product, chapter)
        showContentView()
    }

    private fun bindEpisode(view: View, product: Product, chapter: ProductChapter) {
        view.findViewById<TextView>(R.id.tvProductTitle)?.let {
            it.text = chapter.title
            it.contentDescription = chapter.title
        }
        view.findViewById<TextView>(R.id.tvSubTitle)?.text = product.title
        view.findViewById<TextView>(R.id.tvAuthor)?.text = product.author
        view.findViewById<TextView>(R.id.tvPublisher)?.text = product.publisher
        view.findViewById<View>(R.id.btFavorite)?.visibility = View.GONE
        view.findViewById<View>(R.id.tvProductAvailability)?.visibility = View.GONE

        view.findViewById<TextView>(R.id.tvDuration)?.let {
            // A duration of zero or less hides the text but keeps its space, because INVISIBLE is
            // used rather than GONE.
            if (chapter.duration > 0) it.text = UIUtil.getFormattedDuration(chapter.duration.toInt())
            else it.visibility = View.INVISIBLE
        }

        // The locale's short date with a four-digit year.
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        if (dateFormat is SimpleDateFormat && chapter.pubDate != null) {
            // Widens only the year: a short pattern such as "M/d/yy" becomes "M/d/yyyy". When the
            // format is not a SimpleDateFormat, or the episode has no date, tvDate keeps whatever
            // the layout holds.
            dateFormat.applyPattern(dateFormat.toPattern().replace("yy", "yyyy"))
            view.findViewById<TextView>(R.id.tvDate)?.text = dateFormat.format(chapter.pubDate)
        }

        val tvSynopsis = view.findViewById<TextView>(R.id.tvSynopsis)
        val tvReadLess = view.findViewById<TextView>(R.id.tvReadLess)
        val vReadMore = view.findViewById<View>(R.id.vReadMore)
        // The synopsis helper needs all three views. If any of them is absent, or the synopsis is
        // empty, only tvSynopsis is hidden.
        if (!chapter.synopsis.isNullOrEmpty() && tvSynopsis != null && tvReadLess != null && vReadMore != null) {
            UtilKotlin.synopsisView(tvSynopsis, tvReadLess, chapter.synopsis, vReadMore)
        } else {
            tvSynopsis?.visibility = View.GONE
        }

        // The episode's own cover, else the podcast's.
        view.findViewById<ImageView>(R.id.imProductCover)?.let { imageView ->
            val url = if (!chapter.coverImage.isNullOrEmpty()) AppUtil.getProductUrl(product, chapter) else AppUtil.getProductUrl(product)
            // Coil loads the image asynchronously into the view; the URL is chosen once, at bind
            // time.
            Coil.imageLoader(imageView.context).enqueue(
                ImageRequest.Builder(imageView.context).data(url).target(imageView).build())
        }

        // These must be assigned before setPlay and setDownload run, since both of them read the
        // fields.
        btPlay = view.findViewById(R.id.btPlay)
        btSubscribe = view.findViewById(R.id.btSubscribe)
        sDownload = view.findViewById(R.id.sDownload)

        setPlay(product, chapter)
        setDownload(view, product, chapter)
    }

    /**
     * The same analytics action is used for playing and for downloading this episode.
     */
    private fun episodeAction(chapter: ProductChapter) = ReferenceAction("episode", "Episódio (${chapter.title})")

    /**
     * Built from the current analytics values each time it is called, so it always carries the
     * product title at that moment.
     */
    private fun subscriptionScreen() = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())

    /**
     * Licence-only builds play the episode only with access and never offer a subscription. Other
     * builds always play it, as a preview when CustomerHelper says so, and offer the subscription
     * to customers without one.
     */
    private fun setPlay(product: Product, chapter: ProductChapter) {
        // Decided once, when the view is bound, and captured by the play listener below. A later
        // change in the customer's access takes effect only when the view is bound again.
        val preview: Boolean
        if (EnvironmentUtil.isLicenceOnlyApp) {
            btSubscribe?.visibility = View.GONE
            if (!CustomerSystemService.canAccessProduct(product).canAccess) {
                btPlay?.visibility = View.GONE
                // With no access, the play button is hidden and gets no listener at all.
                return
            }
            preview = false
        } else {
            preview = CustomerHelper.needUsePreview(product, chapter)
            if (CustomerHelper.isAppSubscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.visibility = View.VISIBLE
                // The button text takes its colour from the theme that is current at bind time.
                btSubscribe?.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.buttonTextColor))
                btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context, product, ReferenceAction("product-cta", "pricing-page"), subscriptionScreen())
                    }
                })
            }
        }

        btPlay?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AppUtil.openProduct(v.context, product, position, chapter, preview, myProductListId, true, "Details",
                    episodeAction(chapter), refScreen, refSearch, ReferenceAction("product-cta", "pricing-page"), subscriptionScreen(), null)
            }
        })
    }

    /**
     * The switch shows whether this episode is stored. Turning it on queues the episode; turning
     * it off asks before removing this episode's file. It is hidden when the customer has no
     * access and the environment hides downloads then.
     */
    private fun setDownload(view: View, product: Product, chapter: ProductChapter) {
        if (!EnvironmentUtil.showDownloadWhenCannotAccess && !CustomerSystemService.canAccessProduct(product).canAccess) {
            sDownload?.visibility = View.GONE
            view.findViewById<View>(R.id.contentDownload)?.visibility = View.GONE
            return
        }

        // The lookup includes the chapter id, so it returns this episode's queue item. When there
        // is none, the switch starts off.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapter.chapterId, myProductListId, product.engine)
        sDownload?.let {
            // Only the DOWNLOADED state counts as stored. Every other state, and no item at all,
            // shows the switch off with the half label.
            it.isChecked = downloadItem?.state == DownloadStateEnum.DOWNLOADED
            it.text = Kite.string.get(if (it.isChecked) R.string.download_download_full else R.string.download_download_half)
            // Attached after the stored state is shown, so showing it starts nothing.
            it.setOnCheckedChangeListener { button, isChecked ->
                if (!button.isPressed) return@setOnCheckedChangeListener
                if (isChecked) {
                    // This is a placeholder label; the progress events replace it with a
                    // percentage.
                    button.text = Kite.string.get(R.string.download_downloading)
                    DownloadSystemService.download(requireContext(), product, chapter.chapterId, "Chapter", myProductListId,
                        episodeAction(chapter), refScreen, refSearch, ReferenceAction("product-cta", "pricing-page"), subscriptionScreen(), null)
                } else {
                    showRemoveFilesDialog(product)
                }
            }
        }
    }

    private fun showRemoveFilesDialog(product: Product) {
        // Only the confirming choice is given an action, which calls removeFiles.
        UIUtil.showDoubleChoiceAlertMessage(requireContext(), Kite.string.get(R.string.remove_this_download), Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove), Kite.string.get(R.string.dont_remove), {
                removeFiles(product)
            })
    }

    private fun removeFiles(product: Product) {
        // Reads the episode from the field again, because this runs later, from the dialog.
        val chapter = productChapter ?: return
        // Looked up again at confirmation time, so the item reflects any download that started
        // after binding.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapter.chapterId, myProductListId, product.engine)
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)
        // The running download stops before its files go.
        DownloadBackgroundService.actionStop(Application.getInstance(), downloadItem.id)

        // Stopping the player comes before deleting the files, so this episode is not left playing
        // from removed files. The queue event is posted before the UI is updated.
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListenChapter(product.catalogType, product.catalogId, chapter.chapterId)
            MyProductSystemService.removeFilesByProductAndChapter(product, chapter)
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, downloadItem))

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                // Sets only the label; the switch was already turned off by the press that opened
                // the dialog.
                sDownload?.text = Kite.string.get(R.string.download_download_half)
                // Uses the application context rather than the fragment's own.
                Toast.makeText(Application.getInstance(), Kite.string.get(R.string.product_file_removed_with_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Follows the download of this episode only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId) {
        val product = product ?: return
        val chapter = productChapter ?: return
        val item = event.queueItem
        // Ignores events for any other product.
        if (item.itemId != product.catalogId) return
        // Passes when this episode is either the item's own sub-item or the one currently being
        // downloaded. A product-wide download therefore also updates the switch while it is
        // working on this episode.
        if (item.subItemId != chapter.chapterId && item.currentSubItemId != chapter.chapterId) return

        sDownload?.let {
            // Any state other than DOWNLOADED shows the running label with the item's progress,
            // for example "…: 40%".
            if (event.state == DownloadStateEnum.DOWNLOADED) {
                it.isChecked = true
                it.text = Kite.string.get(R.string.download_download_full)
            } else {
                it.text = Kite.string.get(R.string.download_downloading) + ": " + item.progress + "%"
            }
        }
    }

    companion object {
        /**
         * The values go straight into fields and not into a Bundle, so a fragment the system
         * rebuilds has none of them and onViewCreated stops early.
         */
        fun newInstance(product: Product, productChapter: ProductChapter, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
                        myProductListId: Long, position: Int): ProductDetailsPodcastEpisodeFragment {
            return ProductDetailsPodcastEpisodeFragment().also {
                it.productDetailsTab = ProductDetailsTabEnum.MORE_INFO
                it.product = product
                it.productChapter = productChapter
                it.refScreen = refScreen
                it.refSearch = refSearch
                it.myProductListId = myProductListId
                it.position = position
            }
        }
    }
}
