/*
 * Shows a user's saved products in a RecyclerView grid, reading them from a local repository
 * filtered by catalog type, sort field, downloaded flag, search terms and list id, and syncing
 * that store from the remote service. onLoadNewData shows cached rows first, runs
 * MyProductSystemService.updateList on the IO dispatcher, then reads the local database again.
 * loadDataFromLocalDatabase pushes results to the adapter on Main and settles remoteDataLoadState,
 * which refresh and refreshLocalOnly check so overlapping loads are skipped. Adapter callbacks
 * open, share, download, cancel, remove files or delete items, and each ends in a local reload or
 * a download-state event. Subclasses tune the behaviour through open properties and no-op hooks.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.dialog.FilterMyProductDialogFragment
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.domain.MyProductSearchOptions
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as the adapter's listener in createAdapter, so every row action lands in the
 * on*Click overrides below.
 */
open class MyProductListBaseFragment : BaseFragment(),
    MyProductListAdapter.MyProductListListener {
    //region Properties

    var list: RecyclerView? = null
    /**
     * Created in createAdapter before createList runs, so the RecyclerView is given a non-null
     * adapter.
     */
    var adapter: MyProductListAdapter? = null

    /**
     * Replaced by each repository result. Starts as an empty list in createAll, which
     * onLoadNewData reads as "show the loading view"; null skips that check.
     */
    var listData: ArrayList<MyProduct>? = null

    /**
     * Passed as the catalog type filter; a null or empty value is replaced by a fresh empty list
     * before every search.
     */
    protected var filterCatalogType: ArrayList<String>? = ArrayList()
    /**
     * Default sort key; the filter dialog overwrites it together with the direction and index.
     */
    protected var filterSortField: String = "latest"
    protected var filterSortFieldAscending: SearchParamOrderAscendingTypeEnum =
        SearchParamOrderAscendingTypeEnum.DESCENDING
    /**
     * Maps to SearchParamDownloadedTypeEnum.DOWNLOADED when true and IGNORE when false.
     */
    protected var filterDownloaded: Boolean = false

    /**
     * Stored from the filter dialog callback next to the sort field and direction.
     */
    protected var filterSortIndex: Int = 0

    /**
     * -1 unless overridden; the same id goes to the search, the adapter, updateList, download
     * queue lookups and list removal.
     */
    protected open val myProductListId: Long
        get() = -1

    /**
     * Empty unless a subclass supplies terms for the repository search.
     */
    protected open val searchTerms: String
        get() = ""

    /**
     * Source label sent with every product open and download started from this list.
     */
    protected open val myProductAccessSource: String
        get() = "Favorite"

    /**
     * Row layout handed to MyProductListAdapter at creation.
     */
    protected open val layoutForAdapter: Int
        get() = R.layout.list_item_my_product

    override fun getScreenNameForAnalytics(): String =
        "Minha Lista"

    override fun getScreenTypeForAnalytics(): String =
        "my-list"

    /**
     * Returning true subscribes the fragment so onEventDownloadQueueItemStateChangedByCatalogId
     * receives download events.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Hook run when a load ends with changeState true, or when refresh finds a load already
     * running.
     */
    protected open fun hideExtraLoadingControls() {
    }

    /**
     * Called with true when onLoadNewData or refreshLocalOnly starts. It is called with false only
     * from loadDataFromLocalDatabase when changeState is true and both adapter and listData exist.
     */
    protected open fun lockControls(lock: Boolean) {
    }

    /**
     * Re-reads the local database on every visibility change without a remote sync.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        refreshLocalOnly()
    }

    /** ************************************************************************************************
     * region Data Load
     ***************************************************************************************************/

    internal var isFirstTimeLoadRemoteData = true

    /**
     * Runs on Main only to update views and lock controls; the database reads and the remote sync
     * run inside the IO block, in order.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData")

        launch(Dispatchers.Main) {
            lockControls(true)
            // A null listData counts as not empty here, so the loading view appears only for an
            // existing empty list.
            val listDataEmpty = listData?.size == 0
            if (listDataEmpty) {
                showLoadingView()
            }
            withContext(Dispatchers.IO) {
                LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados locais...")
                // Pauses the IO thread for one second before the first local read.
                Utils.sleep(1000L)

                var loadLocalData = false

                // loadRemoteDataOnStart returns true, so this branch runs. Its first read passes
                // false, leaving the load state unchanged and the controls locked until the read
                // at the end.
                if (loadRemoteDataOnStart()) {
                    loadDataFromLocalDatabase(false)
                    withContext(Dispatchers.Main) {
                        // Cached rows become visible at once with the remote indicator on; an
                        // empty cache keeps the loading view up during the sync.
                        listData?.let {
                            if (it.isNotEmpty()) {
                                showContentView()
                                showRemoteLoadingView(true)
                            } else {
                                showLoadingView()
                            }
                        }
                    }
                    loadLocalData = true
                } else if (isFirstTimeLoadRemoteData) {
                    isFirstTimeLoadRemoteData = false
                    loadDataFromLocalDatabase(true)
                } else {
                    loadLocalData = true
                }

                if (loadLocalData) {
                    // The state lives in shared app data, so updateList runs once until
                    // validateLoadData resets it to NOT_LOADED after a forced refresh.
                    if (syncRemoteDataLoadState == LoadStateEnum.NOT_LOADED) {
                        LoggerUtil.debugFromClass(
                            CLASS_NAME,
                            "onLoadNewData",
                            "Carregando dados remotos..."
                        )
                        syncRemoteDataLoadState = LoadStateEnum.LOADING
                        // A failed sync is only logged. The state still becomes LOADED, so no
                        // retry happens until the next forced refresh.
                        if (!MyProductSystemService.updateList(myProductListId).response.success) {
                            LoggerUtil.debugFromClass(
                                CLASS_NAME,
                                "onLoadNewData",
                                "Error while get list from remote"
                            )
                        }
                        syncRemoteDataLoadState = LoadStateEnum.LOADED
                    }
                }
                // The final read passes true, which marks remoteDataLoadState LOADED and unlocks
                // the controls once the UI has been updated.
                loadDataFromLocalDatabase(true)
            }
        }
    }

    /**
     * New data is loaded only while the fragment is resumed.
     */
    override fun needLoadNewData(): Boolean {
        return isResumed
    }

    /**
     * Consumes the force-refresh flag once, then resets each load state to NOT_LOADED unless that
     * load is in progress. A running load keeps LOADING, so it is not started twice.
     */
    override fun validateLoadData() {
        if (Application.getInstance().appData.isForceRefreshMyProducts) {
            Application.getInstance().appData.isForceRefreshMyProducts = false
            if (syncRemoteDataLoadState != LoadStateEnum.LOADING) {
                syncRemoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
            if (remoteDataLoadState != LoadStateEnum.LOADING) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
        }
        super.validateLoadData()
    }

    /**
     * Constant true; onLoadNewData uses it to choose its first branch.
     */
    internal fun loadRemoteDataOnStart(): Boolean {
        return true
    }

    /**
     * Backed by Application app data rather than a field, so the value is shared with anything
     * else reading appData and survives the fragment being recreated.
     */
    protected open var syncRemoteDataLoadState: LoadStateEnum
        get() {
            return Application.getInstance().appData.myProductListRemoteDataLoadState
        }
        set(loadState) {
            Application.getInstance().appData.myProductListRemoteDataLoadState = loadState
        }

    /**
     * Runs the repository search on the caller's thread; callers here are on IO. The UI update is
     * then posted to Main. With changeState true it also marks the load LOADED, unlocks controls
     * and hides the extra loading controls.
     */
    internal fun loadDataFromLocalDatabase(changeState: Boolean) {
        LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase")

        // Normalises the filter so the search never gets null or a reused empty list.
        if (filterCatalogType == null || filterCatalogType!!.size == 0) {
            filterCatalogType = ArrayList()
        }

        val downloadedType = if (filterDownloaded)
            SearchParamDownloadedTypeEnum.DOWNLOADED else SearchParamDownloadedTypeEnum.IGNORE

        val temp = MyProductRepository.search(
            MyProductSearchOptions(
                filterCatalogType,
                filterSortField,
                filterSortFieldAscending,
                "",
                downloadedType,
                searchTerms,
                myProductListId,
                false
            )
        )

        // A null search result leaves the previous listData in place rather than clearing the
        // screen.
        temp?.let {
            listData = it
        }

        launch(Dispatchers.Main) {
            LoggerUtil.debugFromClass(
                CLASS_NAME,
                "loadDataFromLocalDatabase",
                "Atualizando a lista local..."
            )
            // Views, the load state and the locks change only when both adapter and listData
            // exist.
            adapter?.let { adapter ->
                listData?.let { list ->
                    adapter.updateItems(list)
                    if (list.isNotEmpty()) {
                        showContentView()
                    } else {
                        // The empty-state view is built only while the fragment still has a
                        // context.
                        context?.let {
                            showEmptyMyProductListView()
                        }
                    }
                    // The remote indicator is hidden after every local read, whether or not
                    // changeState is set.
                    showRemoteLoadingView(false)
                    if (changeState) {
                        remoteDataLoadState = LoadStateEnum.LOADED
                        lockControls(false)
                        hideExtraLoadingControls()
                    }
                }
            }
            LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase", "Lista local atualizada")
        }
    }

    /**
     * Hook for subclasses to show or hide a sync indicator; the base only logs.
     */
    protected open fun showRemoteLoadingView(show: Boolean) {
        LoggerUtil.debugFromClass(CLASS_NAME, "showRemoteLoadingView")
    }

    /**
     * Selects the label and section used by the empty-state view; the empty default matches none
     * of its cases.
     */
    open val tabName: String?
        get() = ""

    /**
     * When no load is running, sets the force-refresh flag and calls validateLoadData to reset the
     * states. Otherwise it only hides the extra loading controls.
     */
    protected fun refresh() {
        LoggerUtil.debugFromClass(CLASS_NAME, "refresh")
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            LoggerUtil.debugFromClass(CLASS_NAME, "refresh", "Forced to loading remote products")
            Application.getInstance().appData.isForceRefreshMyProducts = true
            validateLoadData()
        } else {
            hideExtraLoadingControls()
        }
    }

    /**
     * Sets LOADING before going to IO, so a second call made before the read finishes is ignored.
     * loadDataFromLocalDatabase(true) later sets the state back to LOADED.
     */
    protected fun refreshLocalOnly() {
        LoggerUtil.debugFromClass(CLASS_NAME, "refreshLocalOnly")
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.LOADING
            lockControls(true)

            launch(Dispatchers.IO) {
                loadDataFromLocalDatabase(true)
            }
        }
    }

    /** endregion */

    /** ************************************************************************************************
     * region Adapter
     ***************************************************************************************************/

    protected open val layoutManager: RecyclerView.LayoutManager?
        get() = context?.let {
            // Tablets get four columns and phones two; the manager is null without a context.
            val spanCount = if (Application.getInstance().appData.isTablet) 4 else 2
            GridLayoutManager(it, spanCount)
        }

    /** endregion */

    /** ************************************************************************************************
     * region Life cycle
     ***************************************************************************************************/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before createList attaches it. The loading view stays up until
        // the first local read chooses content or the empty state.
        super.onViewCreated(view, savedInstanceState)
        setupToolbar("")
        createAdapter()
        createList(view)
        showLoadingView()
    }

    override fun createAll(view: View) {
        super.createAll(view)
        // Starts with an empty list, which the first onLoadNewData treats as having nothing to
        // show yet.
        listData = ArrayList()
    }

    override fun hideAllViews() {
        super.hideAllViews()

        // Also hides the empty-state view, which the base hideAllViews does not cover.
        val view = view?.findViewById<View>(R.id.emptyMyProductListView)
        view?.visibility = View.GONE
    }

    protected open fun createList(view: View) {
        LoggerUtil.debugFromClass(CLASS_NAME, "createList")
        list = view.findViewById(R.id.rvMyProductList)
        list?.let { list ->
            list.layoutManager = layoutManager
            list.itemAnimator = DefaultItemAnimator()
            list.adapter = adapter
        }
    }

    protected open fun createAdapter() {
        LoggerUtil.debugFromClass(CLASS_NAME, "createAdapter")
        // Receives the current listData reference; later contents arrive through updateItems.
        adapter = MyProductListAdapter(context, listData, layoutForAdapter, myProductListId).apply {
            setListener(this@MyProductListBaseFragment)
        }
        // Marks item ids as stable for RecyclerView, which then keeps views and animations tied to
        // item ids.
        adapter?.setHasStableIds(true)
    }

    /**
     * Seeds the dialog with the current downloaded flag and sort field. Each callback stores the
     * new filter and reloads from the local database only, with no remote sync.
     */
    protected fun showFilterDialog() {
        LoggerUtil.debugFromClass(CLASS_NAME, "showFilterDialog")
        val dialog: FilterMyProductDialogFragment =
            FilterMyProductDialogFragment.newInstance(filterDownloaded, filterSortField)
        dialog.setListener(object : FilterMyProductDialogFragment.DialogListener {
            override fun onDownload(isDownload: Boolean) {
                filterDownloaded = isDownload
                refreshLocalOnly()
            }

            override fun filterSort(
                filterSortField: String,
                filterSortFieldAscending: SearchParamOrderAscendingTypeEnum,
                filterSortIndex: Int
            ) {
                this@MyProductListBaseFragment.filterSortField = filterSortField
                this@MyProductListBaseFragment.filterSortFieldAscending = filterSortFieldAscending
                this@MyProductListBaseFragment.filterSortIndex = filterSortIndex
                refreshLocalOnly()
            }
        })
        dialog.show(childFragmentManager, "filter")
    }

    /** endregion */

    /** ************************************************************************************************
     * region Events
     ***************************************************************************************************/


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        // Delivered on the main thread; passes the queue item's itemId to the adapter to refresh
        // that row. This also receives the events posted by onCancelClick and removeFiles.
        LoggerUtil.debugFromClass(CLASS_NAME, "onEventDownloadQueueItemStateChangedByCatalogId")
        adapter?.let {
            event?.let {
                adapter!!.notifyDownloadStateChange(it.queueItem.itemId)
            }
        }
    }

    /**
     * CustomerHelper decides whether the product opens as a preview. Two action and screen pairs
     * are sent, one tagged for this list and one for the pricing page.
     */
    override fun onItemClick(view: View, myProduct: MyProduct) {
        val needUsePreview =
            CustomerHelper.needUsePreview(myProduct.product, null)
        AppUtil.openProductFromMyProduct(
            requireContext(), myProduct.product, -1,
            needUsePreview, myProductListId, true, myProductAccessSource,
            ReferenceAction("my-list", "minha lista"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null,
            null,
            ReferenceAction("my-list", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null
        )
    }

    /**
     * Default returns false, so long clicks are not consumed unless a subclass overrides this.
     */
    open fun onItemLongClick(view: View, position: Int): Boolean {
        return false
    }

    /**
     * The popup anchors to the tapped view. Its listener returns false for every item after
     * running the bookmark or details action.
     */
    override fun onOptionsClick(view: View, myProduct: MyProduct) {
        context?.let {
            val popup = PopupMenu(it, view)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_bookmarks -> {
                        AppUtil.goToPlayerBookmarkListActivity(
                            view.context,
                            myProduct.product
                        )
                    }
                    R.id.action_details -> {
                        AppUtil.processProductAction(
                            view.context,
                            myProduct.product,
                            ReferenceAction("my-list", "minha lista"),
                            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                            null,
                            null
                        )
                    }
                    else -> {
                    }
                }
                false
            }
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.my_product_options, popup.menu)
            popup.show()
        }
    }

    override fun onShareClick(view: View, myProduct: MyProduct) {
        Utils.share(context, myProduct.product, false)
    }

    /**
     * Shows a confirmation dialog; deleteMyProduct runs only from its positive choice.
     */
    override fun onDeleteClick(view: View, myProduct: MyProduct) {
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            context,
            Kite.string.get(R.string.remove_this_product),
            Kite.string.get(R.string.remove_form_my_list),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            {
                deleteMyProduct(myProduct)
            })
    }

    /**
     * Shows a toast, then on IO logs the removal event and stops playback and the product's queued
     * download. It then deletes downloaded files and the list entry, and finally reloads the local
     * list on Main.
     */
    private fun deleteMyProduct(myProduct: MyProduct) {
        LoggerUtil.debugFromClass(CLASS_NAME, "deleteMyProduct")
        Toast.makeText(
            Application.getInstance(), Kite.string.get(R.string.dialog_progress_processing),
            Toast.LENGTH_SHORT
        ).show()

        launch(Dispatchers.IO) {
            AppEvents.onRemoveFromList(
                ReferenceProduct(
                    myProduct.product.catalogId,
                    myProduct.product.catalogType,
                    myProduct.product.title,
                    myProduct.product.analyticsCategoryName,
                    myProduct.product.analyticsSubcategoryName
                )
            )
            PlayerSystemService.stopIfListen(
                myProduct.product.catalogType,
                myProduct.catalogId
            )

            val downloadQueueItem =
                DownloadQueueSystemService.getByCatalogItem(
                    myProduct.product.catalogId,
                    myProduct.product.catalogType,
                    0,
                    myProductListId,
                    myProduct.product.getEngine()
                )
            // Playback and the download are stopped before the files and the list entry are
            // removed.
            DownloadBackgroundService.actionStop(
                requireContext(),
                downloadQueueItem.id
            )

            //remove product files
            if (myProduct.downloaded) {
                MyProductSystemService.removeFilesByProduct(myProduct.product)
            }

            val myProductSystemServiceRemoveData =
                MyProductSystemService.remove(
                    myProduct.catalogId,
                    0,
                    myProductListId
                )

            withContext(Dispatchers.Main) {
                refreshLocalOnly()
            }
        }
    }

    /**
     * Delegates the download to DownloadSystemService with the list id and the same analytics
     * pairs used for opening.
     */
    override fun onDownloadClick(view: View, myProduct: MyProduct) {
        DownloadSystemService.download(
            requireContext(),
            myProduct.product,
            0,
            myProductAccessSource,
            myProductListId,
            ReferenceAction("my-list", "minha lista"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null,
            ReferenceAction("my-list", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null
        )
    }

    /**
     * Stops the queue item on IO, then posts its new state on Main. A currentSubItemId above zero,
     * e.g. 3, posts DOWNLOADED_PARTIAL; 0 posts NOT_ON_QUEUE.
     */
    override fun onCancelClick(view: View, myProduct: MyProduct) {
        launch(Dispatchers.IO) {
            val downloadQueueItem =
                DownloadQueueSystemService.getByCatalogItem(
                    myProduct.product.catalogId,
                    myProduct.product.catalogType,
                    0,
                    myProductListId,
                    myProduct.product.getEngine()
                )
            DownloadBackgroundService.actionStop(
                Application.getInstance(),
                downloadQueueItem.id
            )
            withContext(Dispatchers.Main) {
                if (downloadQueueItem.currentSubItemId > 0) {
                    EventBus.getDefault()
                        .post(
                            EventDownloadQueueItemStateChangedByCatalogId(
                                DownloadStateEnum.DOWNLOADED_PARTIAL,
                                downloadQueueItem
                            )
                        )
                } else {
                    EventBus.getDefault()
                        .post(
                            EventDownloadQueueItemStateChangedByCatalogId(
                                DownloadStateEnum.NOT_ON_QUEUE,
                                downloadQueueItem
                            )
                        )
                }

                Toast.makeText(
                    Application.getInstance(),
                    Kite.string.get(R.string.favorite_download_cancelled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Looks up the queue item and shows a non-cancelable progress dialog on the calling thread. On
     * IO it stops playback, deletes the files and posts NOT_ON_QUEUE, then hides the dialog and
     * reloads on Main.
     */
    private fun removeFiles(myProduct: MyProduct?) {
        myProduct?.let {
            val downloadQueueItem =
                DownloadQueueSystemService.getByCatalogItem(
                    it.product.catalogId,
                    it.product.catalogType,
                    0,
                    myProductListId,
                    it.product.getEngine()
                )

            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing),
                false
            )

            launch(Dispatchers.IO) {
                PlayerSystemService.stopIfListen(it.product.catalogType, it.catalogId)
                MyProductSystemService.removeFilesByProduct(it.product)
                // Posted from the IO thread; the ThreadMode.MAIN subscriber still receives it on
                // the main thread.
                EventBus.getDefault()
                    .post(
                        EventDownloadQueueItemStateChangedByCatalogId(
                            DownloadStateEnum.NOT_ON_QUEUE,
                            downloadQueueItem
                        )
                    )
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    refreshLocalOnly()
                }
            }
        }
    }

    /**
     * Confirms before removing only the downloaded files; the list entry stays.
     */
    override fun onRemoveClick(view: View, myProduct: MyProduct) {
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { removeFiles(myProduct) })
    }

    /** endregion */

    /** ************************************************************************************************
     * region Empty View
     ***************************************************************************************************/

    private fun showEmptyMyProductListView() {
        // Returns early once the fragment is detached.
        if (context == null) {
            return
        }

        // Hides every other view so only the empty state is visible.
        hideAllViews()

        var labelTabName: String? = null
        var tab: String? = null
        var featuredIndex: ItemNavigationEnum? = null
        // Maps tabName to a label and a section tag. featuredIndex is set only for podcast and
        // newsstand, and only in the environments checked below.
        when (tabName) {
            "ebook" -> {
                labelTabName = Kite.string.get(R.string.tab_label_book_view)
                tab = "section-ebooks"
            }
            "audiobook" -> {
                labelTabName = Kite.string.get(R.string.tab_label_audiobook_view)
                tab = "section-audiobooks"
            }
            "abridgment" -> {
                labelTabName = Kite.string.get(R.string.tab_label_abridgments_view)
                tab = "section-abridgments"
            }
            "podcast" -> {
                labelTabName = Kite.string.get(R.string.tab_label_podcasts_view)
                tab = "section-podcasts"
                if (EnvironmentHelper.isBrisatiaNews()) {
                    featuredIndex = ItemNavigationEnum.PODCAST
                }
            }
            "uplay" -> {
                labelTabName = Kite.string.get(R.string.tab_label_uplay_view)
                tab = "section-uplay"
            }
            "newsstand" -> {
                // The jornais environment uses the newspapers label; every other environment uses
                // the newsstand label.
                labelTabName =
                    if (EnvironmentHelper.isBrisatiaJornais()) Kite.string.get(R.string.tab_label_newspapers_view) else Kite.string.get(
                        R.string.tab_label_newsstand_view
                    )
                tab = "section-newsstand"
                if (EnvironmentHelper.isBrisatiaNews()) {
                    featuredIndex = ItemNavigationEnum.NEWSSTAND
                } else if (EnvironmentHelper.isBrisatiaJornais()) {
                    featuredIndex = ItemNavigationEnum.NEWSPAPER
                }
            }
            else -> {
            }
        }

        val fragmentView = view
        fragmentView?.let {
            val emptyView: View? = fragmentView.findViewById(R.id.emptyMyProductListView)
            emptyView?.let { empty ->
                val currentTheme = Application.getInstance().appData.currentTheme

                // Background follows the fragment's current view color; the texts below take the
                // theme's text color.
                empty.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

                val title = empty.findViewById<TextView>(R.id.tvMessageTitle)
                title.setTextColor(Kite.color.get(currentTheme.viewTextColor))

                // Inserts the lowercased tab label into the title format, e.g. the "ebook" tab
                // yields its book label in lower case.
                val titleText = String.format(
                    Kite.string.get(R.string.my_products_empty_result_title),
                    labelTabName!!.lowercase()
                )
                title.text = titleText

                val body = empty.findViewById<TextView>(R.id.tvMessageBody)
                body.setTextColor(Kite.color.get(currentTheme.viewTextColor))
                body.text = Kite.string.get(R.string.my_products_empty_result_body)

                val bt = empty.findViewById<Button>(R.id.btGoToAnotherTab)
                bt.setTextColor(Kite.color.get(currentTheme.viewTextColor))

                // The button text uses the label with its original case.
                val btn = String.format(
                    Kite.string.get(R.string.bt_go_to_featured_tab),
                    labelTabName
                )
                bt.text = btn

                // Outside the news and jornais environments, the button goes home and posts a
                // sticky EventChangeFeaturedTab, so a subscriber registering later still receives
                // the tab. Those two environments post EventChangeItemNavigation instead.
                if (!EnvironmentHelper.isBrisatiaNews() && !EnvironmentHelper.isBrisatiaJornais()) {
                    bt.setOnClickListener {
                        AppUtil.goToHomeNavigationItem()
                        EventBus.getDefault().postSticky(EventChangeFeaturedTab(tab!!))
                    }
                } else {
                    bt.setOnClickListener {
                        EventBus.getDefault()
                            .post(EventChangeItemNavigation(featuredIndex!!))
                    }
                }

                // Made visible only after its texts and click listener are set.
                fragmentView.findViewById<View>(R.id.emptyMyProductListView).visibility = View.VISIBLE
            }
        }
    }

    /** endregion */
}
