/*
 * Shows product search results for one query as a paged, scrolling list. newInstance stores the
 * query in the arguments, onGetArguments reads it back, createAll builds the list and adapter, and
 * onViewCreated sets the toolbar and adds the scroll listener that asks for more results.
 * prepareToLoadData checks the query and starts a load; onLoadNewData fetches maxItems results
 * from startItem off the main thread and appends them. startItem, isLastPage, listData and
 * remoteDataLoadState are shared by these steps and hold the paging state between calls.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragmentNotFullContent : SearchBaseFragment() {
    private var layoutManager: LinearLayoutManager? = null
    private var rvSearch: RecyclerView? = null
    /**
     * Created once in createAll and handed to the adapter; later code only clears it or appends to
     * it in place, then notifies the adapter.
     */
    private var listData: ArrayList<ProductListItem>? = null
    private var productListAdapter: ProductListAdapter? = null
    private var listStyle = "list"
    /**
     * Offset of the next page to request. It grows by maxItems after each successful page (0, 50,
     * 100…) and is reset to 0 by prepareToNewSearch.
     */
    private var startItem = 0
    private val maxItems = 50
    /**
     * Set when a failed response carries the message "notFound"; while true, the scroll listener
     * stops asking for further pages.
     */
    private var isLastPage = false
    private var loadingSnackbar: Snackbar? = null

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        query = arguments.getString("query")
    }

    override fun getFragmentLayout() = R.layout.fragment_search_fragment_not_full_content

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityStatusBarColor(activity, getViewBackgroundColor())
        layoutManager = LinearLayoutManager(activity)
        rvSearch = view.findViewById(R.id.rvSearch)
        rvSearch?.layoutManager = layoutManager
        listData = arrayListOf()
        productListAdapter = ProductListAdapter(requireContext(),
                listData,
                listStyle,
                EnvironmentUtil.showMediaTypeicon())
        rvSearch?.adapter = productListAdapter
        // On a click, the search event is logged first, then the product is handed to AppUtil with
        // the query as both action and search reference.
        productListAdapter?.listener = object : ProductListAdapter.ProductListListener {
            override fun onProductItemClick(product: Product, item: ProductListItem) {
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(context, product,
                        ReferenceAction("search-results", query ?: ""),
                        ReferenceScreen("my-list", this@SearchFragmentNotFullContent.getScreenNameForAnalytics()),
                        ReferenceSearch(query),null)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)
        createPaginate(view)
    }

    private fun createPaginate(view: View) {
        // This snackbar is shown while later pages load, so the results already on screen stay
        // visible instead of being replaced by the loading view.
        loadingSnackbar = Snackbar.make(view.findViewById(R.id.loadingSnackbar), Kite.getString().get(R.string.waiting), Snackbar.LENGTH_LONG)
        loadingSnackbar?.view?.setBackgroundColor(Kite.getColor().get(Application.instance.appData.currentTheme.snackbarBackgroundColor))
        if (rvSearch != null) {
            rvSearch?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    layoutManager?.run {
                        val visibleItemCount = childCount
                        val totalItemCount = itemCount
                        val pastVisibleItems = findFirstVisibleItemPosition()
                        if (!isLoading() && !isLastPage) {
                            // The last item is on screen when the visible count plus the first
                            // visible position reaches the total. For example, 10 visible with the
                            // first at 40 and 50 in total gives 50 >= 50. The >= 0 check skips the
                            // -1 returned when no item is visible.
                            if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) {
                                // Paging only starts once the list holds at least maxItems items,
                                // so a first page shorter than 50 never triggers another request.
                                if (totalItemCount >= maxItems) {
                                    // Passing false keeps startItem and the current list, so the
                                    // next page is appended rather than starting over.
                                    prepareToLoadData(query, false)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun clearProductListData() {
        listData?.clear()
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    private fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    override fun needLoadNewData() = true

    override fun onLoadNewData() {

        // With no query, no request is made; the state goes back to NOT_LOADED so a later call can
        // try again.
        if (TextUtils.isEmpty(query)) {
           showErrorView(Kite.getString().get(R.string.error_search_query_minimum_size))
           remoteDataLoadState = LoadStateEnum.NOT_LOADED;
            return
        }


        //Lock controls
        lockControls(true)
        AppEvents.onSearch(query)

        // A startItem above zero means this is a follow-up page, so only the snackbar is shown.
        if(startItem > 0){
            showRefreshSnackBar()
        }else {
            showLoadingView()
        }
        launch(Dispatchers.IO) {
            //Execute search in system search service
            val response = SearchSystemService.search(query, "all", ArrayList<String>(), 0, false, startItem, maxItems)

            // Views, the adapter and listData are touched only after switching back to the main
            // thread.
            withContext(Dispatchers.Main) {
                if (response.response.success) {
                    // startItem moves forward only on success, so after a failed page the next
                    // scroll asks for the same offset again.
                    startItem += maxItems
                    val productList = ArrayList<ProductListItem>()

                    response.list.forEach { productList.add(ProductListItem(ProductListItemType.PRODUCT, it)) }
                    listData?.let {
                        it.addAll(productList)
                    // The size check covers the whole list, so an empty later page still leaves
                    // the earlier results shown.
                    if (it.size > 0) { //Show content view
                            productListAdapter?.notifyDataSetChanged()
                            showContentView()
                        } else {
                            showErrorView(Kite.getString().get(R.string.error_search_empty_result))
                        }
                        remoteDataLoadState = LoadStateEnum.LOADED
                        lockControls(false)
                        hideRefreshSnackBar()
                    }
                } else {
                    // A failure while results are already listed keeps them on screen with no
                    // error view; only the "notFound" message ends paging.
                    listData?.let { listData ->
                        if (listData.size > 0) {  //if not initial load, user is scrolling content
                            if(response.response.message == "notFound"){
                                isLastPage = true
                            }
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            hideRefreshSnackBar()
                        } else {
                            //Request error, show message
                            val message = ResponseUtils.getResponseMessage(response.response, ResponseSourceEnum.SEARCH)
                            // An empty message is treated as a network problem; any other message
                            // is shown as an error.
                            if (TextUtils.isEmpty(response.response.message)) {
                                showNetworkView(message)
                            } else {
                                showErrorView(message)
                            }
                            if(response.response.message == "notFound"){
                                isLastPage = true
                            }
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            hideRefreshSnackBar()
                        }
                    }
                    //Unlock controls
                    lockControls(false)
                }
            }
        }
    }

    public override fun prepareToLoadData(data: String?, newSearch: Boolean) {
        // Calls made while a load is running are dropped, so repeated scroll events cannot start
        // two requests for the same page.
        if(remoteDataLoadState != LoadStateEnum.LOADING){
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            if (newSearch) {
                Logger.d("[SearchFragmentNotFullContent : prepareToLoadData] Executed new search")
                // Resetting comes before the query is replaced, so a new search always starts at
                // offset 0 with an empty list.
                prepareToNewSearch()
            }
            query = data
            UIUtil.hideKeyboard(activity);
            // canSearch needs at least 3 characters; a null query counts as length 0 and fails.
            if (canSearch()) {
                validateLoadData();
            } else {
                showErrorView(Kite.getString().get(br.com.brisatia.ubookapp.R.string.error_search_query_minimum_size))
            }
        }else{
            Logger.d("[SearchFragmentNotFullContent : prepareToLoadData] Can't execute new search")
        }
    }

    private fun canSearch(): Boolean {
        return (query?.length ?: 0) >= 3;
    }

    /**
     * Scrolling back to the top matches the now empty list, which the next load fills from the
     * start.
     */
    private fun prepareToNewSearch() {
        startItem = 0
        isLastPage = false
        clearProductListData()
        rvSearch?.scrollToPosition(0);
    }

    companion object {
        /**
         * The query is stored under "query", the same key onGetArguments reads; a null query is
         * stored as it is.
         */
        fun newInstance(query: String?) = SearchFragmentNotFullContent().apply {
            arguments = Bundle().apply {
                putString("query", query)
            }
        }
    }
}
