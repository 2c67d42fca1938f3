/*
 * Connects JavaScript in a WebView page to native actions. These actions close the popup dialog
 * that hosts the page, open the profile, subscription, voucher and store-rating screens, open
 * external links, return the customer token and refresh customer data. Each method called from
 * JavaScript starts a coroutine on the main dispatcher through the CoroutineScope that the class
 * implements. Most methods first dismiss the popup and set the field to null, so later calls get
 * null instead of the old dialog. Refresh calls show a progress dialog on Main, fetch on IO, then
 * switch back to Main to hide it.
 */
package br.com.brisatia.ubookapp.web

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class WebAppInterface(
    var context: Context?,
    private var popup: Dialog?,
    private var refAction: ReferenceAction?,
    private var refScreen: ReferenceScreen?,
    private var refActionForSubscription: ReferenceAction?,
    private var refScreenForSubscription: ReferenceScreen?
): CoroutineScope {

    // JavaScript calls arrive off the UI thread, so UI work is launched on the main dispatcher
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Closes the popup and changes nothing else, which lets the page close its container without
     * any navigation.
     */
    @JavascriptInterface
    fun close() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
        }
    }

    @JavascriptInterface
    fun goToProfile() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            AppUtil.goToProfile(context)
        }
    }

    @JavascriptInterface
    fun goToSubscription() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            // Only this method uses the subscription reference pair; the voucher and billing flows
            // use refAction and refScreen.
            AppUtil.goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
        }
    }

    @JavascriptInterface
    fun getCustomerToken(): String {
        return CustomerHelper.getToken()
    }

    @JavascriptInterface
    fun openURL(url: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            // The link opens from whatever activity the lifecycle manager reports as current, not
            // from context. If there is none, nothing opens, but the popup has already been
            // dismissed.
            val activity = Application.instance.lifecycleManager.currentActivity
            if (activity != null) {
                Utils.openExternalURL(activity, url)
            }
        }
    }

    @JavascriptInterface
    fun goToSubscriptionByMethod(method: String, params: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            // An empty method or a null context ends the call quietly after the popup is closed.
            if (TextUtils.isEmpty(method)) return@launch
            val ctx = context ?: return@launch

            // For "voucher", the method name itself is logged as the plan code. Method values
            // other than "voucher" and "google-iab" do nothing.
            if (method == "voucher") {
                AppEvents.onPlanView(method, null, refAction, refScreen)
                ctx.startActivity(VoucherActivity.newIntent(ctx))
            } else if (method == "google-iab") {
                try {
                    // params must be JSON that holds a billingCode string, for example
                    // {"billingCode":"x"}. The code goes to analytics and is then posted on the
                    // default EventBus to start the purchase.
                    val planCode = JSONObject(params!!).getString("billingCode")
                    if (TextUtils.isEmpty(planCode)) return@launch
                    AppEvents.onPlanView(planCode, null, refAction, refScreen)
                    EventBus.getDefault().post(EventStartGoogleIAB(planCode, refAction, refScreen))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    fun goToAppRating() {
        launch {
            // Here the popup field keeps its reference after the dialog is dismissed.
            UIUtil.dismissDialog(popup)

            AppUtil.rateAppOnStore(context)
        }
    }

    @JavascriptInterface
    fun updateCustomerData() {
        launch {
            // The progress dialog is shown on Main before the switch to IO. syncCustomerData hides
            // it once the fetch ends.
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                syncCustomerData()
            }
        }
    }

    @JavascriptInterface
    fun reset(reloadCustomer: Boolean) {
        launch {
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                resetCustomer(reloadCustomer)
            }
        }
    }

    /**
     * Fetches the customer again, so a change made on the web page (plan, voucher, profile) reaches
     * the app, and tells the screens about it. Runs on the IO dispatcher; the progress dialog shown
     * by the caller is hidden on Main.
     */
    private suspend fun syncCustomerData() {
        CustomerSystemService.getData()
        AppEvents.onCustomerDataChanged()

        withContext(Dispatchers.Main) {
            UIUtil.hideProgressDialog()
        }
    }

    /**
     * Marks the app's remote data as stale (My Products and the remote config load again), then
     * fetches the customer again when reloadCustomer is set. Runs on the IO dispatcher; the popup is
     * closed on Main.
     */
    private suspend fun resetCustomer(reloadCustomer: Boolean) {
        Application.instance.appData.isForceRefreshMyProducts = true
        Application.instance.appData.myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
        SharedDataHelper.eventCheckRemove("remote-config")

        // When reloadCustomer is false, listeners are still told that data changed, but they get
        // the customer data already held.
        if (reloadCustomer) {
            CustomerSystemService.getData()
        }
        AppEvents.onCustomerDataChanged()

        withContext(Dispatchers.Main) {
            UIUtil.hideProgressDialog()
            UIUtil.dismissDialog(popup)
            popup = null
        }
    }
}
