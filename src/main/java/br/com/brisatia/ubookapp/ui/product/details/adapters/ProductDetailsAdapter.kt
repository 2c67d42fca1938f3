/*
 * Adapter for the extra rows on a product details screen: a download switch, a chapter search box
 * for podcasts, and a "more editions" button for products that belong to a series. Each item's
 * type in listData is compared with ProductDetailsDataTypeEnum ordinals; onCreateViewHolder picks
 * the layout and onBindViewHolder fills the download and search rows, while the editions button is
 * wired once when its holder is created. The switch state comes from a download-queue entry looked
 * up by the product's catalog fields and listId. Toggling the switch starts a download through
 * DownloadSystemService or asks to remove files, and removal stops the background download,
 * deletes files off the main thread and posts an EventBus event. chapterListSize only picks the
 * switch wording, and callers change it through its setter.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * listData may be null, which makes the list empty. chapterListSize and the reference objects are
 * kept as given and passed on to downloads, subscription screens and the series list.
 */
class ProductDetailsAdapter(
    private val context: Context?,
    private var listData: ArrayList<ProductDetailsDataItem>?,
    private val product: Product,
    private val listId: Long,
    private var chapterListSize: Int,
    private var seriesProductsListSize: Int,
    private var refAction: ReferenceAction?,
    private var refScreen: ReferenceScreen?,
    private var refSearch: ReferenceSearch?,
    private var refActionForSubscription: ReferenceAction?,
    private var refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * launch calls here start on the main thread unless a dispatcher is given; both launches in
     * this class pass Dispatchers.IO and return to the main thread through withContext before
     * touching views or dialogs.
     */
    override val coroutineContext = Dispatchers.Main
    /**
     * Receives the chapter search text; while it is null, search input goes nowhere.
     */
    private var listener: ProductDetailsAdapterListener? = null
    /**
     * Written only in the branch that hides the download row, just before the margin is converted.
     */
    private var densityDpiScreen: Float = 0.toFloat()
    /**
     * Keeps a reference to the most recently built no-connection dialog.
     */
    private var playerNoConnectionDialog: AlertDialog? = null

    private val layoutForDownload: Int
        get() = R.layout.list_item_product_details_download

    private val layoutForFind: Int
        get() = R.layout.list_item_product_details_search_chapter

    private val layoutForMoreEditions: Int
        get() = R.layout.list_item_product_details_more_editions

    /**
     * Set this before the search row is used, because the text watcher reads the listener each
     * time the text changes.
     */
    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * Does not notify the adapter, so a new size changes the switch label only when the download
     * row is bound again.
     */
    fun setChapterListSize(newSize: Int) {
        chapterListSize = newSize
    }

    fun setSeriesProductsListSize(newSize: Int) {
        seriesProductsListSize = newSize
    }

    /**
     * MORE_EDITIONS gets a real row only when the product belongs to a series (serieId > 0) and is
     * not itself a series; otherwise it gets an empty holder, as does any type that matches no
     * known ordinal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        if (viewType == ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal) {
            if (product.serieId > 0L && !product.isSerie) {
                view = LayoutInflater.from(parent.context).inflate(layoutForMoreEditions, parent, false)
                viewHolder = MoreEditionsViewHolder(view)
            } else {
                view = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
                viewHolder = EmptyViewHolder(view)
            }
        } else if (viewType == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal) {
            view = LayoutInflater.from(parent.context).inflate(layoutForDownload, parent, false)
            viewHolder = DownloadViewHolder(view)
        } else if (viewType == ProductDetailsDataTypeEnum.FIND.ordinal) {
            view = LayoutInflater.from(parent.context).inflate(layoutForFind, parent, false)
            viewHolder = SearchChapterViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
            viewHolder = EmptyViewHolder(view)
        }

        return viewHolder
    }

    /**
     * The casts depend on onCreateViewHolder having built the matching holder for the same type.
     * MORE_EDITIONS and empty rows need no binding, because the editions button is wired in its
     * holder's init.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ProductDetailsDataTypeEnum.FIND.ordinal) {
            configureSearchChapterViewHolder(viewHolder as SearchChapterViewHolder)
        } else if (viewType == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal) {
            configureDownloadHolder(viewHolder as DownloadViewHolder)
        }
    }

    /**
     * Podcasts and series get no download row and a zero top margin; every other product gets the
     * switch, shaped by access rights, queue state and chapter count.
     */
    private fun configureDownloadHolder(holder: DownloadViewHolder) {
        if (!ProductHelper.isPodcastType(product) && !product.isSerie) {
            holder.contentDownload?.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            )

            holder.layoutDownload?.visibility = View.VISIBLE
            // In licence-only builds the row stays visible only if the customer can access the
            // product.
            if (EnvironmentUtil.isLicenceOnlyApp) {
                val permissions = CustomerSystemService.canAccessProduct(product)
                if (permissions.canAccess) {
                    holder.layoutDownload?.visibility = View.VISIBLE
                } else {
                    holder.layoutDownload?.visibility = View.GONE
                }
            }

            // Same lookup key as in DownloadViewHolder's init and in removeFiles, so all three
            // read the same queue entry.
            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            )

            // Only DOWNLOADED checks the switch and only NOT_ON_QUEUE, DOWNLOADED_PARTIAL and
            // unknown states uncheck it; the in-progress and error states keep the checked value
            // set when the holder was created.
            when (downloadQueue.state) {
                DownloadStateEnum.DOWNLOADED -> {
                    holder.sDownload?.isChecked = true
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloaded)
                    Logger.d("ProductDetailsAdapter - Downloaded")
                }
                DownloadStateEnum.DOWNLOADING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Downloading...")
                }
                DownloadStateEnum.ON_QUEUE,
                DownloadStateEnum.PROCESSING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Processing...")
                }
                DownloadStateEnum.DOWNLOADED_PARTIAL,
                DownloadStateEnum.NOT_ON_QUEUE -> {
                    holder.sDownload?.isChecked = false
                    // The label depends on the chapter count: with 1 chapter (or 0) it is
                    // download_download_half, and with 5 it is download_download_full_content.
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
                DownloadStateEnum.ERROR -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    Logger.d("ProductDetailsAdapter - Error")
                }
                else -> {
                    holder.sDownload?.isChecked = false
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                    Logger.d("ProductDetailsAdapter - Unknown")
                }
            }

            // A SwitchMaterial toggles itself before its click listener runs, so isChecked here is
            // already the new state the user asked for.
            holder.sDownload?.setOnClickListener {
                if (Utils.isNetworkAvailable()) {
                    if (holder.sDownload!!.isChecked) {
                        // If the customer may not download, the toggle is undone, and the
                        // subscription screen opens only when the environment asks for it.
                        val permissions = CustomerSystemService.canDownloadProduct(product)
                        if (permissions.canDownload) {
                            holder.sDownload!!.text = Kite.string.get(R.string.download_downloading)
                            startFullProductDownload()
                        } else {
                            holder.sDownload!!.isChecked = false
                            if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                                AppUtil.goToSubscription(
                                    context,
                                    product,
                                    refActionForSubscription,
                                    refScreenForSubscription
                                )
                            }
                        }
                    } else {
                        // Turning the switch off only asks about removal; the files are removed
                        // only if the user confirms in the dialog.
                        holder.sDownload!!.isChecked = false
                        if (chapterListSize <= 1) {
                            holder.sDownload!!.text = Kite.string.get(R.string.download_download_half)
                            showRemoveThisFileDialog()
                        } else {
                            holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                            // In the multi-chapter dialog, declining puts the switch back on with
                            // the downloading text. The single-file dialog has no decline action,
                            // so there the switch stays off.
                            showRemoveFilesDialog(holder.sDownload)
                        }
                    }
                } else {
                    // Without a network, neither download nor removal happens. The alert is shown
                    // and the toggle is flipped back to what it was before the tap.
                    showPlayerNoConnectionAlertDialog()
                    holder.sDownload!!.isChecked = !holder.sDownload!!.isChecked
                }
            }

            // Runs after the state mapping and overwrites its text: a checked switch always ends
            // up with download_download_full (replacing "downloaded"), and an unchecked one gets
            // the chapter-based label. For example, DOWNLOADING on an unchecked switch shows
            // download_download_full_content when chapterListSize is 3.
            holder.sDownload?.let {
                if (it.isChecked) {
                    it.text = Kite.string.get(R.string.download_download_full)
                } else {
                    if (chapterListSize <= 1) {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
            }

            // The switch is hidden without access unless the environment flag asks to show it
            // anyway.
            val permissions = CustomerSystemService.canAccessProduct(product)
            if (!EnvironmentUtil.showDownloadWhenCannotAccess && !permissions.canAccess) {
                holder.sDownload?.visibility = View.GONE
            }
        } else {
            holder.layoutDownload?.visibility = View.GONE

            densityDpiScreen = UIUtil.getScreenDensityDpi(context)
            // The cast needs contentDownload to be a direct child of the RecyclerView, that is,
            // the item's root view.
            val layoutParams = holder.contentDownload?.layoutParams as RecyclerView.LayoutParams
            // Converting 0 dp gives 0 px whatever the density, so the top margin is always zeroed.
            layoutParams.topMargin = UtilKotlin.convertDpToPixel(densityDpiScreen, 0f).toInt()
            holder.contentDownload!!.layoutParams = layoutParams
        }

        // Checked last so it overrides every visibility choice made above, for all product types.
        if (AppUtil.hideDownloadOption(product)) {
            holder.layoutDownload?.visibility = View.GONE
        }
    }

    /**
     * The search row is shown only for podcast products; every other type gets a collapsed row.
     */
    private fun configureSearchChapterViewHolder(holder: SearchChapterViewHolder) {
        if (ProductHelper.isPodcastType(product)) {
            // Clearing the text also fires the TextWatcher below, so the listener can receive an
            // empty search twice.
            holder.ivCloseFind?.setOnClickListener {
                holder.edSearchChapter?.text?.clear()
                holder.ivCloseFind!!.visibility = View.INVISIBLE
                listener?.onSearch("")
            }

            holder.clContainer?.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            )

            holder.layoutSearchChapter?.visibility = View.VISIBLE
            // Every change forwards the whole current text, not just the edit, to the listener.
            holder.edSearchChapter?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    listener?.onSearch(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                // The close icon appears only while there is text. INVISIBLE keeps its space in
                // the layout.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        if (s.isNotEmpty()) {
                            holder.ivCloseFind?.visibility = View.VISIBLE
                        } else {
                            holder.ivCloseFind?.visibility = View.INVISIBLE
                        }
                    }

                }
            })

            // On Done, the keyboard is hidden and the action is consumed only when the context is
            // an Activity; otherwise false lets the default editor handling run.
            holder.edSearchChapter?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        (context as? Activity)?.let {
                            UIUtil.hideKeyboard(it)
                            textView?.clearFocus()
                            return true
                        }
                    }
                    return false
                }
            })
        } else {
            holder.layoutSearchChapter?.visibility = View.GONE
        }
    }

    /**
     * Checks the network again, so calling this while online shows nothing. The dialog cannot be
     * cancelled and closes only through its OK button.
     */
    private fun showPlayerNoConnectionAlertDialog() {
        if (!Utils.isNetworkAvailable()) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            builder.setCancelable(false)
            builder.setPositiveButton(Kite.string.get(R.string.dialog_ok_button)) { dialog, _ -> dialog.dismiss() }
            playerNoConnectionDialog = builder.create()
            UIUtil.showPlayerNoConnectionAlertDialog(playerNoConnectionDialog)
        }
    }

    /**
     * Confirming removes all of the product's files; declining restores the switch to checked with
     * the downloading text.
     */
    private fun showRemoveFilesDialog(sDownload: SwitchMaterial?) {
        context?.let {
            UIUtil.showDoubleChoiceAlertMessage(
                it,
                Kite.string.get(R.string.download_offline_access),
                Kite.string.get(R.string.download_remove_all_downloads),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove),
                { removeFiles(product) },
                {
                    sDownload?.let {
                        it.isChecked = true
                        it.text = Kite.string.get(R.string.download_downloading)
                    }
                })
        }
    }

    /**
     * Used for single-chapter products; declining has no action, so nothing is changed or
     * restored.
     */
    private fun showRemoveThisFileDialog() {
        context?.let {
            UIUtil.showDoubleChoiceAlertMessage(
                it,
                Kite.string.get(R.string.remove_this_download),
                Kite.string.get(R.string.confirm_remove),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove),
                { removeFiles(product) })
        }
    }

    /**
     * A null list counts as empty, so RecyclerView never asks for a view type in that case.
     */
    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * Only called for positions below getItemCount, so the list is non-null here. The type should
     * equal a ProductDetailsDataTypeEnum ordinal, or the row falls back to an empty holder.
     */
    override fun getItemViewType(position: Int): Int {
        return listData!![position].type
    }

    /**
     * Holds the download row's views; each may be null if the inflated layout lacks that id.
     */
    internal inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sDownload: SwitchMaterial? = itemView.findViewById(R.id.sDownload)
        val layoutDownload: ConstraintLayout? = itemView.findViewById(R.id.layoutDownload)
        val contentDownload: RelativeLayout? = itemView.findViewById(R.id.contentDownload)

        /**
         * Sets the switch's checked state once when the holder is created. This is the value that
         * in-progress and error states keep during binding.
         */
        init {
            val isDownloaded = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            ).state == DownloadStateEnum.DOWNLOADED
            sDownload?.isChecked = isDownloaded
        }
    }

    /**
     * ~~~~~~~~~~~~~~~~~~~~SEARCH VIEW HOLDER~~~~~~~~~~~~~~~~~~~~
     */

    internal inner class SearchChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views of the search row, looked up once per holder; any may be null if the layout lacks
         * the id.
         */
        val edSearchChapter: EditText? = itemView.findViewById(R.id.edSearchChapter)
        val layoutSearchChapter: ConstraintLayout? = itemView.findViewById(R.id.layoutSearchChapter)
        val ivCloseFind: ImageView? = itemView.findViewById(R.id.ivClose)
        val clContainer: RelativeLayout? = itemView.findViewById(R.id.rlContainer)
    }

    /**
     * ~~~~~~~~~~~~~~~~~~~~MORE EDITIONS VIEW HOLDER~~~~~~~~~~~~~~~~~~~~
     */

    inner class MoreEditionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Tapping this button is the only trigger for opening the series list.
         */
        private val moreEditionsButton: ConstraintLayout? = itemView.findViewById(R.id.moreEditionsButton)
        private val moreEditionsLayout: ConstraintLayout? = itemView.findViewById(R.id.moreEditionsLayout)
        private val ivIcon: ImageView? = itemView.findViewById(R.id.icon)
        private val tvButtonText: TextView? = itemView.findViewById(R.id.buttonText)

        /**
         * The click fetches the series product on an IO thread, then back on the main thread opens
         * a SERIE list fragment. The context must be a BaseActivity for the cast to succeed; a
         * failed response is only logged.
         */
        init {
            moreEditionsButton?.setOnClickListener {
                launch(Dispatchers.IO) {
                    val data = ProductSystemService.get(product.serieId, false, true)
                    withContext(Dispatchers.Main) {
                        if (data.response.success) {
                            val activity = context as BaseActivity
                            val fragment = ProductListFragment.newInstance(
                                data.product,
                                ProductListTypeEnum.SERIE,
                                ProductListStyleEnum.LIST,
                                refAction,
                                refScreen,
                                refSearch,
                                null
                            )
                            UtilKotlin.addFragment(fragment, activity.getCurrentFragmentManager())
                        } else {
                            Logger.d("[ProductDetailsAdapter : moreEditionsOnClickListener] Failed to open Product List")
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a context. The full product is downloaded under the same listId used
     * for the queue lookups, with "Details" as the source label.
     */
    private fun startFullProductDownload() {
        if (context == null) return
        DownloadSystemService.download(
            context,
            product,
            0,
            "Details",
            listId,
            refAction,
            refScreen,
            refSearch,
            refActionForSubscription,
            refScreenForSubscription
        )
    }

    /**
     * Order matters here. The queue entry is read first to get its id, a progress dialog blocks
     * the UI, and the background download for that entry is stopped. Then, on an IO thread,
     * playback of this product stops if it is playing, its files are deleted, and a NOT_ON_QUEUE
     * event is posted for listeners. Finally, on the main thread, the dialog is hidden and a toast
     * confirms the removal.
     */
    private fun removeFiles(product: Product) {
        val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0,
            listId,
            product.engine
        )
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        DownloadBackgroundService.actionStop(Application.instance, downloadQueue.id)
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            MyProductSystemService.removeFilesByProduct(product)
            // The event is posted from the IO coroutine, so it reaches subscribers after the files
            // have been deleted.
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE,
                    downloadQueue
                )
            )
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
