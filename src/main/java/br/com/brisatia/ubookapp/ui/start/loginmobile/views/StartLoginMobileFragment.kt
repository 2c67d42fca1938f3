/*
 * Drives a two-step phone login screen in Compose: the first step sends the area code and number
 * to start an SMS login, and the second sends the received code to validate it. onCreateView wires
 * three handlers and passes them, with the view model's state flows, to StartLoginMobilePage. The
 * start and validate calls run on the IO dispatcher, and their results come back on the main
 * thread to the top-level result functions. The view model holds the phone fields, the code, which
 * container is shown and the countdown labels, and the page, the handlers and the timer all share
 * it. A started login switches to the code step and runs a 60-second countdown, which is stopped
 * by cancel, by the countdown's own end or by a successful validation.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.systemservice.CustomerSystemServiceLoginWithSmsValidateData
import com.brisatia.systemservice.CustomerSystemServiceLoginWithSmsStartData
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.composables.StartLoginMobilePage
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartLoginMobileFragment : BaseFragment() {
    companion object {
        fun newInstance() = StartLoginMobileFragment()
    }

    /**
     * Holds the running timer so stopCountDown can cancel it; it stays null until the first
     * countdown starts.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Sent as the carrier argument on both the start call and the validate call.
     */
    private val loginCarrier = "123"
    private val countDownInMilliseconds: Long = 60000 //1 minute

    /**
     * Internal so the top-level result functions can reach the shared state through the fragment.
     */
    internal val viewModel: StartLoginMobileViewModel by viewModels { getViewModelFactory() }

    /**
     * Empty defaults until onCreateView assigns the real handlers; the page receives whatever is
     * assigned here when it composes.
     */
    internal var onLoginClick: () -> Unit = {}
    internal var onLoginSMSValidate: () -> Unit = {}
    internal var onCancelClick: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        // Shows the progress dialog that loginStartResult hides, then reads the current phone
        // fields; both must be non-null here or the non-null assertion throws.
        this.onLoginClick = {
            UIUtil.showProgressDialog(
                context,
                Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_progress_message],
                false
            )

            val loginPhoneDDD: String = viewModel.loginPhoneDDD.asStateFlow().value!!

            val loginPhoneNumber: String = viewModel.loginPhoneNumber.asStateFlow().value!!

            onLogin(loginPhoneDDD, loginPhoneNumber, this.loginCarrier)
        }

        // Follows the login flow but also reads the code typed in the second step;
        // loginSmsValidateResult hides the dialog.
        this.onLoginSMSValidate = {
            UIUtil.showProgressDialog(
                context,
                Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_progress_message],
                false
            )

            val loginPhoneDDD: String = viewModel.loginPhoneDDD.asStateFlow().value!!

            val loginPhoneNumber: String = viewModel.loginPhoneNumber.asStateFlow().value!!

            val loginCarrier: String = this.loginCarrier

            val loginActivationCode: String = viewModel.activationCode.asStateFlow().value!!

            onLoginSMSValidate(loginPhoneDDD, loginPhoneNumber, loginCarrier, loginActivationCode)
        }

        // Clears the typed code, stops the timer and toggles the container back, so a later start
        // begins with an empty code.
        this.onCancelClick = {
            viewModel.activationCode.value = ""

            stopCountDown()

            viewModel.toggleContainer()
        }

        val composeView = ComposeView(requireContext())

        composeView.setContent {
            AppCompatTheme {
                // collectAsState subscribes to the view model's flows, so any change from the
                // handlers or the timer recomposes the page.
                val containerStepOne = viewModel.containerStepOne.collectAsState()

                val viewModelInstance = viewModel
                val functionLoginClick = this.onLoginClick
                val functionLoginSMSValidate = this.onLoginSMSValidate
                val functionCancel = this.onCancelClick

                val fullTimeLabel = viewModel.fullTimeUntilSmsReach.collectAsState()
                val timeLabel = viewModel.timeUntilSmsReach.collectAsState()
                val showTime = viewModel.showTime.collectAsState()

                // containerStepOne and showTime must hold a value or the assertions throw; the two
                // labels fall back to an empty string.
                StartLoginMobilePage(
                    viewModelInstance,
                    containerStepOne.value!!,
                    functionLoginClick,
                    functionLoginSMSValidate,
                    functionCancel,
                    fullTimeLabel.value ?: "",
                    timeLabel.value ?: "",
                    showTime.value!!
                )
            }
        }

        return composeView
    }

    override fun getScreenNameForAnalytics(): String {
        return "Home - Login - Mobile"
    }

    private fun onLogin(
        loginPhoneDDD: String,
        loginPhoneNumber: String,
        loginCarrier: String
    ) {
        // Hyphens are stripped before sending, so 99999-1234 is sent as 999991234; the area code
        // is sent as typed.
        val formattedPhoneNumber = loginPhoneNumber.replace("-", "")

        UIUtil.hideKeyboard(activity)

        // The network call runs on the IO dispatcher; the switch to Main before handling the
        // result is needed because the handler touches dialogs and view-model state.
        launch(Dispatchers.IO) {
            val loginResult =
                CustomerSystemService.loginWithSmsStart(
                    formattedPhoneNumber,
                    loginPhoneDDD,
                    loginCarrier
                )

            withContext(Dispatchers.Main) {
                loginStartResult(
                    this@StartLoginMobileFragment,
                    loginResult
                )
            }
        }
    }

    private fun onLoginSMSValidate(
        loginPhoneDDD: String,
        loginPhoneNumber: String,
        loginCarrier: String,
        loginActivationCode: String
    ) {
        val formattedPhoneNumber = loginPhoneNumber.replace("-", "")

        UIUtil.hideKeyboard(activity)

        launch(Dispatchers.IO) {
            // The argument order differs from loginWithSmsStart: here the code comes before the
            // carrier.
            val loginResult =
                CustomerSystemService.loginWithSmsValidate(
                    formattedPhoneNumber,
                    loginPhoneDDD,
                    loginActivationCode,
                    loginCarrier
                )

            withContext(Dispatchers.Main) {
                loginSmsValidateResult(
                    this@StartLoginMobileFragment,
                    loginResult
                )
            }
        }
    }

    internal fun startCountDown() {
        // toggleShowTime is called only when the flag is not already true, so the time is shown
        // once the countdown starts.
        if (this.viewModel.showTime.value != true) this.viewModel.toggleShowTime()

        // Both labels start from the full 60000 ms; only timeUntilSmsReach changes afterwards, so
        // fullTimeUntilSmsReach keeps the total.
        this.viewModel.timeUntilSmsReach.value =
            Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)

        this.viewModel.fullTimeUntilSmsReach.value =
            Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)

        // Ticks about every 1000 ms; a tick with 45000 ms left writes the formatted 45000 to
        // timeUntilSmsReach.
        countDownTimer = object : CountDownTimer(countDownInMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                viewModel.timeUntilSmsReach.value =
                    Utils.toClockTimestampInSecondsFormat(millisUntilFinished)
            }

            // At the end the label goes back to the full minute, and stopCountDown turns the time
            // flag off if it is still on.
            override fun onFinish() {
                viewModel.timeUntilSmsReach.value = Utils
                    .toClockTimestampInSecondsFormat(0)

                viewModel.timeUntilSmsReach.value = Utils
                    .toClockTimestampInSecondsFormat(countDownInMilliseconds)

                stopCountDown()
            }
        }.start()
    }

    /**
     * toggleShowTime flips the flag rather than setting it, so it is only called while the time
     * is shown; calling this both from onFinish and from cancel, or twice in a row, leaves it hidden.
     */
    internal fun stopCountDown() {
        if (this.viewModel.showTime.value == true) this.viewModel.toggleShowTime()

        // The cancel is skipped when no timer has been started yet.
        countDownTimer?.cancel()
    }

    /**
     * Does the same as a successful start result: switch to the code step, then start the
     * countdown.
     */
    internal fun showLoginActivationContainer() {
        this.viewModel.toggleContainer()

        this.startCountDown()
    }
}

/**
 * A started SMS login moves the page to the code step and starts the countdown; otherwise the
 * response message is shown.
 */
private fun loginStartResult(fragment: StartLoginMobileFragment, data: CustomerSystemServiceLoginWithSmsStartData) {
    UIUtil.hideProgressDialog()
    // The dialog is hidden before this check so it never stays up; if the fragment is already
    // detached, the result is dropped and nothing is shown.
    val context = fragment.context ?: return
    if (data.response.success) {
        fragment.viewModel.toggleContainer()
        fragment.startCountDown()
    } else {
        UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN))
    }
}

/**
 * A validated code logs the customer in as the other login methods do: main screen on success,
 * the response message otherwise.
 */
private fun loginSmsValidateResult(fragment: StartLoginMobileFragment, data: CustomerSystemServiceLoginWithSmsValidateData) {
    UIUtil.hideProgressDialog()
    val context = fragment.context ?: return
    if (data.response.success) {
        // Cancels the timer before leaving, so its ticks stop writing to the view model.
        fragment.stopCountDown()
        AppEvents.onLogin("sms")
        AppEvents.onCustomerDataChanged()
        AppUtil.goToMainActivity(context)
    } else {
        UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN))
    }
}

