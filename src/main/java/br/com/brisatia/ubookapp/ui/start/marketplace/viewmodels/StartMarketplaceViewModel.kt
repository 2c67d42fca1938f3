/*
 * Supplies the marketplace picker with the non-hidden marketplaces and the current pick. Each is
 * held in a StateFlow that stays null until a load or a selection fills it.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartMarketplaceViewModel : BaseViewModel() {

    val listData: MutableStateFlow<ArrayList<Marketplace>?> by lazy {
        MutableStateFlow(null)
    }

    val marketplace: MutableStateFlow<Marketplace?> by lazy {
        MutableStateFlow(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        // Hidden entries are dropped and the rest are wrapped in an ArrayList to match the flow's
        // type. If no entry is visible, the flow holds an empty list rather than null.
        listData.value = ArrayList(ApplicationCore.shared().marketplaceList.filterNot { it.hidden })
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun selectMarketplace(marketplace: Marketplace) {
        this.marketplace.value = marketplace
    }

    override fun needLoadNewData(): Boolean {
        return true
    }
}
