/*
 * Loads a product's chapters, its same-series products and its recommendations on a background
 * coroutine, then publishes them through state flows on the main thread. `product` must be set
 * before `onLoadNewData` runs. `chapterList`, `seriesProductsList` and the value of
 * `recommendedProductListData` double as caches, so each list is fetched only while it is still
 * null. `listData` marks the start and end of a load, and `chapterListData` is rebuilt by
 * `searchForChapters` from the cached chapter list whenever the filter text changes.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum.LOAD_EMPTY
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum.LOAD_START
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum.LOAD_SUCCESS
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ProductDetailsViewModel : BaseViewModel() {

    // **********************************************************************************************
    //                                  Class properties
    // **********************************************************************************************
    lateinit var product : Product
    /**
     * Cache for the series list: null means not fetched yet, and a failed fetch leaves an empty
     * list, so it is not requested again.
     */
    private var seriesProductsList : ArrayList<Product>? = null
    /**
     * Full, unfiltered chapter cache, with the same null-means-not-fetched rule;
     * `searchForChapters` filters it but never changes it.
     */
    var chapterList : ArrayList<ProductChapter>? = null
    // **********************************************************************************************
    //                                State flow observables
    // **********************************************************************************************
    val recommendedProductListData: MutableStateFlow<ArrayList<Product>?> by lazy {
        // Null until the first recommendation fetch completes, and `onLoadNewData` checks it for
        // null to decide whether to fetch.
        MutableStateFlow(null)
    }

    /**
     * Holds only the filtered view of `chapterList` last produced by `searchForChapters`.
     */
    val chapterListData: MutableStateFlow<ProductDetailsChapterListData?> by lazy {
        MutableStateFlow(null)
    }

    val seriesProductsListData: MutableStateFlow<ProductDetailsSeriesProductsListData?> by lazy {
        MutableStateFlow(null)
    }

    /**
     * Overall load status for the screen, separate from the per-list flows.
     */
    val listData: MutableStateFlow<ProductDetailsListData?> by lazy {
        MutableStateFlow(null)
    }

    val hasInBundleDigitalLicenses: MutableStateFlow<Boolean?> by lazy {
        // Starts as false rather than null; this class only ever sets it to true and never resets
        // it.
        MutableStateFlow(false)
    }

    // **********************************************************************************************
    //                                  Class methods
    // **********************************************************************************************
    override fun onLoadNewData() {
        super.onLoadNewData()
        // Emitted on the calling thread before the coroutine starts, so observers see LOAD_START
        // before any result.
        listData.value = ProductDetailsListData(LOAD_START)

        // The three requests below run one after another on this single IO coroutine, not in
        // parallel.
        this.launch(Dispatchers.IO) {
            Logger.d("[ProductDetailsViewModel : onLoadNewData] Start load new data")
            var chaptersReturnData : ProductSystemServiceGetChaptersData? = null
            var serieProductsReturnData : ProductSystemServiceGetListBySerieIdData? = null
            var productRecommendationReturnData : ProductSystemServiceGetListByRecommendationData? = null

            if (chapterList == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Load chapter list")
                // Fetched only while the chapter cache is empty; the ordering comes from
                // `SharedDataHelper` for this product.
                chaptersReturnData = ProductSystemService.getChapters(
                    product.catalogId,
                    SharedDataHelper.getProductChapterOrder(product),
                    true
                )
            }

            if (seriesProductsList == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Load series products list")
                serieProductsReturnData = ProductSystemService.getListBySerieId(
                    product.catalogId,
                    0,
                    50
                )
            }

            if (recommendedProductListData.value == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Load recommendation list")
                productRecommendationReturnData = ProductSystemService.getListByRecommendation(
                    product.catalogId
                )
            }

            // `getBundleDigitalLicense` checks the same flag again, so this first test only avoids
            // the lookup. A MutableStateFlow value may be written from this IO thread.
            if(EnvironmentUtil.hasBundleDigitalLicensesCheckOnProductDetails && getBundleDigitalLicense() != null ){
                hasInBundleDigitalLicenses.value = true
            }

            // All cache assignments and the remaining flow emissions happen on the main thread.
            withContext(Dispatchers.Main) {
                chaptersReturnData?.let {
                    if (it.response.success) {
                        // The null check is repeated in case the cache was filled while the
                        // request was running.
                        if (chapterList == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify chapter list")
                            chapterList = it.list

                        }
                    } else {
                        // A failed request stores an empty list, so later loads treat chapters as
                        // already loaded and do not retry.
                        if (chapterList == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify chapter list as empty")
                            chapterList = ArrayList()
                        }
                    }
                    // An empty search term matches every title because `contains("")` is always
                    // true. This publishes the whole chapter list, or LOAD_EMPTY when there are no
                    // chapters.
                    searchForChapters("")
                }

                serieProductsReturnData?.let {
                    if (it.response.success) {
                        if (seriesProductsList == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify series products list")
                            seriesProductsList = it.list
                        }
                    } else {
                        if (seriesProductsList == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify chapter list as empty")
                            seriesProductsList = ArrayList()
                        }
                    }

                    // The branches above leave `seriesProductsList` non-null, so the `!!` cannot
                    // throw here. A failed fetch is still published as LOAD_SUCCESS with an empty
                    // list.
                    seriesProductsListData.value = ProductDetailsSeriesProductsListData(
                        status = LOAD_SUCCESS,
                        seriesProductsList = seriesProductsList!!
                    )
                }

                productRecommendationReturnData?.let {
                    if (it.response.success) {
                        if (recommendedProductListData.value == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify recommendation list")
                            recommendedProductListData.value = it.list
                        }
                    } else {
                        if (recommendedProductListData.value == null) {
                            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify recommendation list as empty")
                            recommendedProductListData.value = ArrayList()
                        }
                    }
                }

                // Reported as success even when some requests failed, because each failure was
                // already turned into an empty list.
                listData.value = ProductDetailsListData(LOAD_SUCCESS)
                // Sets the base class's load state to NOT_LOADED after every completed load.
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
        }
    }

    /**
     * Keeps the chapters whose title contains `terms`, ignoring case; for example, "intro" matches
     * "Introduction". Does nothing while `chapterList` is still null.
     */
    fun searchForChapters(terms : String) {
        chapterList?.let {
            val filteredInstitutionList = it.filter { instituitionObject ->
                instituitionObject.title.contains(terms, true)
            }

            if (filteredInstitutionList.isEmpty()) {
                // The status-only constructor leaves `chapterList` as an empty list, so observers
                // should read the status rather than the list.
                chapterListData.value = ProductDetailsChapterListData(LOAD_EMPTY)
            } else {
                chapterListData.value = ProductDetailsChapterListData(
                    status = LOAD_SUCCESS,
                    chapterList = filteredInstitutionList
                )
            }
        }
    }

    /**
     * Returns the first bundle license on the current customer whose product `catalogId` equals
     * this product's. Returns null when the flag is off, there is no customer or license list, or
     * nothing matches. Reads `product`, so it must be set first.
     */
    fun getBundleDigitalLicense(): SubscriptionAddon? {

        if(EnvironmentUtil.hasBundleDigitalLicensesCheckOnProductDetails){
            var customer = ApplicationCore.shared()?.customer


            return customer?.bundleDigitalLicenses?.firstOrNull { bundleDigitalLicenses ->
                bundleDigitalLicenses.product.catalogId == product.catalogId
            }
        }

       return null
    }


    // **********************************************************************************************
    //                                  Override methods
    // **********************************************************************************************
    override fun needLoadNewData(): Boolean {
        // Always true; repeat fetching is avoided by the null checks in `onLoadNewData`, not here.
        return true
    }

    // **********************************************************************************************
    //                                  Class ViewModel data objects
    // **********************************************************************************************

    open class ProductDetailsListData(status: ViewModelDataStatusEnum)
        : BaseViewModelData(status, null)

    /**
     * One constructor takes only a status and leaves the list empty; the other also takes the
     * filtered chapters to show.
     */
    open class ProductDetailsChapterListData : BaseViewModelData {
        var chapterList: List<ProductChapter> = ArrayList()

        constructor(status: ViewModelDataStatusEnum) : super(status, null)

        constructor(status: ViewModelDataStatusEnum,
                    chapterList: List<ProductChapter>
        ) : super(status, null) {
            this.chapterList = chapterList
        }
    }

    /**
     * Always built with a list, which is empty when the series request failed.
     */
    open class ProductDetailsSeriesProductsListData(status: ViewModelDataStatusEnum,
                                                    var seriesProductsList: List<Product>
    ) : BaseViewModelData(status, null)
}
