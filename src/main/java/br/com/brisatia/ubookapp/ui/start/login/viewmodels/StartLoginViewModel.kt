/*
 * Keeps a login form's username and password in a state flow and marks loading finished once the
 * base load step returns.
 */
package br.com.brisatia.ubookapp.ui.start.login.viewmodels

import br.com.brisatia.ubookapp.model.StartLogin
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartLoginViewModel : BaseViewModel() {

    val startLogin: MutableStateFlow<StartLogin?> by lazy {
        MutableStateFlow(null)
    }

    /**
     * Seeds an empty login so the update methods have an object to change.
     */
    init {
        val login = StartLogin("", "")
        startLogin.value = login
    }

    override fun needLoadNewData(): Boolean {
        return true;
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    fun loginUsernameUpdate(updated: String) {
        // Mutates the held object in place; the flow keeps the same reference, so collectors get
        // no new emission.
        startLogin.value?.apply { username = updated }
    }

    fun loginPasswordUpdate(updated: String) {
        startLogin.value?.apply { password = updated }
    }
}
