/*
 * Lets the customer link or unlink Facebook and Google accounts. onCreate registers the launcher
 * that receives the Google sign-in result. createAll looks up the views, registers the Facebook
 * callbacks, tints the background and builds the Google client. Tapping a row adds or removes that
 * association, based on the customer data held in ApplicationCore. Each add or remove call runs on
 * Dispatchers.IO behind a progress dialog, then reloadUserData fetches the customer again and
 * setupAll redraws the rows on the main thread.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every network call here runs through the fragment's own launch on Dispatchers.IO. Each one
 * switches back with withContext(Dispatchers.Main) before it touches dialogs or views.
 */
class AssociateAccountFragment : BaseFragment() {
    /**
     * Set in onCreate, because registerForActivityResult has to be called while the fragment is
     * being created, not later from a click. It stays null until then.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Stays null if createAll runs while the fragment has no context. In that case doGoogleSignIn
     * fails at the !! on signInIntent.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var btSettings: ImageButton? = null
    private var llFacebookAssociation: LinearLayout? = null
    private var llGoogleAssociation: LinearLayout? = null
    private var tvDisassociateFacebook: TextView? = null
    private var tvDisassociateGoogle: TextView? = null

    companion object {
        fun newInstance(): AssociateAccountFragment {
            return AssociateAccountFragment()
        }
    }
    /**
     * These hold the same two layouts as llFacebookAssociation and llGoogleAssociation, looked up
     * again in setupAssociateButton for styling only.
     */
    private var associateFacebookLinearLayout: LinearLayout? = null
    private var associateGoogleLinearLayout: LinearLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_account)
        hideCompanyLogoOnToolbar()
        showToolbarBackButton(true)
        // Styling runs after the base setup, so the alpha and tint are applied to the rows'
        // backgrounds as inflated.
        setupAssociateButton(view)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        btSettings = view.findViewById(R.id.btSettings)
        llFacebookAssociation = view.findViewById(R.id.llFacebookAssociation)
        llGoogleAssociation = view.findViewById(R.id.llGoogleAssociation)
        tvDisassociateFacebook = view.findViewById(R.id.tvDisassociateFacebook)
        tvDisassociateGoogle = view.findViewById(R.id.tvDisassociateGoogle)

        btSettings = view?.findViewById(R.id.btSettings)

        // This does nothing when the marketplace has no Facebook login, so no callbacks exist to
        // clear later.
        setupFacebookLogin()

        // SRC_ATOP keeps the background's own alpha and paints the theme color only where the
        // background is drawn.
        view.background?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(
                        Application.instance.appData.currentTheme.accountBackgroundColor
                )!!,
                PorterDuff.Mode.SRC_ATOP
        )

        // requestIdToken with the web client id makes the returned account carry the ID token that
        // googleHandleSignInResult sends to the server.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Kite.string.get(R.string.default_web_client_id)!!)
                .requestEmail()
                .build()

        googleSignInClient = context?.let { GoogleSignIn.getClient(it, gso) }
    }

    /**
     * The rows are first drawn from the customer data already cached, then redrawn once the fresh
     * fetch succeeds.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        setupAll()
        reloadUserData()
    }

    /**
     * AppEvents.onCustomerDataChanged fires even when the fetch returned an error. The rows are
     * refreshed only when result.error is null.
     */
    fun reloadUserData() {
        launch(Dispatchers.IO) {
            val result = CustomerSystemService.getData()

            AppEvents.onCustomerDataChanged()

            withContext(Dispatchers.Main) {
                if (result.error == null) {
                    setupAll()
                }
            }
        }
    }

    /**
     * Marketplace flags only hide rows; nothing here sets a row back to VISIBLE. Example: with
     * facebookId empty, the unlink label is hidden and a tap starts the Facebook login. With a
     * non-empty facebookId, the label shows and a tap removes the link.
     */
    private fun setupButtons() {
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin)
            llFacebookAssociation?.visibility = View.GONE

        if (!ApplicationCore.shared().marketplace.hasGoogleLogin)
            llGoogleAssociation?.visibility = View.GONE

        if (TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId))
            tvDisassociateFacebook?.visibility = View.GONE
        else
            tvDisassociateFacebook?.visibility = View.VISIBLE

        if (!ApplicationCore.shared().customer.hasGoogle)
            tvDisassociateGoogle?.visibility = View.GONE
        else
            tvDisassociateGoogle?.visibility = View.VISIBLE

        llFacebookAssociation?.setOnClickListener {
            if (TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId))
                doFacebookLogin()
            else
                removeFacebookAssociation()
        }

        llGoogleAssociation?.setOnClickListener {

            if (!ApplicationCore.shared().customer.hasGoogle)
                doGoogleSignIn()
            else
                removeGoogleAssociation()
        }
    }

    /**
     * The read permissions come from the server. The login itself is started on the main thread
     * because it receives the fragment to launch its UI from.
     */
    private fun doFacebookLogin() {
        launch(Dispatchers.IO) {
            val permissionResult = CustomerSystemService.getFacebookScope()
            withContext(Dispatchers.Main) {
                FacebookUtils.logInWithReadPermissions(this@AssociateAccountFragment, permissionResult.scope)
            }
        }
    }

    private fun setupFacebookLogin() {
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin) return

        // Success, failure and cancel each close the progress dialog. Only success goes on to call
        // the server.
        FacebookUtils.setupCallbackManager(
                { accessToken: String -> facebookSuccess(accessToken) },
                { error: String -> facebookFail(error) },
                { facebookCancel() }
        )
    }

    private fun facebookCancel() {
        UIUtil.hideProgressDialog()
    }

    private fun facebookFail(error: String) {
        UIUtil.hideProgressDialog()
        // The error text comes from the Facebook callback and is shown under the generic dialog
        // title.
        UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), error)
    }

    private fun facebookSuccess(accessToken: String) {
        UIUtil.hideProgressDialog()
        doFacebookLoginWithAccessToken(accessToken)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // handle result.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            // A cancelled or failed sign-in still arrives here. It surfaces as an ApiException
            // inside the task.
            googleHandleSignInResult(task)
        }
    }

    private fun doFacebookLoginWithAccessToken(accessToken: String?) {
        // A null token returns before any progress dialog is shown, so there is nothing to hide.
        accessToken ?: return

        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val result = CustomerSystemService.facebookAddAssociation(accessToken)

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                // The result is not inspected. The UI reflects the server's state only through the
                // reload that follows.
                reloadUserData()
            }
        }
    }

    /**
     * Reached only when facebookId is non-empty at the time of the tap.
     */
    private fun removeFacebookAssociation() {
        UIUtil.showProgressDialog(activity, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val result = CustomerSystemService.facebookRemoveAssociation()

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                reloadUserData()
            }
        }
    }

    private fun doGoogleSignIn() {

        // Signing out first clears the cached account, so the account chooser is offered again.
        // The returned Task is not awaited before the intent launches.
        googleSignInClient?.signOut()

        val signInIntent = googleSignInClient?.signInIntent
        resultLauncher?.launch(signInIntent!!)
    }

    private fun googleHandleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult with ApiException::class.java rethrows a failed sign-in as that exception,
            // so the catch below receives it.
            val account = completedTask.getResult(ApiException::class.java)

            doGoogleLoginWithAccessToken(account.idToken.toString())
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Logger.e("[AssociateAccountFragment : googleHandleSignInResult] ApiException: $e")
        }
    }

    /**
     * The value sent is the Google ID token taken from the account, despite the parameter name.
     */
    private fun doGoogleLoginWithAccessToken(accessToken: String) {
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val result = CustomerSystemService.googleAddAssociation(accessToken)

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                reloadUserData()
            }
        }
    }

    /**
     * Reached only when customer.hasGoogle is true at the time of the tap.
     */
    private fun removeGoogleAssociation() {
        UIUtil.showProgressDialog(activity, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

        launch(Dispatchers.IO) {
            val result = CustomerSystemService.googleRemoveAssociation()

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                reloadUserData()
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_associate_account
    }

    private fun setupAssociateButton(view: View) {
        associateFacebookLinearLayout = view.findViewById(R.id.llFacebookAssociation)
        associateGoogleLinearLayout = view.findViewById(R.id.llGoogleAssociation)

        // An alpha of 80 out of 255 makes both rows translucent in every build except the kids
        // build, where they stay opaque.
        if (!EnvironmentHelper.isBrisatiaKids()) {
            associateGoogleLinearLayout?.background?.alpha = 80
            associateFacebookLinearLayout?.background?.alpha = 80
        }

        // Both rows get the same theme color, and the !! throws if the theme color lookup returns
        // null.
        associateGoogleLinearLayout?.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.accountButtonAssociateBackgroundColor)!!,
                PorterDuff.Mode.SRC_ATOP
            )

        associateFacebookLinearLayout?.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.accountButtonAssociateBackgroundColor)!!,
                PorterDuff.Mode.SRC_ATOP
            )
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Redraws only the association rows. It is safe to call repeatedly, since it sets visibility
     * and replaces the click listeners each time.
     */
    fun setupAll() {
        Logger.d("[AssociateAccountFragment : setupAll] Updating all components")

        setupButtons()
    }

    override fun onDestroy() {
        // The Facebook callbacks are cleared before super.onDestroy, so no late callback reaches a
        // destroyed fragment through FacebookUtils.
        FacebookUtils.clearCallbackManager()
        super.onDestroy()
    }
}
