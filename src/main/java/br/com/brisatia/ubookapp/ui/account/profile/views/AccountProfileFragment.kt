/*
 * Shows the account profile screen through Jetpack Compose, passing the view model's state flows
 * and a set of click callbacks into AccountProfileScreen. Option taps reach onOptionClick, which
 * dispatches on the item's action to open activities, internal or external URLs, or a confirmed
 * logout. Each time the fragment becomes visible, the view model is refreshed first and then an
 * avatar fetch may run. For customers linked to Facebook, that fetch writes the picture URL back
 * into the view model. An EventBus subscriber handles the end of in-app purchase recovery by
 * hiding the progress dialog and showing an alert whose wording depends on the purchase count and
 * account ownership.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.account.profile.composables.AccountProfileScreen
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The screen's data lives in viewModel. The fragment only turns its state into Compose arguments
 * and turns user actions into navigation.
 */
class AccountProfileFragment : BackStackFragment() {

    /**
     * Created through the shared viewModelFactory, so any code using this fragment's viewModels
     * delegate gets this same instance.
     */
    private val viewModel: AccountProfileViewModel by viewModels { viewModelFactory }

    /**
     * Purchase events are handled only when event.tagIsEqual accepts this value. Events posted for
     * other tags are ignored.
     */
    private var processIABPurchasesFinishedTag: String? = "0"

    override fun getScreenNameForAnalytics(): String =
        "Perfil"

    override fun getScreenTypeForAnalytics(): String =
        "profile"

    override fun needLoadNewData(): Boolean = true

    override fun registerForEventBus(): Boolean = true

