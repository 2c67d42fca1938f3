/*
 * Shows a paged list or grid of products from one of four sources: a category with subcategory, a
 * search query, the series of a given product, or a carousel id. The companion factories pack the
 * source and display style into the arguments bundle, and onGetArguments reads them back into
 * fields. createAll builds the adapter and layout manager, and onViewCreated starts the first load
 * only when listData is still empty. prepareToLoadData hands off to validateLoadData, and
 * onLoadNewData picks the loader by list type. Each loader fetches on the IO dispatcher, appends
 * rows on the main thread and advances startItem by one page of 50, while a scroll listener asks
 * for more until a "notFound" reply sets isLastPage.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps paging state (startItem, isLastPage, remoteDataLoadState) across loads, so every loader
 * must update it in the same order on success and on failure.
 */
class ProductListFragment : BackStackFragment() {

    /**
     * Created only when null in createAll, so a recreated view reuses rows already loaded and
     * onViewCreated then skips the first load; loaders append to it and then notify the adapter.
     */
    var listData: ArrayList<ProductListItem>? = null
    /**
     * Assigned in createAll; every loader calls notifyDataSetChanged on it from the main thread,
     * so it must be set before any load finishes.
     */
    lateinit var productListAdapter: ProductListAdapter
    /**
     * Set only for the SERIE type; loadSeriesProductsData dereferences it with !! for catalogId
     * and the series title row, so that type needs a product argument.
     */
    private var product: Product? = null
    /**
     * Stays null when the stored ordinal matches none of the four handled types, and then neither
     * onViewCreated nor onLoadNewData starts a load.
     */
    private var productListType: ProductListTypeEnum? = null
    /**
     * Holds the string value of ProductListStyleEnum; createAll compares it against "list" and
     * "grid" and also passes it to the adapter.
     */
    private var productListStyle: String? = null
    /**
     * Shared by createAll and the scroll listener; a GridLayoutManager is a LinearLayoutManager
     * subclass, so either layout fits this field.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var searchTerms: String? = null
    private var searchFilterType: String? = null
    /**
     * Built in createPaginate; shown while a later page loads and dismissed after every result,
     * success or failure.
     */
    private var loadingSnackbar: Snackbar? = null

    /**
     * These four reference values are passed unchanged to AppUtil.processProductAction whenever an
     * item is tapped.
     */
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    private var refActionForCarousel: ReferenceAction? = null

    /**
     * Both ids read as 0 when the factory that wrote the arguments did not set them.
     */
    private var subcategoryId: Long = 0
    private var categoryId: Long = 0
    /**
     * Filled from the optional argument, then overwritten by result.title when the first category
     * page is fetched.
     */
    private var categoryName: String? = null
    private var carouselId: Long = 0

    private var rvProducts: RecyclerView? = null

    /**
     * Set to true when a later load replies "notFound"; nothing in this class sets it back, so it
     * stops further scroll-driven loads.
     */
    var isLastPage = false

    /**
     * Page size sent to every service call, and also the minimum item count before the scroll
     * listener requests another page.
     */
    private val maxItems = 50
    /**
     * Offset of the next page; it grows by maxItems only after a successful fetch, so a failed
     * page is requested again at the same offset on retry.
     */
    private var startItem: Int = 0

