/*
 * Serves as the entry screen for a logged-in customer. In onCreate it decides whether the customer
 * may see main content, and otherwise sends them to registration completion, the kids screen or
 * the home screen. The canLoadContent flag, settled before super.onCreate, decides whether
 * getFragmentInstance builds an environment-specific main fragment and whether the later content
 * steps run. On each resume it starts app services, then consumes any push notification extras and
 * link data carried by the current intent, which onNewIntent keeps current. Event bus handlers
 * drive the progress and upgrade dialogs, web popups and billing starts, and onAttachedToWindow
 * schedules the app-open popup and the score dialog.
 */
package br.com.brisatia.ubookapp.ui.activity

import com.brisatia.systemservice.ProductSystemServiceGetData
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem

import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.applink.AppLinkManager
import br.com.brisatia.ubookapp.deeplink.DeeplinkManager
import br.com.brisatia.ubookapp.enums.PingStateTypeEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.event.EventPingStateChanged
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.model.PushNotification
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForClaro
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaGo
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaJornais
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaMusic
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaNews
import br.com.brisatia.ubookapp.ui.nps.views.NetPromotingScoreFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Being a CoroutineScope lets the lifecycle and event methods below call launch directly.
 */
class MainActivity : BaseActivity(), CoroutineScope {
    /**
     * Starts true and is cleared only in onCreate, before super.onCreate, when the customer is not
     * logged in, must update their email, or has the start-on-kids-mode setting on. Every content
     * step below checks it.
     */
    private var canLoadContent: Boolean = true
    /**
     * Works together with canLoadContent to gate the app-open popup in onAttachedToWindow.
     */
    private var canShowOnAppOpenPopup = true

    /**
     * Holds the last fragment built by getFragmentInstance, and stays null while content is
     * blocked.
     */
    var fragment: MainFragment? = null
    /**
     * Returns null when canLoadContent is false, so no main fragment is built for a customer who
     * is about to be redirected. Otherwise the first matching environment check picks the variant,
     * and the plain MainFragment is the fallback.
     */
    override fun getFragmentInstance(): BaseFragment? {
        if (canLoadContent) {
            if (EnvironmentHelper.isBrisatiaMusic()) {
                fragment = MainFragmentForBrisatiaMusic.newInstance()

            } else if (EnvironmentHelper.isBrisatiaNews()) {
                fragment = MainFragmentForBrisatiaNews.newInstance()

            } else if (EnvironmentHelper.isBrisatiaJornais()) {
                fragment = MainFragmentForBrisatiaJornais.newInstance()

            } else if (EnvironmentHelper.isBrisatiaGo()) {
                fragment = MainFragmentForBrisatiaGo.newInstance()

            } else if (EnvironmentHelper.isClaro()) {
                fragment = MainFragmentForClaro.newInstance()

            } else {
                fragment = MainFragment.newInstance()
            }

            return fragment
        }

        return null
    }

