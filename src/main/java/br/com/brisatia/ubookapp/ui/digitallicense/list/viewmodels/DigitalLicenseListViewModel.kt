/*
 * Loads the customer's subscription addons for the digital license list. onLoadNewData publishes
 * LOAD_START and fetches with the customer token off the main thread. Back on Main, it either
 * stores the list and reports LOAD_SUCCESS, or reports LOAD_ERROR with the response.
 * remoteDataLoadState is set to match the outcome.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.DigitalLicenseSystemService

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class DigitalLicenseListViewModel : BaseViewModel() {
    /**
     * Null until the first successful load; a failed load leaves any earlier list in place.
     */
    val subscriptionAddonList by lazy {
        MutableStateFlow<ArrayList<SubscriptionAddon>?>(null)
    }
    val data by lazy {
        MutableStateFlow<DigitalLicenseListData?>(null)
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        data.value = DigitalLicenseListData(ViewModelDataStatusEnum.LOAD_START)
        // The view model itself is the coroutine scope; the fetch runs on IO, results are applied on Main
        launch(Dispatchers.IO) {
            val listDigitLic = DigitalLicenseSystemService.getAll(CustomerHelper.getToken())
            withContext(Dispatchers.Main) {
                if (listDigitLic.response.success) {
                    // Assigned before data switches to LOAD_SUCCESS, so an observer reacting to
                    // success already finds the list.
                    subscriptionAddonList.value = listDigitLic.list
                    data.value = DigitalLicenseListData(ViewModelDataStatusEnum.LOAD_SUCCESS)
                    remoteDataLoadState = LoadStateEnum.LOADED
                } else {
                    data.value = DigitalLicenseListData(ViewModelDataStatusEnum.LOAD_ERROR, listDigitLic.response)
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun refresh() {
        // Does nothing while a load is running; otherwise the state is reset to NOT_LOADED before
        // validateLoadData is called again.
        if (isRemoteDataLoading()) return
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
        validateLoadData()
    }
}
