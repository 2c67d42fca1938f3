/*
 * Hosts the Compose sign-up page and connects its buttons to email sign-up, Facebook and Google
 * login, and the terms and privacy web pages. onCreate prepares the Facebook callback, the Google
 * client and the activity-result launcher before any view exists. onCreateView then fills the
 * callback fields and feature flags and draws the page only once the view model's startSignUp
 * state is non-null. Each network action shows a progress dialog, calls the service on
 * Dispatchers.IO, switches back to Main and ends in applyLoginResult, which hides the dialog and
 * either opens the main screen or shows an error.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views

import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Response
import com.brisatia.systemservice.CustomerSystemServiceLoginWithGoogleData
import com.brisatia.systemservice.CustomerSystemServiceSignupData
import com.brisatia.systemservice.CustomerSystemServiceLoginWithFacebookData
import com.brisatia.systemservice.CustomerSystemServiceGetFacebookScopeData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.composables.StartSignUpPage
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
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
import kotlinx.coroutines.flow.asStateFlow

@Suppress("PROTOTYPE_IN_MAIN_SOURCE_SET", "PROTOTYPE_IN_MAIN_SOURCE_SET")
class StartSignUpFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments; all screen state comes from the view model and the shared
         * application core.
         */
        fun newInstance() : StartSignUpFragment{
            return StartSignUpFragment()
        }
    }

    /**
     * Scoped to this fragment and built by the viewModelFactory extension; it is created lazily,
     * on first access in onCreateView.
     */
    private val viewModel by viewModels<StartSignUpViewModel>(factoryProducer = { viewModelFactory })

    /**
     * Stays null until setGoogleSignInClient runs in onCreate, and remains null if the context was
     * null at that point.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Assigned in onCreate because the Activity Result API requires registration before the
     * fragment is started.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A read-only view of the view model's form state; it is collected inside the composition,
        // so the page recomposes whenever the view model publishes a new value.
        val startSignUp = viewModel.startSignUp.asStateFlow()

        // The handlers are assigned before setContent so that the page receives them instead of
        // the empty defaults declared below.
        onToggleAcceptance = {
            viewModel.toggleAcceptance()
        }
        onClickUseTerms = {
            onTermsClick()
        }
        onClickPrivacyPolicy = {
            onPrivacyClick()
        }
        onConfirmButton = {
            doSignUp()
        }
        onConfirmTelcelButton = {
            Utils.openExternalURL(context, "https://partner-store.example/index.php/app")
        }
        onClickAlreadyCustomerLogin = {
            AppUtil.goToHomeLoginActivity(context)
        }
        onClickFacebookLogin = {
            startFacebook()
        }
        onClickGoogleLogin = {
            doGoogleSignIn()
        }

        // These flags are read once per view creation and do not change while the view is alive.
        hasFacebookLogin = ApplicationCore.shared().marketplace.hasFacebookLogin
        hasGoogleLogin = ApplicationCore.shared().marketplace.hasGoogleLogin
        isTelcel = EnvironmentUtil.canShowTelCelLoginButton()
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids()

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    val signUpState = startSignUp.collectAsState()
                    // Nothing is drawn while startSignUp holds null; the page appears once the
                    // view model publishes a value.
                    signUpState.value?.let {
                        StartSignUpPage(
                            viewModel = viewModel,
                            startSignUp = it,
                            acceptance = viewModel.acceptance.asStateFlow().value,
                            onToggleAcceptance = onToggleAcceptance,
                            onClickUseTerms = onClickUseTerms,
                            onClickPrivacyPolicy = onClickPrivacyPolicy,
                            onConfirmButton = onConfirmButton,
                            onClickFacebookLogin = onClickFacebookLogin,
                            onClickGoogleLogin = onClickGoogleLogin,
                            hasFacebookLogin = hasFacebookLogin,
                            hasGoogleLogin = hasGoogleLogin,
                            isTelcel = isTelcel,
                            isBrisatiaKids = isBrisatiaKids,
                            onClickTelcelButton = onConfirmTelcelButton,
                            onClickAlreadyCustomerLogin = onClickAlreadyCustomerLogin
                        )
                    }
                }
            }
        }
    }

    /**
     * The no-op default keeps the field non-null before onCreateView replaces it.
     */
    internal var onToggleAcceptance: () -> Unit = {}

    internal var onClickUseTerms: () -> Unit = {}

    internal var onClickPrivacyPolicy: () -> Unit = {}

    internal var onConfirmButton: () -> Unit = {}

    internal var onConfirmTelcelButton: () -> Unit = {}

    internal var onClickAlreadyCustomerLogin: () -> Unit = {}

    internal var onClickFacebookLogin: () -> Unit = {}

    internal var onClickGoogleLogin: () -> Unit = {}

    /**
     * Stay false until onCreateView copies them from the marketplace and environment settings.
     */
    internal var hasFacebookLogin = false
    internal var hasGoogleLogin = false
    internal var isTelcel = false
    var isBrisatiaKids = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        // Runs in onCreate so the Facebook callback is already in place when a login result comes
        // back.
        setupFacebookLogin()

        // The context is nullable here; a null context leaves googleSignInClient null.
        setGoogleSignInClient(context)

        // ActivityResultLauncher definition
        resultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                // getSignedInAccountFromIntent turns the returned data into a task, which
                // googleHandleSignInResult then unpacks.
                googleHandleSignInResult(task)
            }
    }

    private fun onTermsClick() {
        // The marketplace URL is the prefix. For a base of X, the result is
        // X/termosDeUso/?target=app.
        val urlTermsOfUse = String.format(
            Locale.getDefault(),
            "%s/termosDeUso/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(context, Kite.string.get(R.string.title_activity_terms_of_use), urlTermsOfUse)
    }

    private fun onPrivacyClick() {
        // Built the same way as the terms URL. For a base of X, the result is
        // X/privacidade/?target=app.
        val urlPrivacy = String.format(
            Locale.getDefault(),
            "%s/privacidade/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(context, Kite.string.get(R.string.title_activity_privacy_policy), urlPrivacy)
    }

    //region F A C E B O O K
    private fun startFacebook() {
        // The permission scope is fetched from the service in the background, and the login is
        // started on Main with that scope.
        launch(Dispatchers.IO) {
            val scopes = CustomerSystemService.getFacebookScope()
            withContext(Dispatchers.Main) {
                applyFacebookScope(scopes)
            }
        }
    }

    private fun setupFacebookLogin() {
        // The callback is registered only when the marketplace enables Facebook login, which is
        // the same flag that shows the button.
        if (ApplicationCore.shared().marketplace.hasFacebookLogin) {

            // There are three callbacks: success receives the access token, error receives a
            // message for the dialog, and the last one only hides the progress dialog.
            FacebookUtils.setupCallbackManager({ accessToken ->
                UIUtil.hideProgressDialog()
                doFacebookSignUpWithAccessToken(accessToken)
            }, { error ->
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), error)
            }) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    private fun doFacebookSignUpWithAccessToken(token: String?) {

        // With a null token nothing happens, and no progress dialog is shown.
        token ?: return

        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val hostToken = SharedDataHelper.getPushNotificationToken()
            // Sends the stored push notification token along with the Facebook token; the third
            // argument is passed as false.
            val error = CustomerSystemService.loginWithFacebook(token, hostToken, false)
            withContext(Dispatchers.Main) {
                applyFacebookLogin(error)
            }
        }
    }
    //endregion

    private fun doSignUp() {
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        // The form values are captured before the background call, so edits made after tapping do
        // not change what is sent.
        val field = viewModel.startSignUp.value

        val nickname = field!!.nickname
        val username = field.username
        val password = field.password
        val passwordConfirm = field.passwordConfirm
        val acceptanceOfTerms = viewModel.acceptance.value

        launch(Dispatchers.IO) {
            // The second argument is always sent as an empty string.
            val error = CustomerSystemService.signup(nickname, "", username, password, passwordConfirm, acceptanceOfTerms)
            withContext(Dispatchers.Main) {
                applySignUpResult(error)
            }
        }
    }

    // cria o cliente de login do google e guarda na variavel da classe
    private fun setGoogleSignInClient(context: Context?) {
        val googleSignIn = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Kite.string.get(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = context?.let { GoogleSignIn.getClient(it, googleSignIn) }
    }

    // Inicia a autenticação do google
    private fun doGoogleSignIn() {
        // Signing out first clears the cached account, so the user chooses an account on every
        // attempt instead of reusing the last one.
        googleSignInClient?.signOut()
        val intent = googleSignInClient?.signInIntent
        resultLauncher?.launch(intent!!)
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed. The catch only logs the status
            // code: no dialog is shown and no progress dialog is open yet.
            val account = completedTask.getResult(
                ApiException::class.java
            )
            doGoogleLoginWithAccessToken(account.idToken.toString())
        } catch (e: ApiException) {
            Logger.e("[StartSignUpFragment : googleHandleSignInResult] failed " + e.statusCode)
        }
    }

    private fun doGoogleLoginWithAccessToken(idToken: String) {

        // An empty token returns before the progress dialog appears, so no dialog is left open.
        if (idToken.isEmpty()) {
            return
        }

        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val error = CustomerSystemService.loginWithGoogle(idToken)
            withContext(Dispatchers.Main) {
                applyGoogleLogin(error)
            }
        }
    }

    private fun applyFacebookScope(scopes: CustomerSystemServiceGetFacebookScopeData) {
        // Starts the Facebook login from this fragment with the scope the server returned; the
        // outcome arrives through the callbacks registered in setupFacebookLogin.
        FacebookUtils.logInWithReadPermissions(this, scopes.scope)
    }

    private fun applyFacebookLogin(error: CustomerSystemServiceLoginWithFacebookData) {
        // Reported under the label facebook as a login, not a registration.
        applyLoginResult(error.response, "facebook", false)
    }

    private fun applySignUpResult(error: CustomerSystemServiceSignupData) {
        // Email sign-up is the only path reported as a registration.
        applyLoginResult(error.response, "email", true)
    }

    private fun applyGoogleLogin(error: CustomerSystemServiceLoginWithGoogleData) {
        // Reported under the label google as a login.
        applyLoginResult(error.response, "google", false)
    }

    /**
     * As on the login screen: a successful answer opens the main screen, any other shows the
     * response message; a sign-up is also reported as a registration.
     */
    private fun applyLoginResult(response: Response, method: String, register: Boolean) {
        // When the fragment is no longer attached, the context is null and the whole result is
        // skipped, including hiding the progress dialog.
        context?.let {
            UIUtil.hideProgressDialog()
            if (response.success) {
                // For example, a successful email sign-up calls AppEvents.onRegister("email"),
                // while a successful Google login calls AppEvents.onLogin("google"); both then
                // report changed customer data before navigating.
                if (register) AppEvents.onRegister(method) else AppEvents.onLogin(method)
                AppEvents.onCustomerDataChanged()
                AppUtil.goToMainActivity(it)
            } else {
                // The message is resolved with the LOGIN source for every method, including
                // sign-up.
                val message = ResponseUtils.getResponseMessage(response, ResponseSourceEnum.LOGIN)
                UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], message)
            }
        }
    }

    override fun onDestroy() {
        // Clears the callback before super so that the callback set up in onCreate does not
        // outlive the fragment.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }

    /**
     * The name under which analytics records this screen.
     */
    override fun getScreenNameForAnalytics() = "Home - Cadastro"
}
