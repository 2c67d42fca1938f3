/*
 * Holds the mobile login form's state as public StateFlows: the DDD, phone and activation code
 * texts, which step container shows, two SMS countdown texts and whether the time is shown. The
 * updater callbacks write the text fields through the update methods, and the two toggles flip the
 * flags.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginMobileViewModel : BaseViewModel() {
    val loginPhoneDDD: MutableStateFlow<String?> by lazy { MutableStateFlow(null) }
    val loginPhoneNumber: MutableStateFlow<String?> by lazy { MutableStateFlow(null) }
    val activationCode: MutableStateFlow<String?> by lazy { MutableStateFlow(null) }
    val containerStepOne by lazy { MutableStateFlow<Boolean?>(null) }
    val fullTimeUntilSmsReach by lazy { MutableStateFlow<String?>(null) }
    val timeUntilSmsReach by lazy { MutableStateFlow<String?>(null) }
    val showTime by lazy { MutableStateFlow<Boolean?>(null) }

    /**
     * Assigning each lazy flow here creates it at construction and leaves none null, which the !!
     * in both toggles depends on.
     */
    init {
        loginPhoneDDD.value = ""
        loginPhoneNumber.value = ""
        activationCode.value = ""
        containerStepOne.value = true
        fullTimeUntilSmsReach.value = ""
        timeUntilSmsReach.value = ""
        showTime.value = true
    }

    override fun needLoadNewData(): Boolean = true
    override fun onLoadNewData() {
        super.onLoadNewData()
        // Sets the state to LOADED at once, with no remote fetch in between.
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun dddUpdate(updated: String) {
        loginPhoneDDD.value = updated
    }

    fun cellPhoneUpdate(updated: String) {
        loginPhoneNumber.value = updated
    }

    fun activationCodeUpdate(updated: String) {
        activationCode.value = updated
    }

    fun toggleContainer() {
        // Step one starts true, so the first call hides it.
        containerStepOne.value = !containerStepOne.value!!
    }

    fun toggleShowTime() {
        showTime.value = !showTime.value!!
    }
}
