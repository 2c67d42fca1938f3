/*
 * Adapts the view model to a (String) -> Unit callback that writes each edited phone number into
 * loginPhoneNumber.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

internal class CellPhoneUpdater(private val viewModel: StartLoginMobileViewModel) : (String) -> Unit {
    override fun invoke(updated: String) {
        viewModel.cellPhoneUpdate(updated)
    }
}
