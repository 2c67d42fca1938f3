/*
 * Shows the customer's lifetime licences in a paged grid of purchase-history cards, and lets each
 * card open product details or toggle the product in a favorites list. onViewCreated wires
 * pull-to-refresh and a scroll listener, then calls prepareToLoadData, which hands off to the base
 * class's validateLoadData. onLoadNewData picks a loading indicator and calls loadLicencesData.
 * That method fetches one page on the IO dispatcher and updates listData, the adapter and the
 * content, error or network views on the main thread. startItem, isLastPage and the inherited
 * remoteDataLoadState are shared by refresh, scrolling and retries, and they keep two page loads
 * from overlapping.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PurchaseHistoryListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseHistoryListFragment: BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Offset of the next page to request. It grows by maxItems after each successful fetch (0, 50,
     * 100 and so on), and onRefresh resets it to 0.
     */
    private var startItem = 0
    /**
     * Page size sent to getMyLicenses. The scroll listener also uses it as the smallest list size
     * at which further pages are requested.
     */
    private val maxItems = 50
    /**
     * Shown only while a later page loads, so the first load uses the full loading view instead.
     */
    var loadingSnackbar: Snackbar? = null

    /**
     * Set when a failed fetch reports "notFound". After that, scrolling stops requesting pages
     * until onRefresh clears it.
     */
    internal var isLastPage = false
    internal var adapter: PurchaseHistoryListAdapter? = null
    /**
     * Holds every product loaded so far, across pages. loadLicencesData clears it for page 0 and
     * appends to it afterwards.
     */
    internal var listData: ArrayList<Product>? = null
    private var showBackButton: Boolean = true
    //Layout
    private var rvProducts: RecyclerView? = null
    private var btnProductLibrary: View? = null
    private var layoutManager: GridLayoutManager? = null
    //SwipeLayout
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    //Exchangeable Icons View
    private var exchangeProductGradientLayout: ConstraintLayout? = null
    private var exchangeProductLayout: ConstraintLayout? = null
    private var libraryImg: ImageView? = null
    private var libraryButtonText: TextView? = null

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // A missing key reads as false.
        showBackButton = arguments.getBoolean("showBackButton")
    }

    override fun createAll(view: View) {
        super.createAll(view)

        val currentScreen = UIUtil.getScreenWidth()
        val screenWidth = UIUtil.convertPixelsToDp(context, currentScreen)
        // Each column gets about 160dp. For example, a 411dp-wide screen gives 411 / 160 = 2.56,
        // which truncates to 2 columns.
        val columns : Int = (screenWidth / 160).toInt()
        layoutManager = GridLayoutManager(context, columns)
        listData = ArrayList()

        // The list id passed here is the same constant that the favorite add and remove calls use,
        // so the adapter and those calls refer to one list.
        adapter = PurchaseHistoryListAdapter(requireContext(), listData!!, layoutForAdapter, getMyProductListId())
        adapter!!.listener = object : PurchaseHistoryListAdapter.PurchaseHistoryListListener {
            override fun onItemClick(view: View, product: Product) {
                AppUtil.goToProductDetailsActivity(view.context, product, ReferenceAction("my-licences", "biblioteca"), ReferenceScreen("my-licences", getScreenNameForAnalytics()), null)
            }

            override fun onAddToMyProductListClick(view: View, product: Product) {
                // The current favorite state decides the action, so each click toggles the product
                // in or out of the list.
                val isFavorite = MyProductRepository
                        .hasByCatalogIdAndListId(product.catalogId, getMyProductListId())

                if (isFavorite) {
                    onRemoveFavorite(context, product)
                } else {
                    onAddFavorite(context, product)
                }
            }
        }

        rvProducts = view.findViewById(R.id.rvProducts)
        rvProducts?.addItemDecoration(EqualSpacingItemDecoration(8, EqualSpacingItemDecoration.GRID))
        rvProducts?.setHasFixedSize(true)
        rvProducts?.layoutManager = layoutManager
        rvProducts?.itemAnimator = DefaultItemAnimator()
        rvProducts?.adapter = adapter

        // The exchange button, its gradient background and the toolbar changes apply only when the
        // environment enables digital licences and the customer's bundle list is non-empty.
        // Otherwise the layout keeps its defaults.
        if(EnvironmentUtil.hasDigitalLicenses) {
            val hasLicence = ApplicationCore.shared().customer.bundleDigitalLicenses
            if (hasLicence.isNotEmpty()) {

                    exchangeProductLayout = view.findViewById(R.id.exchangeProductButtonLayout)
                    exchangeProductLayout?.visibility = View.VISIBLE

                    exchangeProductGradientLayout = view.findViewById(R.id.exchangeProductGradientLayout)
                    exchangeProductGradientLayout?.background = context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }

                    libraryImg = view.findViewById(R.id.icon)
                    libraryImg?.setBackgroundResource(R.drawable.ic_next_product_white)

                    libraryButtonText = view.findViewById(R.id.buttonText)
                    libraryButtonText?.text = Kite.string.get(R.string.see_next_books_text)

                    btnProductLibrary  = view.findViewById(R.id.gradientButton)
                    btnProductLibrary?.setOnClickListener {
                        AppUtil.goToDigitalLicenseListActivity(context)
                    }


                // This replaces the toolbar logo with the purchase-history title, and it runs only
                // inside the licence branch.
                view.findViewById<ImageView>(R.id.imToolbarLogo)?.visibility = View.GONE
                view.findViewById<TextView>(R.id.tvToolbarTitle)?.text = Kite.string.get(R.string.account_option_purchase_history)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If createAll ran first and changed the toolbar title, this call may set a different
        // title.
        setupToolbar(R.string.my_books_list_title)
        showToolbarBackButton(showBackButton)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.run {
            setOnRefreshListener(this@PurchaseHistoryListFragment)
            setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorPrimaryDark
            )
        }

        // The snackbar and scroll listener must exist before the first load, because onLoadNewData
        // may show the snackbar.
        createPaginate(view)
        showLoadingView()
        prepareToLoadData()
    }

    private fun createPaginate(view: View) {
        loadingSnackbar = Snackbar.make(
                view.findViewById(R.id.loadingSnackbar),
                Kite.string.get(R.string.waiting),
                Snackbar.LENGTH_LONG
        )
        loadingSnackbar?.view?.setBackgroundColor(
                Kite.color.get(Application.getInstance().appData.currentTheme.snackbarBackgroundColor)
        )

        rvProducts?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                layoutManager!!.run {
                    // Example: with 50 items loaded, 6 visible and the first visible at position
                    // 44, 6 + 44 >= 50, so the next page is requested. A list shorter than
                    // maxItems never triggers pagination.
                    val visibleItemCount = childCount
                    val totalItemCount = itemCount
                    val firstVisibleItemPosition = findFirstVisibleItemPosition()
                    // Loads in progress and exhausted lists are skipped. Scroll events fire
                    // repeatedly, so without this check several identical page requests could
                    // start.
                    if (isLoading()) {
                        return
                    } else if (isLastPage) {
                        return
                    } else if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= maxItems
                            ) {
                        prepareToLoadData()
                    }
                }
            }
        })
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    private fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * When startItem is above 0, items are already on screen, so only the snackbar appears and the
     * grid stays visible. Otherwise the full loading view replaces the content.
     */
    override fun onLoadNewData() {
        //Mostra o snack de loading somente quando o startItem for > 0
        if (startItem > 0) {
            showRefreshSnackBar()
        } else {
            showLoadingView()
        }
        loadLicencesData()
    }

    // region SwipeRefreshLayout.OnRefreshListener
    /**
     * Método responsável por recarregar os dados
     * reiniciando o seu contador de itens
     */
    override fun onRefresh() {
        // A refresh during an active load is ignored. Otherwise, resetting startItem to 0 makes
        // the next load clear the list and start again from the first page.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            startItem = 0
            isLastPage = false
            validateLoadData()
        }
    }
    // endregion

    private fun loadLicencesData() {
        // Runs in the fragment's own coroutine scope. Every view and listData change below is
        // switched back to the main dispatcher.
        launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, but listData is cleared on the main thread. A first page
            // (startItem == 0, as after a pull-to-refresh) replaces the list instead of appending
            // to it.
            if (startItem == 0) {
                withContext(Dispatchers.Main) {
                    listData?.clear()
                    adapter?.notifyDataSetChanged()
                }
            }

            // The request always asks only for "lifetime" licences.
            val orderId = arrayListOf("lifetime")

            val result = CustomerSystemService.getMyLicenses(orderId, startItem, maxItems, true)

            if (result.response.success) {
                // startItem advances before the UI update and only on success, so a failed page is
                // requested again at the same offset on retry.
                startItem += maxItems

                val products = ArrayList<Product>()

                result.licenses.forEach { license ->
                    products.add(license.product)
                }

                withContext(Dispatchers.Main) {
                    listData?.addAll(products)
                    val size = listData?.size ?: 0

                    // An empty result on the first page shows the empty-history error instead of
                    // an empty grid. Later pages always keep at least the earlier items.
                    if (size > 0) {
                        adapter?.notifyDataSetChanged()
                        showContentView()
                    } else {
                        showErrorView(Kite.string.get(R.string.error_purchase_history_empty_result))
                    }

                    // The state is marked LOADED and the snackbar and swipe spinner are cleared on
                    // every success path, so new loads and refreshes are allowed again.
                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideExtraLoadingControls()
                }
            } else {
                // On failure with items already shown, the grid stays as it is. On failure with no
                // items, an empty response message means a network problem, and any other message
                // gets the error view.
                withContext(Dispatchers.Main) {
                    val size = listData?.size ?: 0
                    if (size > 0) {
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        // NOT_LOADED lets the scroll listener or a retry button request the same
                        // offset again, unless isLastPage was just set.
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideExtraLoadingControls()
                    } else {
                        val messageError = ResponseUtils.getResponseMessage(result.response)

                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(messageError)
                        } else {
                            showErrorView(messageError)
                        }

                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideExtraLoadingControls()
                    }
                }
            }
        }
    }

    private fun prepareToLoadData() {
        // Guards against starting a second load while one is in progress. A request made during
        // loading is only logged.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            Logger.d("[ProductListFragment : prepareToLoadData] Executed new product listing")

            // Hides the keyboard before loading, which needs the host activity.
            UIUtil.hideKeyboard(activity)
            validateLoadData()
        } else {
            Logger.d("[ProductListFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    /**
     * Stops both indicators that a load may have started: the snackbar for later pages and the
     * swipe spinner for refreshes.
     */
    internal fun hideExtraLoadingControls() {
        hideRefreshSnackBar()
        swipeRefreshLayout?.isRefreshing = false
    }

    // region Sistema de Card
    // Irá definir qual será o layout do Card
    private val layoutForAdapter: Int
        get() = R.layout.list_item_purchase_history_item


    // Region Action Listener Card
    private fun onAddFavorite(context: Context?, product: Product) {
        // The dialog opens on the calling thread before the IO work, and it closes only on the
        // main thread below.
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val refProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName
            )
            // The analytics event is sent before the add request, so it is recorded even if the
            // add fails.
            AppEvents.onAddToList(refProduct)

            val result = MyProductSystemService.add(product.catalogId, 0, getMyProductListId(), false)

            withContext(Dispatchers.Main) {
                // A null context skips both the toast and hideProgressDialog.
                if (context != null) {
                    if (result.added) {
                        // The adapter is refreshed only when the service reports that the item was
                        // added, so cards can re-read their favorite state.
                        adapter?.notifyDataSetChanged()
                        Toast.makeText(Application.getInstance(), Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT).show()
                    }

                    UIUtil.hideProgressDialog()
                }
            }
        }

    }

    private fun onRemoveFavorite(context: Context?, product: Product) {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val refProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName
            )
            // The analytics event is sent before the remove request, so it is recorded whatever
            // the result.
            AppEvents.onRemoveFromList(refProduct)

            val result = MyProductSystemService.remove(product.catalogId, 0, getMyProductListId())

            //Parar execução do produto se o mesmo estiver em execução.
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            //Interrompe o download do item na fila de downloads
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, getMyProductListId(), product.engine)
            // Stops the background download of this product's queue entry. The lookup uses the
            // same catalog id, type, list id and engine that the entry was queued with.
            DownloadBackgroundService.actionStop(Application.getInstance(), downloadQueueItem.id)

            withContext(Dispatchers.Main) {
                if (context != null) {
                    // Playback and downloads are stopped even if the removal fails. Only the list
                    // refresh and the toast depend on result.removed.
                    if (result.removed) {
                        adapter?.notifyDataSetChanged()
                        Toast.makeText(Application.getInstance(), Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
                    }

                    UIUtil.hideProgressDialog()
                }
            }
        }

    }
    // endregion

    private fun getMyProductListId() : Long {
        // A single fixed list id that the adapter, the favorite check and the add, remove and
        // download-queue calls all share.
        return -1
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Both retry buttons go through prepareToLoadData, so a retry continues from the current
        // startItem instead of starting over.
        prepareToLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

    override fun getFragmentLayout(): Int =
        R.layout.fragment_history_product_list

    override fun getScreenNameForAnalytics(): String =
        "Biblioteca"

    companion object {

        /**
         * Sets no arguments bundle, so the back-button flag is never read from arguments.
         */
        fun newInstance(): PurchaseHistoryListFragment {
            return PurchaseHistoryListFragment()
        }

        fun newInstance(showBackButton: Boolean): PurchaseHistoryListFragment {
            val bundle = Bundle().apply {
                putBoolean("showBackButton", showBackButton)
            }

            return PurchaseHistoryListFragment().apply {
                arguments = bundle
            }
        }
    }
}
