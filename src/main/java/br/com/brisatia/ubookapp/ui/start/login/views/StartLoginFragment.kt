/*
 * Shows the login screen as a Compose page hosted in a fragment and runs three sign-in routes:
 * email and password, Facebook, and Google. onCreate runs first and sets up the Facebook
 * callbacks, the Google client and the activity result launcher. onCreateView then builds the
 * click handlers, reads the marketplace and environment flags, and passes them all to
 * StartLoginPage. Every login request shows a progress dialog and calls CustomerSystemService on
 * the IO dispatcher. It then switches back to the main dispatcher to hide the dialog and either
 * open the main activity or show the server's error message.
 */
package br.com.brisatia.ubookapp.ui.start.login.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.composables.StartLoginPage
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartLoginFragment: BaseFragment() {
    companion object {
        fun newInstance() = StartLoginFragment()
    }

    /**
     * The same instance is passed to StartLoginPage, and doLogin reads the username and password
     * from its startLogin value, so the form state lives here rather than in the fragment.
     */
    private val viewModel: StartLoginViewModel by viewModels { getViewModelFactory() }

    /**
     * These start as no-ops and are replaced in onCreateView before setContent runs, so the page
     * is composed with the real handlers.
     */
    private var onClickForgotPassword: () -> Unit = {}
    private var onConfirmButton: () -> Unit = {}
    private var onClickFacebookLogin: () -> Unit = {}
    private var onClickGoogleLogin: () -> Unit = {}
    private var onConfirmActivateAccountButton: () -> Unit = {}
    private var onClickSignUp: () -> Unit = {}

    /**
     * Built in onCreate from the context available then; it stays null if the fragment had no
     * context at that point.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Registered in onCreate because the Activity Result API only accepts registration before the
     * fragment is started.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Filled in onCreateView and passed to StartLoginPage without further changes.
     */
    private var hasFacebookLogin: Boolean = false
    private var hasGoogleLogin: Boolean = false
    private var hasSignup: Boolean = false
    private var isTelcel: Boolean = false
    private var isBrisatiaKids: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Each lambda only forwards to a private method, so the page never calls into the
        // fragment's internals directly.
        onClickForgotPassword = { onForgotPassword() }
        onConfirmButton = { doLogin() }
        onClickFacebookLogin = { loginFacebook() }
        onClickGoogleLogin = { googleSigning() }
        // Checked in order, so a Telcel environment wins over Claro and Brisatia Jornais. In any
        // other environment the button does nothing.
        onConfirmActivateAccountButton = {
            if (isTelcel) {
                Utils.openExternalURL(context, "https://shop-portal.example/index.php/activate")
            } else if (EnvironmentHelper.isClaro()) {
                Utils.openExternalURL(context, "https://books-portal.example/activate")
            } else if (EnvironmentHelper.isBrisatiaJornais()) {
                Utils.openExternalURL(context, MarketplaceHelper.getMarketplaceUrl() + "/vivo")
            }
        }
        onClickSignUp = { AppUtil.goToHomeSignUpActivity(context) }

        // Read again every time the view is created, after the handlers are set and before the
        // page is composed.
        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        hasSignup = ApplicationCore.shared().marketplace.hasSignup
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids()

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    StartLoginPage(
                        viewModel,
                        onConfirmButton,
                        onClickForgotPassword,
                        onClickFacebookLogin,
                        onClickGoogleLogin,
                        hasFacebookLogin,
                        hasGoogleLogin,
                        hasSignup,
                        isTelcel,
                        isBrisatiaKids,
                        onConfirmActivateAccountButton,
                        onClickSignUp,
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the host activity's status bar to the home background colour while this screen is
        // shown.
        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)
        // Does nothing when the marketplace has no Facebook login, so the callbacks are registered
        // only for marketplaces that offer it.
        setupFacebookLogin()
        setGoogleSignInClient(context)

        // The returned intent is turned into a sign-in Task. A cancelled or failed attempt
        // surfaces as an ApiException inside googleHandleSignInResult rather than here.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            googleHandleSignInResult(task)
        }
    }

    private fun onForgotPassword() {
        AppEvents.onForgetPassword()
        val url = String.format(Locale.getDefault(), "%s/forgotPassword/?target=app", MarketplaceHelper.getMarketplaceUrl())
        AppUtil.goToWebViewActivity(context, Kite.string[R.string.title_activity_forgot_password], url)
    }

    private fun googleSigning() {
        doGoogleSignIn()
    }

    private fun loginFacebook() {
        // This dialog is shown before the Facebook flow starts and is hidden only by one of the
        // three callbacks set in setupFacebookLogin.
        UIUtil.showProgressDialog(context)

        // The permission scope is fetched off the main thread, and the Facebook login itself is
        // then started back on the main thread.
        launch(Dispatchers.IO) {
            val permissions = CustomerSystemService.getFacebookScope()
            withContext(Dispatchers.Main) {
                FacebookUtils.logInWithReadPermissions(this@StartLoginFragment, permissions.scope)
            }
        }
    }

    private fun setupFacebookLogin() {
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) {
            return
        }

        // The first callback receives the access token and the second an error message; the third
        // takes no argument and only hides the dialog.
        FacebookUtils.setupCallbackManager(
            { accessToken ->
                UIUtil.hideProgressDialog()
                doFacebookLoginWithAccessToken(accessToken)
            },
            { error ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], error)
            },
            { UIUtil.hideProgressDialog() }
        )
    }

    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        // A null token ends the flow quietly, since the callback has already hidden the progress
        // dialog.
        accessToken ?: return
        UIUtil.showProgressDialog(
            context,
            Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_progress_processing],
            false
        )

        // The push notification token is read and sent with the Facebook token in the same
        // background call.
        launch(Dispatchers.IO) {
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()
            val data =
                CustomerSystemService.loginWithFacebook(accessToken, pushNotificationToken, true)
            withContext(Dispatchers.Main) {
                // If the fragment lost its context while the request ran, the result is dropped
                // and no navigation or dialog follows.
                context?.let {
                    UIUtil.hideProgressDialog()
                    if (data.response.success) {
                        AppEvents.onLogin("facebook")
                        AppEvents.onCustomerDataChanged()
                        AppUtil.goToMainActivity(it)
                    } else {
                        // ResponseUtils builds the text shown to the user from the failed
                        // response, using the LOGIN source.
                        val message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], message)
                    }
                }
            }
        }
    }

    private fun doLogin() {
        // Without a context no dialog can be shown, so the login is not attempted at all.
        context ?: return
        // Missing form state becomes empty strings, which are sent as they are; no check is made
        // here.
        val email = viewModel.startLogin.value?.username ?: ""
        val password = viewModel.startLogin.value?.password ?: ""

        UIUtil.showProgressDialog(
            context,
            Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_progress_processing],
            false
        )

        launch(Dispatchers.IO) {
            val pushNotificationToken = SharedDataHelper.getPushNotificationToken()
            // Runs on the IO dispatcher together with the push token lookup, so the network call
            // stays off the main thread.
            val data =
                CustomerSystemService.login(email, password, pushNotificationToken)

            withContext(Dispatchers.Main) {
                context?.let {
                    UIUtil.hideProgressDialog()
                    if (data.response.success) {
                        AppEvents.onLogin("email")
                        AppEvents.onCustomerDataChanged()
                        AppUtil.goToMainActivity(it)
                    } else {
                        val message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], message)
                    }
                }
            }
        }
    }

    private fun setGoogleSignInClient(context: Context?) {
        // Asks for an ID token for the configured web client id, plus the email. The ID token is
        // what doGoogleLoginWithAccessToken sends to the server.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string[R.string.default_web_client_id])
            .requestEmail()
            .build()

        googleSignInClient = context?.let {
            GoogleSignIn.getClient(it, gso)
        }
    }

    private fun doGoogleSignIn() {
        // Signing out first clears the cached Google account, so the account picker is offered
        // again instead of silently reusing the last one.
        googleSignInClient?.signOut()
        val signInIntent = googleSignInClient?.signInIntent
        resultLauncher?.launch(signInIntent!!)
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, so a successful path always has
            // an account here.
            val account = completedTask.getResult(ApiException::class.java)
            doGoogleLoginWithAccessToken(account.idToken.toString())
        } catch (e: ApiException) {
            Logger.e("[StartLoginFragment : googleHandleSignInResult] Login with Google failed with status: " + e.statusCode)
            // A user cancel is only logged. Any other status code, for example a network failure,
            // also shows the generic connection error.
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                context?.let {
                    UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], Kite.string[R.string.error_generic_connection])
                }
            }
        }
    }

    private fun doGoogleLoginWithAccessToken(accessToken: String?) {
        accessToken ?: return
        UIUtil.showProgressDialog(
            context,
            Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_progress_processing],
            false
        )

        launch(Dispatchers.IO) {
            // Unlike the email and Facebook routes, only the Google token is sent here; no push
            // notification token is included.
            val data = CustomerSystemService.loginWithGoogle(accessToken)
            withContext(Dispatchers.Main) {
                context?.let {
                    UIUtil.hideProgressDialog()
                    if (data.response.success) {
                        AppEvents.onLogin("google")
                        AppEvents.onCustomerDataChanged()
                        AppUtil.goToMainActivity(it)
                    } else {
                        val message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], message)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Clears the Facebook callbacks registered in setupFacebookLogin so they no longer point
        // at this destroyed fragment.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }
}