    companion object {

        /**
         * Category list without a name; the title later comes from the first page's result.title.
         */
        fun newInstance(
            categoryId: Long,
            subcategoryId: Long,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()

            val bundle = Bundle()
            // The type is saved as its ordinal, and onGetArguments matches it back against the
            // same ordinals.
            bundle.putInt("productListType", ProductListTypeEnum.CATEGORY.ordinal)
            bundle.putString("productListStyle", listStyle.value)
            bundle.putLong("categoryId", categoryId)
            bundle.putLong("subcategoryId", subcategoryId)
            bundle.putParcelable("refAction", refAction)
            bundle.putParcelable("refScreen", refScreen)
            bundle.putParcelable("refSearch", refSearch)
            bundle.putParcelable("refActionForCarousel", refActionForCarousel)

            fragment.arguments = bundle

            return fragment
        }

        /**
         * Category list with a name; only this factory writes "categoryName", which is why
         * onGetArguments checks containsKey.
         */
        fun newInstance(
            categoryId: Long,
            subcategoryId: Long,
            categoryName: String,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()

            val bundle = Bundle()
            bundle.putInt("productListType", ProductListTypeEnum.CATEGORY.ordinal)
            bundle.putString("productListStyle", listStyle.value)
            bundle.putLong("categoryId", categoryId)
            bundle.putLong("subcategoryId", subcategoryId)
            bundle.putString("categoryName", categoryName)
            bundle.putParcelable("refAction", refAction)
            bundle.putParcelable("refScreen", refScreen)
            bundle.putParcelable("refSearch", refSearch)
            bundle.putParcelable("refActionForCarousel", refActionForCarousel)

            fragment.arguments = bundle

            return fragment
        }

        /**
         * Search list; the terms are checked for length only later, in onViewCreated and
         * prepareToLoadData.
         */
        fun newInstance(
            searchTerms: String,
            searchFilterType: String,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): BaseFragment {
            val fragment = ProductListFragment()

            val bundle = Bundle()
            bundle.putInt("productListType", ProductListTypeEnum.SEARCH.ordinal)
            bundle.putString("productListStyle", listStyle.value)
            bundle.putString("searchTerms", searchTerms)
            bundle.putString("searchFilterType", searchFilterType)
            bundle.putParcelable("refAction", refAction)
            bundle.putParcelable("refScreen", refScreen)
            bundle.putParcelable("refSearch", refSearch)
            bundle.putParcelable("refActionForCarousel", refActionForCarousel)

            fragment.arguments = bundle

            return fragment
        }

        /**
         * Writes "carouselId" for any listType, but onGetArguments reads that key only when the
         * type is CAROUSEL.
         */
        fun newInstance(
            id: Long,
            listType: ProductListTypeEnum,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()

            val bundle = Bundle()
            bundle.putInt("productListType", listType.ordinal)
            bundle.putString("productListStyle", listStyle.value)
            bundle.putLong("carouselId", id)
            bundle.putParcelable("refAction", refAction)
            bundle.putParcelable("refScreen", refScreen)
            bundle.putParcelable("refSearch", refSearch)
            bundle.putParcelable("refActionForCarousel", refActionForCarousel)

            fragment.arguments = bundle

            return fragment
        }

        /**
         * Writes "product" for any listType, but onGetArguments reads that key only when the type
         * is SERIE.
         */
        fun newInstance(
            product: Product,
            listType: ProductListTypeEnum,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()

            val bundle = Bundle()
            bundle.putInt("productListType", listType.ordinal)
            bundle.putString("productListStyle", listStyle.value)
            bundle.putParcelable("product", product)
            bundle.putParcelable("refAction", refAction)
            bundle.putParcelable("refScreen", refScreen)
            bundle.putParcelable("refSearch", refSearch)
            bundle.putParcelable("refActionForCarousel", refActionForCarousel)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Restores the fields for one list type from the bundle; an unmatched ordinal leaves
     * productListType and productListStyle null, and the reference values are read for every type.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        val type = arguments.getInt("productListType")
        if (type == ProductListTypeEnum.CATEGORY.ordinal) {
            productListType = ProductListTypeEnum.CATEGORY
            categoryId = arguments.getLong("categoryId")
            subcategoryId = arguments.getLong("subcategoryId")
            // Without this check the field would be set to null when the first category factory
            // was used.
            if (arguments.containsKey("categoryName")) {
                categoryName = arguments.getString("categoryName")
            }
            productListStyle = arguments.getString("productListStyle")
        } else if (type == ProductListTypeEnum.SEARCH.ordinal) {
            productListType = ProductListTypeEnum.SEARCH
            searchTerms = arguments.getString("searchTerms")
            searchFilterType = arguments.getString("searchFilterType")
            productListStyle = arguments.getString("productListStyle")
        } else if (type == ProductListTypeEnum.SERIE.ordinal) {
            productListType = ProductListTypeEnum.SERIE
            product = ParcelableUtil.getParcelable(arguments, "product", Product::class.java)
            productListStyle = arguments.getString("productListStyle")
        } else if (type == ProductListTypeEnum.CAROUSEL.ordinal) {
            productListType = ProductListTypeEnum.CAROUSEL
            carouselId = arguments.getLong("carouselId")
            productListStyle = arguments.getString("productListStyle")
        }

        refAction =
            ParcelableUtil.getParcelable(arguments, "refAction", ReferenceAction::class.java)
        refScreen =
            ParcelableUtil.getParcelable(arguments, "refScreen", ReferenceScreen::class.java)
        refSearch =
            ParcelableUtil.getParcelable(arguments, "refSearch", ReferenceSearch::class.java)
        refActionForCarousel = ParcelableUtil.getParcelable(
            arguments,
            "refActionForCarousel",
            ReferenceAction::class.java
        )
    }

    /**
     * Builds the adapter over listData and picks the layout from productListStyle; with any style
     * other than "list" or "grid" no layout manager is set.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        if (listData == null)
            listData = ArrayList()

        productListAdapter = ProductListAdapter(
            requireContext(),
            listData,
            productListStyle,
            EnvironmentUtil.showMediaTypeicon()
        )
        // Any tapped item, carousel row or plain product, leads to the same
        // AppUtil.processProductAction call with the fragment's four reference values.
        productListAdapter.listener = object : ProductListAdapter.ProductListListener {
            override fun onProductItemClick(product: Product, item: ProductListItem) {
                if (item.type == ProductListItemType.CAROUSEL) {
                    AppUtil.processProductAction(
                        context,
                        product,
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForCarousel
                    )
                } else
                    AppUtil.processProductAction(
                        context,
                        product,
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForCarousel
                    )
            }
        }

        rvProducts = view.findViewById(R.id.rvProducts)
        if (productListStyle == "list") {
            layoutManager = LinearLayoutManager(activity)
            rvProducts?.layoutManager = layoutManager
        } else if (productListStyle == "grid") {
            // Three columns scrolling vertically, not reversed.
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            rvProducts?.layoutManager = layoutManager
        }
        rvProducts?.adapter = productListAdapter
    }

    /**
     * Sets up the toolbar and paging listener, then starts the first load for the current type
     * only when no rows are held yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar("")
        showToolbarBackButton(true)
        setHasOptionsMenu(true)
        // createPaginate attaches its listener only if rvProducts has already been found by
        // createAll.
        createPaginate(view)

        when (productListType) {
            ProductListTypeEnum.SEARCH -> {
                // Empty or null terms show the minimum-size error at once; non-empty terms shorter
                // than three characters reach the same error through canSearch in
                // prepareToLoadData.
                if (TextUtils.isEmpty(searchTerms)) {
                    showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
                } else {
                    if (listData?.isEmpty() == true) {
                        showLoadingView()
                        prepareToLoadData()
                    }
                }
            }
            ProductListTypeEnum.CATEGORY -> {
                if (listData?.isEmpty() == true) {
                    showLoadingView()
                    prepareToLoadData()
                }
            }
            ProductListTypeEnum.SERIE -> {
                if (listData?.isEmpty() == true) {
                    showLoadingView()
                    prepareToLoadData()
                }
            }
            ProductListTypeEnum.CAROUSEL -> {
                if (listData?.isEmpty() == true) {
                    showLoadingView()
                    prepareToLoadData()
                }
            }
            else -> {}
        }
    }

    /**
     * Prepares the "waiting" snackbar used for later pages and attaches the scroll listener that
     * drives paging.
     */
    private fun createPaginate(view: View) {
        loadingSnackbar = Snackbar.make(
            view.findViewById(R.id.loadingSnackbar),
            Kite.string.get(R.string.waiting),
            Snackbar.LENGTH_LONG
        )
        // The background follows the snackbar color of the current app theme.
        loadingSnackbar?.view?.setBackgroundColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.snackbarBackgroundColor
            )
        )

