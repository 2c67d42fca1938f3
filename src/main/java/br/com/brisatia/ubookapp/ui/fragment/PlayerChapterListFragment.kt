/*
 * Lists a product's chapters so the player can switch to another chapter or delete a chapter's
 * downloaded files. The product and list id come from the fragment arguments. onLoadNewData reads
 * chapters from the local repository on an IO coroutine, fetches them remotely when none are
 * stored, then builds the adapter on the main thread. Tapping a row posts a sticky chapter-changed
 * event and closes the activity; a long press leads through a menu and a confirm dialog to
 * stopping playback and download and deleting the files. Download-state events from the event bus
 * refresh the matching row.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ChapterListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerChapterListFragment : BaseFragment() {

    protected var adapter: ChapterListAdapter? = null
    /**
     * Null until the first load assigns it; the adapter is created with whatever reference this
     * holds at that moment.
     */
    protected var listData: ArrayList<ProductChapter>? = null
    protected var product: Product? = null

    protected var rvChapterList: RecyclerView? = null
    /**
     * Defaults to 0 when the "list-id" argument is absent, because Bundle.getLong returns 0 for a
     * missing key. It is passed to the adapter and used in the download queue lookup.
     */
    protected var listId: Long = 0
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun getScreenNameForAnalytics(): String =
        "Capítulos (${this.product?.title})"

    override fun getFragmentLayout(): Int =
        R.layout.fragment_player_chapter_list

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The keys "product" and "list-id" must match the ones written in newInstance.
        this.product = ParcelableUtil.getParcelable(arguments, "product", Product::class.java)
        this.listId = arguments.getLong("list-id")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string.get(R.string.title_activity_player_chapter_list))
        showToolbarBackButton(true)

        // The loading view stays up until checkForEmptyListData replaces it with the content or
        // the error view.
        showLoadingView()

        validateLoadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AndroidX requires result launchers to be registered before the fragment starts, hence
        // onCreate. A returning activity triggers a reload only on RESULT_OK and only when no load
        // is already running; the state is reset to NOT_LOADED first.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && remoteDataLoadState != LoadStateEnum.LOADING) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                loadData()
            }
        }
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        showLoadingView()

        launch(Dispatchers.IO) {
            // With no product nothing is loaded and the loading view remains.
            product?.let {
                // The boolean argument is true only when the product's chapter order is exactly
                // "sequence-asc".
                listData = ProductChapterRepository.findAllByCatalogIdOrderBySequence(it.catalogId, it.chapterOrder == "sequence-asc")

                // Local storage has no chapters, so they are requested from the product service
                // and appended to the same list.
                if (listData!!.size == 0) {
                    val apiResponse = ProductSystemService.getChapters(it.catalogId, SharedDataHelper.getProductChapterOrder(product), true)

                    listData!!.addAll(apiResponse.list)
                }

                // The adapter and the views must be touched on the main thread, so this part is
                // dispatched back to Main.
                launch(Dispatchers.Main) {
                    createAdapter()
                    checkForEmptyListData()
                }
            }
        }
    }

    /**
     * Refreshes the adapter, then picks the view by count: for example, 12 chapters show the list
     * and 0 chapters show the "no chapter found" error.
     */
    fun checkForEmptyListData() {
        adapter?.notifyDataSetChanged()

        if (listData!!.size > 0) {
            showContentView()
        } else {
            showErrorView(Kite.string.get(R.string.error_no_chapter_found_to_play))
        }
    }

    override fun createAll(view: View) {
        super.createAll(view)

        createList(view)
        // This runs before any data has loaded; onLoadNewData calls createAdapter again once
        // listData is filled.
        createAdapter()
    }

    private fun createList(view: View?) {
        if (view == null) return

        this.rvChapterList = view.findViewById(R.id.rvChapterList)
        this.rvChapterList?.layoutManager = LinearLayoutManager(context)
        // The divider color comes from the app's current theme, so it follows theme changes at
        // creation time.
        this.rvChapterList?.addItemDecoration(HorizontalDividerItemDecoration.Builder(requireContext())
                .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                .build()
        )
    }

    /**
     * Open so subclasses can build a different adapter. The adapter gets a player action and
     * screen, a null argument, and a pricing-page action and screen, all labelled with the product
     * title.
     */
    open fun createAdapter() {
        this.adapter = ChapterListAdapter(
                context, this.product!!, this.listData, this.listId,
                ReferenceAction("player", "player"),
                ReferenceScreen("player", "Player (${this.product!!.title})"),
                null,
                ReferenceAction("player", "pricing-page"),
                ReferenceScreen("player", "Player (${this.product!!.title})"))

        this.adapter!!.listener = object : ChapterListListener {

            override fun onClick(view: View?, chapter: ProductChapter, position: Int) {
                // Sticky posting keeps the chapter id available to subscribers that register after
                // this activity closes, such as the player screen it returns to.
                EventBus.getDefault().postSticky(EventPlayerChapterChanged(chapter.chapterId))

                activity?.finish()
            }

            override fun onLongClick(view: View?, chapter: ProductChapter, position: Int) {
                // The menu has a single entry, removing the chapter's file.
                val menus = arrayOf<String>(Kite.string.get(R.string.dialog_message_remove_chapter_file))
                openPopUpMenu(chapter, menus)
            }
        }

        this.rvChapterList?.adapter = this.adapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        if (this.adapter == null || event == null || listData == null) {
            return
        } else {
            val size = listData!!.size
            var i = 0
            while (i < size) {
                val chapterItem = listData!![i]
                var foundCatalogAndChapter = false
                if (chapterItem.chapterId == event.queueItem.subItemId || chapterItem.chapterId == event.queueItem.currentSubItemId) {
                    foundCatalogAndChapter = true
                }

                if (foundCatalogAndChapter) {
                    updateItemForCatalogTypeAndCatalogId(i)
                    updateItemForCatalogIdAndChapterId(chapterItem.chapterId, event)
                    return
                }
                i++
            }
        }
    }

    private fun updateItemForCatalogTypeAndCatalogId(position: Int) {
        // Clearing the item animator drops the change animation; it stays cleared for this
        // RecyclerView afterwards.
        this.rvChapterList?.itemAnimator = null
        this.rvChapterList?.adapter?.notifyItemChanged(position)
    }

    private fun updateItemForCatalogIdAndChapterId(chapterId: Long, event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId) {
        if (listData == null) return

        var position = -1

        // Linear search for the first chapter with this id; position stays -1 when none is found.
        for ((i, chapter) in listData!!.withIndex()) {
            if (chapter.chapterId == chapterId) {
                position = i
                break
            }
        }

        if (position >= 0) {
            // The event is passed as a payload so the adapter can update only the download state
            // in onBindViewHolder.
            adapter?.notifyItemChanged(position, event)
        }
    }

    protected fun openPopUpMenu(chapter: ProductChapter?, menus: Array<String>?) {
        if (chapter == null || menus == null || menus.isEmpty()) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(this.activity)
        // The selected index is ignored: any entry opens the remove-files confirmation.
        dialogBuilder.setItems(menus) { dialog, which ->
            showRemoveFilesDialog(chapter)
        }

        val alertDialog = dialogBuilder.create()

        alertDialog.show()
    }

    private fun showRemoveFilesDialog(chapter: ProductChapter) {

        UIUtil.showDoubleChoiceAlert(
                this.activity,
                Kite.string.get(R.string.dialog_question_remove_chapter_file),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_yes_button),
                Kite.string.get(R.string.dialog_no_button),
                {
                    // Runs only when the user confirms.
                    removeFiles(chapter)
                }
        )
    }

    private fun removeFiles(chapter: ProductChapter?) {
        // Captured before the coroutine so the download stop call has a context even if the
        // fragment detaches meanwhile.
        val context = context ?: return

        val product = this.product

        if (product == null || chapter == null) return

        // The queue item is looked up on the calling thread so its id is available inside the
        // coroutine and for the event posted afterwards.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapter.chapterId, listId, product.engine)

        UIUtil.showProgressDialog(this.activity, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            // Playback of this chapter and its download are stopped before its files are removed.
            PlayerSystemService.stopIfListenChapter(product.catalogType, product.catalogId, chapter.chapterId)

            DownloadBackgroundService.actionStop(context, downloadQueueItem.id)

            MyProductSystemService.removeFilesByProductAndChapter(product, chapter)

            withContext(Dispatchers.Main) {
                // Posting NOT_ON_QUEUE also reaches this fragment's own subscriber, which
                // refreshes the chapter's row.
                EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(DownloadStateEnum.NOT_ON_QUEUE, downloadQueueItem))

                UIUtil.hideProgressDialog()

                // The application context is used so the toast can still show if the fragment has
                // detached.
                Toast.makeText(Application.instance, Kite.string.get(R.string.product_file_removed_with_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        /**
         * Builds the fragment with the arguments that onGetArguments reads back.
         */
        fun newInstance(product: Product, listId: Long): PlayerChapterListFragment {
            val instance = PlayerChapterListFragment()
            val arguments = Bundle()
            arguments.putParcelable("product", product)
            arguments.putLong("list-id", listId)
            instance.arguments = arguments
            return instance
        }
    }
}
