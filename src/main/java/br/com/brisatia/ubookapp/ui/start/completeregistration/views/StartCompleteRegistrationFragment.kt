/*
 * Shows a Compose screen where the customer confirms an email address, or leaves it by skipping or
 * by logging out. onCreateView installs the close and confirm handlers before it builds the
 * ComposeView, so the page gets working lambdas. The view model holds the email that the page
 * edits and that doUpdate reads. The email update and the logout follow the same sequence: show a
 * progress dialog, call the customer service on the IO dispatcher, then hide the dialog on the
 * main thread and open the main activity only if the result has no error.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.composables.StartCompleteRegistrationPage
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartCompleteRegistrationFragment : BaseFragment() {

    private val viewModel: StartCompleteRegistrationViewModel by viewModels {
        viewModelFactory
    }

    // No-op until onCreateView installs the real handlers
    private var onClickClose: () -> Unit = {}

    private var onConfirmButton: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Close sets the update-email skip flag before it opens the main activity. Confirming goes
        // through doUpdate instead.
        onClickClose = {
            SharedDataHelper.setUpdateEmailSkip(true)
            AppUtil.goToMainActivity(context)
        }

        onConfirmButton = {
            doUpdate()
        }

        // The page and doUpdate are given the same view model, so both use the same email state.
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    StartCompleteRegistrationPage(viewModel, onConfirmButton, onClickClose)
                }
            }
        }
    }

    private fun doUpdate() {
        UIUtil.hideKeyboard(activity)

        // Reads the current email at the moment of confirming; a null value becomes an empty
        // string instead of throwing.
        val email = viewModel.email.value?.toString().orEmpty()

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )

        // launch is called without a receiver, so BaseFragment must provide the coroutine scope.
        // The service call runs off the main thread.
        launch (Dispatchers.IO) {

            val data = CustomerSystemService.updateEmail(
                email,
                true,
                true
            )

            withContext(Dispatchers.Main){
                UIUtil.hideProgressDialog()

                // If the error is not null, the dialog is still hidden and the user stays on this
                // screen, with no message shown here.
                if (data.error == null) {
                    AppUtil.goToMainActivity(context)
                }
            }
        }
    }

    /**
     * Back does not navigate directly. It asks for confirmation and always returns false. Only the
     * OK choice logs out, and the cancel lambda does nothing.
     */
    override fun onBackPressed(): Boolean {
        UIUtil.showDoubleChoiceAlert(
            context,
            Kite.string.get(R.string.dialog_exit_from_complete_register),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_ok_button),
            Kite.string.get(R.string.cancel),
            {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )

                launch (Dispatchers.IO) {
                    val data = CustomerSystemService.logout()

                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()

                        // As with the email update, a failed logout leaves the user on this
                        // screen.
                        if (data.error == null) {
                            AppUtil.goToMainActivity(context)
                        }
                    }
                }
            },
            {}
        )

        return false
    }

    override fun getScreenNameForAnalytics() = "Home - Completar Cadastro"

    companion object {
        @JvmStatic
        fun newInstance(): StartCompleteRegistrationFragment {
            return StartCompleteRegistrationFragment()
        }
    }
}