        // Checked on every scroll; it only calls prepareToLoadData, which itself refuses to start
        // while a load is running.
        rvProducts?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()

                // Example: after one search page, totalItemCount is 50; with first visible
                // position 42 and 8 visible, 42+8 = 50 >= 50 and 50 >= maxItems, so the next page
                // is requested. A first page of 30 items never passes the 50 check, so no second
                // request follows.
                if (!isLoading() && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= maxItems
                    ) {
                        prepareToLoadData()
                    }
                }
            }
        })
    }

    /**
     * Shown only by onLoadNewData for pages after the first.
     */
    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    /**
     * Called after every load result so the snackbar never outlives the request.
     */
    fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    /**
     * Always reports that new data is needed whenever the base class asks.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * startItem above 0 means a later page, so only the snackbar shows and the rows stay visible;
     * the first call, with startItem 0, shows the full loading view instead. Example: after one
     * successful page startItem is 50, so the next call shows the snackbar.
     */
    override fun onLoadNewData() {
        if (startItem > 0) {
            showRefreshSnackBar()
        } else {
            showLoadingView()
        }
        when (productListType) {
            ProductListTypeEnum.SEARCH -> loadSearchProductsData()
            ProductListTypeEnum.CATEGORY -> loadCategoryProductsData()
            ProductListTypeEnum.SERIE -> loadSeriesProductsData()
            ProductListTypeEnum.CAROUSEL -> loadCarouselProductsData()
            else -> {}
        }
    }

    /**
     * Fetches one page of search results at offset startItem, turns each product into a PRODUCT
     * row and applies the result on the main thread.
     */
    private fun loadSearchProductsData() {
        launch(Dispatchers.IO) {
            val result = SearchSystemService.search(
                searchTerms,
                searchFilterType,
                ArrayList(),
                0,
                false,
                startItem,
                maxItems
            )
            if (result.response.success) {
                // Advanced on the IO thread before the rows are appended, so the next scroll
                // request asks for the following offset.
                startItem += maxItems

                val productList: MutableList<ProductListItem> = ArrayList()
                for (product in result.list) {
                    productList.add(
                        ProductListItem(
                            ProductListItemType.PRODUCT,
                            product
                        )
                    )
                }
                // listData is changed on the main thread, just before the adapter is told of the
                // change.
                withContext(Dispatchers.Main) {
                    listData?.addAll(productList)
                    productListAdapter.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // With rows already shown, a failed later page keeps them and only resets the
                    // load state and snackbar, leaving the user on the loaded content.
                    if (listData!!.size > 0) {
                        // A "notFound" reply on a later page marks the end of the list and stops
                        // the scroll listener.
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val responseMessage = ResponseUtils.getResponseMessage(
                            result.response,
                            ResponseSourceEnum.SEARCH
                        )
                        // An empty message is shown as a network problem, any other message as an
                        // error, both with text built by ResponseUtils for the SEARCH source.
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(responseMessage)
                        } else {
                            showErrorView(responseMessage)
                        }
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    /**
     * Fetches a category page; with the first page it may also prepend a carousel of filter
     * results and a category title.
     */
    private fun loadCategoryProductsData() {
        launch(Dispatchers.IO) {
            val result = ProductSystemService.getListByCategory(
                categoryId,
                subcategoryId,
                startItem,
                maxItems
            )

            var criteria: ProductSystemServiceGetListByFilterCriteriaData? = null
            // listData is read here on the IO thread; an empty list means this is the first page,
            // so the header data is fetched only once.
            if (listData!!.size == 0) {
                // Replaces any name passed as an argument with the service's title, and happens
                // before the result is checked for success.
                categoryName = result.title
                // Asks for up to 20 items at offset 0 under the "bySubscriberAudience" filter, for
                // the same category and subcategory.
                criteria = ProductSystemService.getListByFilterCriteria(
                    "bySubscriberAudience", categoryId, subcategoryId, 0, 20
                )
            }

            if (result.response.success) {
                val productList: MutableList<ProductListItem> = ArrayList()
                // Header rows are added only when the filter returned at least one item: spacer 8,
                // carousel, spacer 20, title, spacer 8. Example: 50 products plus these 5 rows
                // give 55 items in the adapter.
                if (criteria != null) {
                    if (criteria.list != null) {
                        if (criteria.list.size > 0) {
                            productList.add(ProductListItem(ProductListItemType.SPACE, 8))
                            productList.add(
                                ProductListItem(
                                    ProductListItemType.CAROUSEL,
                                    criteria
                                )
                            )
                            productList.add(ProductListItem(ProductListItemType.SPACE, 20))
                            productList.add(
                                ProductListItem(
                                    ProductListItemType.CATEGORY_TITLE,
                                    categoryName.toString(),
                                    0
                                )
                            )
                            productList.add(ProductListItem(ProductListItemType.SPACE, 8))
                        }
                    }
                }

                // Advanced only on success, after the header decision, so the header never repeats
                // on later pages.
                startItem += maxItems

                for (product in result.list) {
                    productList.add(
                        ProductListItem(
                            ProductListItemType.PRODUCT,
                            product
                        )
                    )
                }

                withContext(Dispatchers.Main) {
                    listData?.addAll(productList)
                    productListAdapter.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val responseMessage =
                            ResponseUtils.getResponseMessage(result.response)
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(responseMessage)
                        } else {
                            showErrorView(responseMessage)
                        }
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    /**
     * Fetches a page of the series identified by the product's catalogId and, on the first page,
     * prepends a series title between two spacers.
     */
    private fun loadSeriesProductsData() {
        launch(Dispatchers.IO) {
            val result =
                ProductSystemService.getListBySerieId(product!!.catalogId, startItem, maxItems)
            if (result.response.success) {
                // The spacer, title and spacer rows are added only with the first page, above its
                // products.
                val productList: MutableList<ProductListItem> = ArrayList()
                // Unlike the category loader, the first page is recognised by startItem, not by an
                // empty listData. Example: startItem 0 gives 3 header rows plus up to 50 products.
                if (startItem == 0) {
                    productList.add(ProductListItem(ProductListItemType.SPACE, 8))
                    productList.add(
                        ProductListItem(
                            ProductListItemType.SERIES_TITLE,
                            product as Product
                        )
                    )
                    productList.add(ProductListItem(ProductListItemType.SPACE, 20))
                }

                startItem += maxItems
                for (product in result.list) {
                    productList.add(
                        ProductListItem(
                            ProductListItemType.PRODUCT,
                            product
                        )
                    )
                }

                withContext(Dispatchers.Main) {
                    listData?.addAll(productList)
                    productListAdapter.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val responseMessage =
                            ResponseUtils.getResponseMessage(result.response)
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(responseMessage)
                        } else {
                            showErrorView(responseMessage)
                        }
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    /**
     * Fetches one page of a carousel by id and appends each product as a PRODUCT row, with no
     * header rows.
     */
    private fun loadCarouselProductsData() {
        launch(Dispatchers.IO) {
            val result =
                ProductSystemService.getListByCarrouselId(carouselId, startItem, maxItems)
            if (result.response.success) {
                startItem += maxItems

                val productList: MutableList<ProductListItem> = ArrayList()
                for (product in result.list) {
                    productList.add(ProductListItem(ProductListItemType.PRODUCT, product))
                }
                // Each page of carousel results is appended to the list on the main thread.
                withContext(Dispatchers.Main) {
                    listData?.addAll(productList)
                    productListAdapter.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val responseMessage = ResponseUtils.getResponseMessage(result.response)
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(responseMessage)
                        } else {
                            showErrorView(responseMessage)
                        }
                        if (result.response.message == "notFound")
                            isLastPage = true
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    /**
     * Single entry point for every load: first view, scroll paging and both retry buttons. A load
     * already in LOADING state is refused, so repeated scroll events do not stack requests.
     */
    private fun prepareToLoadData() {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            // Reset to NOT_LOADED before handing off, clearing any earlier LOADED state for the
            // next request.
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            Logger.d("[ProductListFragment : prepareToLoadData] Executed new product listing")

            // Hides the keyboard, which matters after search input.
            UIUtil.hideKeyboard(activity)

            // Search loads only with at least three characters; the other three types always pass
            // to validateLoadData.
            if (productListType == ProductListTypeEnum.SEARCH) {
                if (canSearch())
                    validateLoadData()
                else
                    showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
            } else if (productListType == ProductListTypeEnum.CATEGORY) {
                validateLoadData()
            } else if (productListType == ProductListTypeEnum.SERIE) {
                validateLoadData()
            } else if (productListType == ProductListTypeEnum.CAROUSEL) {
                validateLoadData()
            }
        } else {
            Logger.d("[ProductListFragment : prepareToLoadData] Can't load product list data")
        }
    }

    /**
     * Null counts as length 0. Example: "ab" gives 2 and false; "abc" gives 3 and true.
     */
    private fun canSearch(): Boolean {
        return (searchTerms?.length ?: 0) >= 3
    }

    /**
     * Retry from the error view goes through the same guard as any other load, at the current
     * startItem.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        prepareToLoadData()
    }

    /**
     * Retry from the network error view behaves the same way.
     */
    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

    override fun hasToolbarLogo(): Boolean {
        return true
    }

    override fun getScreenNameForAnalytics(): String {
        return "Lista de produtos"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "product-list"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_product_list
    }

    /**
     * Returns a color resource id, not a resolved color.
     */
    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }
}
