/*
 * Holds sign-up form state: a StartSignUp whose four fields the update methods set in place, and
 * an acceptance flag that toggleAcceptance flips. Loading needs no fetch; onLoadNewData only marks
 * the remote data as LOADED.
 */
package br.com.brisatia.ubookapp.ui.start.signup.viewmodel

import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartSignUpViewModel : BaseViewModel() {

    val startSignUp: MutableStateFlow<StartSignUp?> by lazy { MutableStateFlow<StartSignUp?>(null) }

    var acceptance: MutableStateFlow<Boolean> = MutableStateFlow(false)

    init {
        startSignUp.value = StartSignUp("", "", "", "")
    }

    override fun needLoadNewData(): Boolean = true

    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun signUpNicknameUpdate(updated: String) {
        // Sets the field on the object the flow already holds, so the flow's value reference stays
        // the same; if the value is null, the safe call makes this do nothing.
        startSignUp.value?.nickname = updated
    }

    fun signUpUsernameUpdate(updated: String) {
        startSignUp.value?.username = updated
    }


    fun signUpPasswordUpdate(updated: String) {
        startSignUp.value?.password = updated
    }

    fun signUpPasswordConfirmUpdate(updated: String) {
        startSignUp.value?.passwordConfirm = updated
    }

    fun toggleAcceptance() {
        acceptance.value = !acceptance.value
    }
}