    /**
     * Each flow is read with collectAsState inside setContent, so any new value from the view
     * model recomposes the screen without the fragment doing anything.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            AppCompatTheme {
                AccountProfileScreen(
                    viewModel,
                    viewModel.showToolbarBackButton.collectAsState().value,
                    { activity?.onBackPressed() },
                    { onSettingsClick() },
                    EnvironmentHelper.isBrisatiaKids(),
                    hasToolbarLogo(),
                    viewModel.profilePictureUrl.collectAsState().value,
                    viewModel.nickname.collectAsState().value,
                    viewModel.email.collectAsState().value,
                    viewModel.subscriptionCaption.collectAsState().value,
                    viewModel.showSubscription.collectAsState().value,
                    viewModel.showAssociateAccountButton.collectAsState().value,
                    viewModel.hasPlanChange.collectAsState().value,
                    { subscribeClick() },
                    { associateAccountClick() },
                    { onOptionClick(it) })
            }
        }
    }

    /**
     * Does nothing when item or its action is null. Actions not listed below fall into the empty
     * else branch and are also ignored.
     */
    internal fun onOptionClick(item: AccountOptionItem?) {
        item?.action?.run {
            when (this) {
                // Logout only runs after the user picks the positive button of the two-choice
                // alert.
                AccountOptionItem.Action.LOGOUT -> {
                    UIUtil.showDoubleChoiceAlert(
                        activity,
                        Kite.string.get(R.string.dialog_logout_question),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_yes_button),
                        Kite.string.get(R.string.dialog_no_button),
                        {
                            doLogout()
                        }
                    )
                }
                AccountOptionItem.Action.GO_TO_KIDS -> {
                    // The player is reset before switching to the kids activity.
                    PlayerUtil.reset()
                    AppUtil.goToKidsActivity(context)
                }
                AccountOptionItem.Action.GO_TO_TEST -> AppUtil.goToTestActivity(context)
                AccountOptionItem.Action.FAQ -> {
                    val marketplace = ApplicationCore.shared().marketplace
                    // The marketplace FAQ URL is asserted non-null here. An empty string skips
                    // navigation instead of opening a blank page.
                    val faqUrl: String = marketplace.getFaqUrl()!!
                    if (faqUrl.isNotEmpty()) {
                        AppUtil.gotoFAQ(
                            context, faqUrl,
                            ReferenceAction("profile", "perfil"),
                            ReferenceScreen("profile", getScreenNameForAnalytics())
                        )
                    }
                }
                AccountOptionItem.Action.CONTACT -> {
                    // Contact, terms and privacy follow the same rule: the page opens inside the
                    // app only when the environment supplies a non-empty URL.
                    val urlForContact: String = EnvironmentUtil.urlForContact
                    if (urlForContact.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForContact)
                    }
                }
                AccountOptionItem.Action.TERMS_AND_CONDITIONS -> {
                    val urlForTermsOfUse: String = EnvironmentUtil.urlForTermsOfUse
                    if (urlForTermsOfUse.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForTermsOfUse)
                    }
                }
                AccountOptionItem.Action.PRIVACY_POLICY -> {
                    val urlForPrivacyPolicy: String = EnvironmentUtil.urlForPrivacyPolicy
                    if (urlForPrivacyPolicy.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForPrivacyPolicy)
                    }
                }
                AccountOptionItem.Action.PURCHASE_HISTORY -> {
                    AppUtil.goToPurchaseHistoryActivity(context)
                }
                AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS -> {
                    startActivity(Intent(activity, SettingsActivity::class.java))
                }
                AccountOptionItem.Action.MY_DATA -> {
                    // The address is built by appending a fixed path to the marketplace base. For
                    // example, a base of X gives X + "/backend/viewMyData".
                    val url = MarketplaceHelper.getMarketplaceUrl() + "/backend/viewMyData"
                    AppUtil.gotoMyData(
                        context,
                        url,
                        ReferenceAction("profile", "perfil"),
                        ReferenceScreen("profile", getScreenNameForAnalytics())
                    )
                }
                AccountOptionItem.Action.DIGITAL_LICENSE -> {
                    AppUtil.goToDigitalLicenseListActivity(context)
                }
                // These four actions open fixed links outside the app instead of internal screens.
                AccountOptionItem.Action.GO_TO_APP_BRISATIA -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/e8f1vhgqz3duh")
                }
                AccountOptionItem.Action.GO_TO_APP_KIDS -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/q4j32ogwhezdz")
                }
                AccountOptionItem.Action.GO_TO_APP_MUSIC -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/gncjl7yr275t9")
                }
                AccountOptionItem.Action.GO_TO_APP_NEWS -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/dhop6zntfngqv")
                }
                else -> {
                }
            }
        }
    }

    /**
     * A progress dialog covers the slow logout. It is hidden only after both the remote and local
     * logout calls have returned.
     */
    private fun doLogout() {
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_message),
            false
        )
        // The remote logout and the local cleanup run off the main thread, in that order, so the
        // server session is ended before local data is cleared.
        launch(Dispatchers.IO) {
            CustomerSystemService.logout()
            AppUtil.doLocalLogout()
            // Hiding the dialog and navigating touch the UI, so they switch back to the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                AppUtil.goToMainActivity(context)
            }
        }
    }

    private fun downloadAvatar() {
        // The avatar comes from Facebook only for a logged-in customer whose facebookId is
        // non-empty. Otherwise the view model's picture is left unchanged.
        if (CustomerHelper.isLogged() && !TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId)) {
            // With no attached context, nothing is started.
            if (context == null) {
                return
            }
            launch(Dispatchers.IO) {
                // The callback writes into profilePictureUrl, which onCreateView collects, so the
                // new picture shows up through recomposition.
                FacebookUtils.getProfileImage({ url: String ->
                    viewModel.profilePictureUrl.value = url
                })
            }
        }
    }

    /**
     * Called on every visibility change. The view model reloads its data first, and then the
     * avatar fetch may overwrite the picture URL.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
        downloadAvatar()
    }

    /**
     * Opens the subscription flow with no extra argument. It tags the call with a "profile-cta"
     * reference and this screen's analytics type and name.
     */
    internal fun subscribeClick() {
        AppUtil.goToSubscription(
            context,
            null,
            ReferenceAction("profile-cta", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        )
    }

    internal fun associateAccountClick() {
        startActivity(Intent(activity, AssociateAccountActivity::class.java))
    }

    /**
     * Opens the same SettingsActivity as the MANAGE_SUBSCRIPTIONS option.
     */
    internal fun onSettingsClick() {
        startActivity(Intent(activity, SettingsActivity::class.java))
    }

    /**
     * POSTING delivers the event on whatever thread posted it. The UI work is therefore wrapped in
     * launch instead of being done directly.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {
        // A null event or one whose tag does not match is dropped without closing the progress
        // dialog.
        if (event != null && event.tagIsEqual(processIABPurchasesFinishedTag)) {
            launch {
                UIUtil.hideProgressDialog()
                val totalPurchases: Int = event.purchasesCount
                // Customer data is reloaded only when at least one purchase was processed. For
                // example, purchasesCount 2 sends the user to the main activity after OK, while 0
                // just closes the alert.
                val needReloadCustomerData = totalPurchases > 0
                // Two flags pick the message. isAddedToOtherCustomer always gives the
                // other-customer text with the event's email, whatever the count. Otherwise a
                // count above 0 picks the with-purchases text and 0 picks the without-purchases
                // text.
                val message: String? =
                    if (totalPurchases > 0) {
                        if (event.isAddedToOtherCustomer) {
                            Kite.string.get(
                                R.string.recovery_iab_purchases_added_to_other_customer,
                                event.email
                            )
                        } else {
                            Kite.string.get(R.string.recovery_iab_purchases_with_purchases)
                        }
                    } else {
                        if (event.isAddedToOtherCustomer) {
                            Kite.string.get(
                                R.string.recovery_iab_purchases_added_to_other_customer,
                                event.email
                            )
                        } else {
                            Kite.string.get(R.string.recovery_iab_purchases_without_purchases)
                        }
                    }
                UIUtil.showSingleChoiceAlert(
                    activity,
                    message,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_ok_button),
                ) {
                    // Navigating to the main activity acts as the reload after recovered
                    // purchases. Dismissing the alert with zero purchases leaves the user on this
                    // screen.
                    if (needReloadCustomerData) {
                        AppUtil.goToMainActivity(context)
                    }
                }
            }
        }
    }

    /**
     * newInstance takes no arguments because the fragment reads all its data from the view model
     * and shared singletons.
     */
    companion object {
        @JvmStatic
        fun newInstance() = AccountProfileFragment()
    }

}