    /*
        ciclo de vida
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every entry to this screen turns kids mode off, even when the code below then redirects
        // to the kids screen.
        ApplicationDataHelper.setKidsMode(false)

        // This first pass only sets the flag, and the redirects happen after super.onCreate.
        // Example: a logged-in customer with the start-on-kids-mode setting on gets canLoadContent
        // false here and is sent to the kids screen below.
        if (CustomerHelper.isLogged()) {
            if (CustomerHelper.needUpdateEmail(true)) {
                canLoadContent = false
            } else if (SharedDataHelper.getStartOnKidsMode()) {
                canLoadContent = false
            }

        } else {
            canLoadContent = false
        }

        // Runs after the flag is settled, so the base creation steps already see the final
        // canLoadContent value.
        super.onCreate(savedInstanceState)

        AppEvents.onCustomerDataChanged()

        // Before leaving, each redirect sets isChangedToOtherActivityFromMain in the shared app
        // data.
        if (CustomerHelper.isLogged()) {
            if (CustomerHelper.needUpdateEmail(true)) {
                Application.instance.appData.isChangedToOtherActivityFromMain = true
                AppUtil.goToHomeCompleteRegisterActivity(this)

            } else if (needStartOnKidsMode()) {
                Application.instance.appData.isChangedToOtherActivityFromMain = true
                AppUtil.goToKidsActivity(this)
                PlayerUtil.cancelSleepTimer()
            }

        } else {
            Application.instance.appData.isChangedToOtherActivityFromMain = true
            AppUtil.goToHomeActivity(this)
        }

        // Push registration runs only for customers who stay on this screen.
        if (canLoadContent) {
            managePushNotification()

            // Once isInAppEventOnOpenExecuted has been set in onAttachedToWindow, this check no
            // longer sets the popup flag.
            if (!Application.instance.appData.isInAppEventOnOpenExecuted) {
                canShowOnAppOpenPopup = true
            }
        }
    }

    /**
     * Returns true for the kids environment or when the stored start-on-kids-mode setting is on,
     * and false otherwise.
     */
    private fun needStartOnKidsMode(): Boolean {
        if (EnvironmentHelper.isBrisatiaKids()) {
            return true
        } else if (SharedDataHelper.getStartOnKidsMode()) {
            return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()

        // startAllServices and the Play Services check run on every resume, whether or not content
        // is blocked.
        Application.instance.apply {
            startAllServices()
            checkGooglePlayServices(this@MainActivity)
        }

        // Reported on each resume, with the stored UTM reference.
        AppEvents.onDailyOpen(Application.instance.appData.referenceUtm)

        if (canLoadContent) {
            if (!Application.instance.appData.isInAppEventOnOpenExecuted) {
                canShowOnAppOpenPopup = true
            }

            PlayerUtil.reloadCoverImage()

            // Push extras are handled before the link data. Both are cleared from the intent after
            // use, so a later resume with the same intent does not act on them again.
            processPushNotification()

            // A link the activity was opened with goes to its manager once.
            intent?.data?.let { if (it.scheme == BuildConfig.DEEPLINK) DeeplinkManager.manager(this, it) else AppLinkManager.manager(this, it) }
            intent?.data = null
        }
    }

    /**
     * Replacing the activity's intent lets the next onResume process the new notification or link
     * instead of the old one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /*
        push notification
     */

    private fun processPushNotification() {
        // The notification comes from the extras: a parcelled PushNotification under the
        // notification key if one is there, otherwise an object built from the raw bundle by
        // PushNotificationUtils.
        intent?.let { receivedIntent ->
            val bundle = receivedIntent.extras

            val pushNotification = bundle?.let {
                // Android 13+ offers the typed getParcelable; older versions need a cast
                val item: PushNotification? =
                    (if (Build.VERSION.SDK_INT >= 33) {
                        bundle.getParcelable(EXTRA_PARAM_NOTIFICATION, PushNotification::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getParcelable<Parcelable>(EXTRA_PARAM_NOTIFICATION) as? PushNotification
                    }) ?: PushNotificationUtils.createPushNotificationsObject(null, bundle)

                // The push event is reported only when the marketplace has this login option
                // enabled, whatever the customer's login state.
                if (ApplicationCore.shared().marketplace.hasFacebookLogin) {
                    AppEvents.onPushNotification(bundle, receivedIntent.action)
                }

                item

            }

            // Acted on only for a logged-in customer. When mt is null, empty or matches none of
            // the branches, nothing happens.
            pushNotification?.let {
                if (CustomerHelper.isLogged()) {
                    val mt = pushNotification.mt ?: ""

                    if (mt.isNotEmpty()) {
                        when (mt) {
                            "simple" -> {
                                // The simple case shows an alert with tt as the title and stt as
                                // the message, each empty when null.
                                showDialogFromPushNotification(
                                    mt,
                                    pushNotification.tt ?: "",
                                    pushNotification.stt ?: ""
                                )
                            }

                            "external-url" -> startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(pushNotification.url ?: "")
                                )
                            )

                            "internal-url" -> startActivity(
                                WebViewActivity.newIntent(
                                    this,
                                    pushNotification.url ?: ""
                                )
                            )

                            "popup-url" -> {
                                // The popup-url case opens the url with GET, and tags both the
                                // normal and the subscription references with the notification
                                // source.
                                PopupWebSystemService.openURL(
                                    context = this,
                                    url = pushNotification.url ?: "",
                                    popupWebMethodType = PopupWebMethodType.GET,
                                    refAction = ReferenceAction("notification", "Notification"),
                                    refScreen = ReferenceScreen("notification", "Notification"),
                                    refActionForSubscription = ReferenceAction(
                                        "notification",
                                        "pricing-page"
                                    ),
                                    refScreenForSubscription = ReferenceScreen("notification", "Notification")
                                )
                            }

                            "product" -> {
                                // The product case loads the item on the IO dispatcher and
                                // switches to Main to open its details only when the response
                                // succeeds, so a failed fetch shows nothing. A null catalogId
                                // becomes 0.
                                launch(Dispatchers.IO) {
                                    val data = ProductSystemService.get(
                                        pushNotification.catalogId?.toLong() ?: 0L,
                                        true,
                                        true
                                    )

                                    if (data.response.success) {
                                        withContext(Dispatchers.Main) {
                                            showProductFromPushNotification(this@MainActivity, data)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // Both extras are removed even when nothing was shown, so a resume with the same
            // intent does not replay the notification. The nav-position extra set by
            // newIntentForPushNotification stays in place.
            receivedIntent.removeExtra(EXTRA_PARAM_NOTIFICATION_TYPE)
            receivedIntent.removeExtra(EXTRA_PARAM_NOTIFICATION)
        }
    }

    /**
     * Opens the details screen for the fetched product, with notification references and null as
     * the last argument.
     */
    private fun showProductFromPushNotification(context: Context, data: ProductSystemServiceGetData) {
        AppUtil.goToProductDetailsActivity(
            context, data.product,
            ReferenceAction("notification", "Notification"),
            ReferenceScreen("notification", "Notification"), null
        )
    }

    /**
     * Only the simple type builds a dialog, and its OK button only closes it.
     */
    private fun showDialogFromPushNotification(type: String, title: String, message: String) {
        if (type == "simple") {
            val dialog = AlertDialog.Builder(this)

            dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setPositiveButton(Kite.string.get(R.string.button_ok)) { _, _ -> }

            dialog.create()
            dialog.show()
        }
    }

    /**
     * Registration starts only when checkGooglePlayServices returns true.
     */
    private fun managePushNotification() {
        if (Application.instance.checkGooglePlayServices(this)) {
            PushNotificationUtils.registerInBackground(this)
        }
    }

    /*
        eventos
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPingStateChanged(event: EventPingStateChanged) {
        // The CLEANING state shows a processing dialog. Any exception while showing it is printed
        // and ignored.
        when (event.state) {
            PingStateTypeEnum.CLEANING -> {
                try {
                    UIUtil.showProgressDialog(
                        this,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_progress_processing),
                        false
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // The FINISHED state hides that dialog and sends the user to the home screen.
            PingStateTypeEnum.FINISHED -> {
                UIUtil.hideProgressDialog()
                AppUtil.goToHomeActivity(this)
            }
            // isUpgradeRequestShowed is set before the alert appears, so repeated ping events do
            // not stack dialogs. The required alert clears the flag only after the update link has
            // been opened.
            PingStateTypeEnum.APP_UPGRADE_REQUIRED -> {
                if (!Application.instance.appData.isUpgradeRequestShowed) {
                    try {
                        Application.instance.appData.isUpgradeRequestShowed = true

                        UIUtil.showUpgradeRequiredAlert(
                            this,
                            Kite.string.get(R.string.dialog_message_upgrade_required),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_upgrade_button)
                        ) {
                            // The update address is the marketplace URL followed by
                            // /appUpdate/android, opened through ACTION_VIEW.
                            val url =
                                MarketplaceHelper.getMarketplaceUrl() + "/appUpdate/android"

                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

                            Application.instance.appData.isUpgradeRequestShowed = false
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // The optional request clears the flag on either button, so a later ping can ask
            // again.
            PingStateTypeEnum.APP_UPGRADE_REQUEST -> {
                if (!Application.instance.appData.isUpgradeRequestShowed) {
                    try {
                        Application.instance.appData.isUpgradeRequestShowed = true

                        UIUtil.showDoubleChoiceAlert(
                            this,
                            Kite.string.get(R.string.dialog_message_upgrade_required),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_upgrade_button),
                            Kite.string.get(R.string.dialog_no_button),
                            {
                                val url =
                                    MarketplaceHelper.getMarketplaceUrl() + "/appUpdate/android"

                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

                                Application.instance.appData.isUpgradeRequestShowed = false
                            },
                            {
                                Application.instance.appData.isUpgradeRequestShowed = false
                            })

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenPopupWeb(event: EventOpenPopupWeb) {
        // Empty urls are ignored. The popup opens on the lifecycle manager's current activity
        // rather than on this one.
        if (event.url.isNotEmpty()) {
            PopupWebSystemService.openURL(
                context = Application.instance.lifecycleManager.currentActivity,
                url = event.url,
                popupWebMethodType = PopupWebMethodType.GET,
                refAction = ReferenceAction("main", "Main"),
                refScreen = ReferenceScreen("main", "Main"),
                refActionForSubscription = ReferenceAction("main", "pricing-page"),
                refScreenForSubscription = ReferenceScreen("main", "Main")
            )
        }
    }

    /*
        eventos in-app
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs only when content loads and the popup flag is on, and is skipped entirely while
        // accessibility is enabled.
        if (canLoadContent && canShowOnAppOpenPopup) {
            if (!Utils.isAccessibilityEnabled(this)) {
                // Set before the wait, so the flag is already marked even if the popup is then
                // suppressed.
                Application.instance.appData.isInAppEventOnOpenExecuted = true

                launch(Dispatchers.Main) {
                    Utils.sleep(700)

                    // An upgrade dialog showing after the wait suppresses the app-open popup,
                    // because that dialog holds isUpgradeRequestShowed true.
                    if (!Application.instance.appData.isUpgradeRequestShowed) {
                        PopupWebSystemService.open(
                            context = this@MainActivity,
                            type = "app-open",
                            refAction = ReferenceAction("main", "Main"),
                            refScreen = ReferenceScreen("main", "Main"),
                            refActionForSubscription = ReferenceAction(
                                "main",
                                "pricing-page"
                            ),
                            refScreenForSubscription = ReferenceScreen("main", "Main")
                        )
                    }

                    // Checked independently of the popup, and shown under the nps tag.
                    if (CustomerHelper.canShowNpsDialog()) {
                        NetPromotingScoreFragment.newInstance().show(supportFragmentManager, "nps")
                    }
                }
            }
        }
    }

    /*
        google billing
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(eventObject: EventStartGoogleIAB?) {
        // A null event or a null id starts nothing. The references are passed on from the event.
        eventObject?.id?.let {
            setupGooglePlayBilling(
                billingCode = it,
                refAction = eventObject.refAction,
                refScreen = eventObject.refScreen
            )
        }
    }

    /**
     * After billing setup, payment starts directly for the given code, without suggesting kids
     * mode.
     */
    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)

        startPaymentByBillingCode(billingCode = billingCode, needSuggestKidsMode = false)
    }

    /*
        utils
     */

    override fun onDestroy() {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity. The back stack is reset before the base teardown runs.
        finishAffinity()
        resetAllBackStack()
        super.onDestroy()
    }

    /**
     * Always returns false, so this screen handles no menu items itself.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * Always true for this screen, which declares three Subscribe handlers.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

    /*
        static
     */

    companion object {
        private const val EXTRA_PARAM_NAV_POSITION = "nav-position"
        /**
         * Removed after processing. This class never writes this extra itself.
         */
        private const val EXTRA_PARAM_NOTIFICATION_TYPE = "mt"
        private const val EXTRA_PARAM_NOTIFICATION = "notification"

        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /**
         * Builds the intent for a tapped notification: a nav position plus the parcelled
         * notification, which processPushNotification reads first.
         */
        fun newIntentForPushNotification(
            context: Context,
            navPosition: Int,
            pushNotification: PushNotification
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_PARAM_NAV_POSITION, navPosition)
            intent.putExtra(EXTRA_PARAM_NOTIFICATION, pushNotification)
            return intent
        }
    }
}
