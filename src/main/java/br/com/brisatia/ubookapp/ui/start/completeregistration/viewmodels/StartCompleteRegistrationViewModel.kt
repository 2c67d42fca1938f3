/*
 * Holds the registration email in a state flow that starts as null and is overwritten by
 * emailUpdate on each edit; a data load only marks the remote state as loaded.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartCompleteRegistrationViewModel : BaseViewModel() {

    //data
    val email: MutableStateFlow<String?> by lazy {
        MutableStateFlow(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun emailUpdate(updated: String) {
        email.value = updated
    }

    override fun needLoadNewData(): Boolean = true
}
