/*
 * Lists products from a subscription addon's catalog library and exchanges that addon's license
 * for a chosen product. onLoadNewData searches on the IO dispatcher, then filters and appends the
 * results on Main and reports status through data. onExchangeProduct calls selectBook, reloads
 * customer data on success, and reports status through exchangeProductData. Callers drive paging
 * through startItem, maxItems and the helper methods, and refresh re-runs loading through the base
 * class.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DigitalLicenseSystemService
import com.brisatia.systemservice.SearchSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class DigitalLicenseExchangeViewModel: BaseViewModel() {

    /**
     * Addon being exchanged: its catalogLibraryId scopes the search, and its addon, subscription
     * and request ids go to selectBook, each becoming 0 when null.
     */
    var sourceSubscriptionAddon: SubscriptionAddon? = null
    /**
     * Product that receives the license; onExchangeProduct publishes LOAD_EMPTY and stops while
     * this is null.
     */
    var targetProduct: Product? = null
    /**
     * Reported as the source product in both analytics events; neither request reads it.
     */
    var product: Product? = null
    /**
     * Results gathered across pages, changed only inside the Main-dispatcher blocks.
     */
    val productList: ArrayList<Product> = arrayListOf()
    val data: MutableStateFlow<DigitalLicenseExchangeData?> by lazy { MutableStateFlow(null) }
    val exchangeProductData: MutableStateFlow<DigitalLicenseExchangeProductData?> by lazy { MutableStateFlow(null) }
    /**
     * Set and cleared only by hasReachedEndOfList and resetReachedEndOfList; nothing in this class
     * reads it.
     */
    var reachedEndOfList = false

    /**
     * Cleared after a successful exchange and never set back to true here.
     */
    var exchangeEnabled = true

    // Query
    var query = ""
    var lastQuery = ""

    /**
     * Returns true in every case, so this check never reports the data as fresh.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    var startItem = 0
    /**
     * Page size; incrementStartItem adds it to the offset, so pages start at 0, 99, 198 and so on.
     */
    var maxItems = 99

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.value = DigitalLicenseExchangeData(ViewModelDataStatusEnum.LOAD_START)

        AppEvents.LicenseExchangeStart(
            product?.let {
                ReferenceProduct(it.catalogId, product?.catalogType, product?.title, product?.analyticsCategoryName, product?.analyticsSubcategoryName)
            }
        )

        launch(Dispatchers.IO) {

            // Searches type "all" with an empty filter list and the flag true, from offset
            // startItem for maxItems items; a null addon sends library id 0.
            val searchResponse = SearchSystemService.search(query, "all", arrayListOf(), sourceSubscriptionAddon?.catalogLibraryId ?: 0, true, startItem, maxItems)

            // Results are applied on Main, so productList and the flows are only changed from that
            // thread.
            withContext(Dispatchers.Main) {

                // Success
                if(searchResponse.response.success) {

                    // Clear the list when loading the first page
                    if(startItem == 0) {
                        productList.clear()
                    }

                    // Verify for duplicate items
                    val filterList = searchResponse.list.filter { item ->

                        val filterList = productList.filter {
                            it.catalogId == item.catalogId
                        }

                        val duplicated = filterList.isNotEmpty()

                        // Filter Series
                        !duplicated && !item.isSerie
                    }

                    // Append the new items
                    productList.addAll(filterList)

                    // View Model State
                    data.value = DigitalLicenseExchangeData(ViewModelDataStatusEnum.LOAD_SUCCESS)

                    // Custom Load State
                    remoteDataLoadState = LoadStateEnum.LOADED
                }
                // Error
                else {

                    // The error state carries the failed response so observers can read it.
                    data.value = DigitalLicenseExchangeData(ViewModelDataStatusEnum.LOAD_ERROR, searchResponse.response)

                    // Custom Load State
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun resetStartItem() {
        startItem = 0
    }

    fun incrementStartItem() {
        // Moves to the next page, for example from 0 to 99.
        startItem += maxItems
    }

    fun hasReachedEndOfList() {
        reachedEndOfList = true
    }

    fun resetReachedEndOfList() {
        reachedEndOfList = false
    }

    fun refresh() {

        // Returns early while a load is running, so a second search is not started on top of it.
        if (isRemoteDataLoading()) {
            return
        }

        // Resets the load state before asking the base class to validate and load again.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED

        validateLoadData()
    }

    fun onExchangeProduct() {

        if(targetProduct == null) {
            exchangeProductData.value = DigitalLicenseExchangeProductData(ViewModelDataStatusEnum.LOAD_EMPTY)
            return
        }

        exchangeProductData.value = DigitalLicenseExchangeProductData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {

            val selectBookResponse = DigitalLicenseSystemService.selectBook(
                targetProduct?.catalogId ?: 0,
                sourceSubscriptionAddon?.addonId ?: 0,
                sourceSubscriptionAddon?.subscriptionId ?: 0,
                sourceSubscriptionAddon?.requestId ?: 0,
                CustomerHelper.getToken()
            )

            // Reload customer data after a successful exchange
            if(selectBookResponse.response.success) {
                // Runs on IO before the switch to Main, so customer data is reloaded before
                // observers see LOAD_SUCCESS; its result is not used here.
                CustomerSystemService.getData()
            }

            withContext(Dispatchers.Main) {

                // Success
                if(selectBookResponse.response.success) {

                    // Cleared before LOAD_SUCCESS is emitted, so an observer reacting to that
                    // state already reads false.
                    exchangeEnabled = false

                    exchangeProductData.value = DigitalLicenseExchangeProductData(ViewModelDataStatusEnum.LOAD_SUCCESS)

                    AppEvents.LicenseExchangeComplete(
                        product?.let {
                            ReferenceProduct(it.catalogId, product?.catalogType, product?.title, product?.analyticsCategoryName, product?.analyticsSubcategoryName)
                        },
                        targetProduct?.let {
                            ReferenceProduct(it.catalogId, targetProduct?.catalogType, targetProduct?.title, targetProduct?.analyticsCategoryName, targetProduct?.analyticsSubcategoryName)
                        }
                    )

                    // Custom Load State
                    remoteDataLoadState = LoadStateEnum.LOADED
                }
                // Error
                else {

                    // The error state carries the failed response, and exchangeEnabled stays
                    // unchanged so the exchange can be tried again.
                    exchangeProductData.value = DigitalLicenseExchangeProductData(ViewModelDataStatusEnum.LOAD_ERROR, selectBookResponse.response)

                    // Custom Load State
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }
}
