/*
 * Builds the app's settings screen from an XML preference resource and wires each entry to app
 * storage, web pages or actions. Each section is gated by an EnvironmentUtil flag: when the flag
 * is on, its listeners are attached; when it is off, its entries are removed from their category
 * or screen. Changes are written both to the in-memory appData and to SharedDataHelper. Purchase
 * recovery is asynchronous. A click stores a fresh random tag and starts a background service. The
 * result comes back as an EventBus event, which is handled only while the fragment is started and
 * only if its tag matches.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope {

    /**
     * The scope's context is only the main dispatcher, so a plain launch in this class runs on the
     * main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Starts as "0" and is replaced with a new 8-character random string on every recovery click.
     * Finished-events carrying any other tag are ignored, so an older request cannot open dialogs
     * here.
     */
    private var processIABPurchasesFinishedTag = "0"

    public override fun onStart() {
        super.onStart()

        // Registration is paired with onStop. A non-sticky subscriber like this one gets no events
        // posted while the fragment is stopped.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // findPreference already works here because super.onCreate has run onCreatePreferences and
        // inflated the XML.
        val prefCategoryBuildNumber = findPreference<Preference>("prefCategoryBuildNumber")
        val prefCategorySDKVersion = findPreference<Preference>("prefCategorySDKVersion")
        val prefCategoryAndroidVersion = findPreference<Preference>("prefCategoryAndroidVersion")

        // These three checkboxes are force-unwrapped, so onCreate throws if the XML lacks any of
        // these keys. The removal branches below also use !! on the entries they remove.
        val prefChoiceOfDownloadNetwork = findPreference<CheckBoxPreference>("prefChoiceOfDownloadNetwork")!!
        val prefChoiceOfVideoAutoPlay = findPreference<CheckBoxPreference>("prefChoiceOfVideoAutoPlay")!!
        val prefChoiceOfKidsModeOnly = findPreference<CheckBoxPreference>("prefChoiceOfKidsModeOnly")!!

        val prefCategoryHelp = findPreference<Preference>("prefCategoryHelp")
        val storageClean = findPreference<Preference>("storageClean")

        val settingsPlayerCategory = findPreference<PreferenceCategory>("settingsPlayer")
        val settingsVideoCategory = findPreference<PreferenceCategory>("settingsVideo")
        val manageSubscriptionsCategory = findPreference<PreferenceCategory>("manageSubscriptionsCategory")

        val subscriptionDetails = findPreference<Preference>("subscriptionDetails")

        val prefScreen = findPreference<PreferenceScreen>("prefScreen")

        if (EnvironmentUtil.showSettingsOptionsSubscriptionDetails()) {
            // Opens the marketplace backend page with a POST through the popup web service.
            // Returning true marks the click as handled.
            subscriptionDetails?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                PopupWebSystemService.openURL(
                    context,
                    "${MarketplaceHelper.getMarketplaceUrl()}/backend/viewSubscriptionDetails",
                    PopupWebMethodType.POST,
                    ReferenceAction("settings", "configurações"),
                    ReferenceScreen("settings", "Configurações"),
                    ReferenceAction("settings", "pricing-page"),
                    ReferenceScreen("settings", "Configurações"),
                    null
                )

                true
            }
        } else {
            // When the flag is off, the entry is dropped from its category rather than hidden.
            manageSubscriptionsCategory?.removePreference(subscriptionDetails!!)
        }

        val useVoucher = findPreference<Preference>("useVoucher")

        if (EnvironmentUtil.showSettingsOptionsVoucherSubscription()) {
            useVoucher?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val newIntent = Intent(activity, VoucherActivity::class.java)
                startActivity(newIntent)
                true
            }
        } else {
            manageSubscriptionsCategory?.removePreference(useVoucher!!)
        }

        val retrieveGooglePurchases = findPreference<Preference>("retrieveGooglePurchases")
        val manageGoogleSubscriptions = findPreference<Preference>("manageGoogleSubscriptions")

        if (EnvironmentUtil.showSettingsOptionsIabSubscription()) {
            retrieveGooglePurchases?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Order matters: the dialog is shown and the new tag stored before the service
                // starts, so the service's finished-event carries the tag that the subscriber
                // compares against.
                showProgressDialogRecoverIABPurchases()

                processIABPurchasesFinishedTag = UIUtil.randomString(8)

                AppUtil.startProcessIABPurchasesBackgroundService(activity, processIABPurchasesFinishedTag, true)

                true
            }

            manageGoogleSubscriptions?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                try {
                    val packageName: String? = activity?.packageName
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")))
                } catch (ignored: Exception) { }
                true
            }
        } else {
            manageSubscriptionsCategory?.removePreference(retrieveGooglePurchases!!)
            manageSubscriptionsCategory?.removePreference(manageGoogleSubscriptions!!)
        }

        val cancelSubscription = findPreference<Preference>("cancelSubscription")

        if (EnvironmentUtil.showSettingsOptionsCancelSubscription()) {

            cancelSubscription?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                PopupWebSystemService.openURL(
                    context,
                    "${MarketplaceHelper.getMarketplaceUrl()}/backend/viewCancelSubscription",
                    PopupWebMethodType.POST,
                    ReferenceAction("settings", "configurações"),
                    ReferenceScreen("settings", "Configurações"),
                    ReferenceAction("settings", "pricing-page"),
                    ReferenceScreen("settings", "Configurações"),
                    null
                )

                true
            }
        } else {
            manageSubscriptionsCategory?.removePreference(cancelSubscription!!)
        }

        val forwardPref = findPreference<ListPreference>("forwardPref")
        val rewindPref = findPreference<ListPreference>("rewindPref")
        val speedPref = findPreference<ListPreference>("speedPref")

        if (EnvironmentUtil.showSettingsOptionsPlayerSettings()) {

            // ListPreference values arrive as strings, so every entry value in the XML must parse
            // as an Int, or this cast and parse throws.
            forwardPref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                SharedDataHelper.setPlayerFowardTime((newValue as String).toInt())
                true
            }

            // Selects the list entry that matches the stored seconds. setValueIndex does not
            // invoke the change listener, so this initial selection is not written back.
            forwardPref?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerFowardTime().toFloat()))

            rewindPref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                SharedDataHelper.setPlayerRewindTime((newValue as String).toInt())
                true
            }

            rewindPref?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerRewindTime().toFloat()))

            // The speed is stored as a Float and also applied at once to playback. For example,
            // "1.5" is stored and applied as 1.5f. After the cast on the line above, newValue is
            // smart-cast to String.
            speedPref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                SharedDataHelper.setPlayerSpeedValue((newValue as String).toFloat())
                PlayerUtil.changePlaybackSpeed(newValue.toFloat())
                true
            }

            speedPref?.setValueIndex(Utils.getSpeedIndex(SharedDataHelper.getPlayerSpeedValue()))
        } else {
            // Removing the whole category hides the forward, rewind and speed entries together.
            prefScreen?.removePreference(settingsPlayerCategory!!)
        }

        prefCategoryHelp?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // The text file is written before the issue email is composed, both on the main
            // thread.
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())

            true
        }

        storageClean?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Asks for confirmation first. Only the "yes" callback shows a non-cancellable
            // progress dialog, deletes the files on the IO dispatcher and then returns to Main to
            // report the result.
            UIUtil.showDoubleChoiceAlert(requireActivity(),
                    Kite.string.get(R.string.settings_storage_clean_dialog),
                    Kite.string.get(R.string.settings_storage_title),
                    Kite.string.get(R.string.dialog_yes_button),
                    Kite.string.get(R.string.dialog_no_button), {

                UIUtil.showProgressDialog(requireActivity(),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_progress_processing), false)

                launch(Dispatchers.IO) {
                    AppUtil.removeAllFiles()

                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()

                        // The progress dialog is always hidden. The success dialog is skipped if
                        // the fragment lost its activity while the files were being deleted.
                        val currentActivity = activity ?: return@withContext
                        UIUtil.showSuccessDialog(
                                currentActivity,
                                Kite.string.get(R.string.settings_storage_title),
                                Kite.string.get(R.string.settings_storage_clean_confirm)
                        )
                    }
                }
            })

            true
        }

        // The box is only ever set to checked. When the stored choice is false, the checkbox keeps
        // the state it got from the XML.
        if (Application.getInstance().appData.isCurrentNetworkChoiceAsWifi) {
            prefChoiceOfDownloadNetwork.isChecked = true
        }

        if (EnvironmentUtil.showSettingsOptionsVideoSettings()) {

            if (Application.getInstance().appData.isCurrentAutoPlayOnlyOnWifi) {
                prefChoiceOfVideoAutoPlay.isChecked = true
            }  
        } else {
            prefScreen?.removePreference(settingsVideoCategory!!)
        }

        // Keeps appData and persistent storage in step. The value is a Boolean because the
        // preference is a checkbox.
        prefChoiceOfDownloadNetwork.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->

            Application.getInstance().appData.isCurrentNetworkChoiceAsWifi = value as Boolean
            SharedDataHelper.setDownloadOnlyOnWifi(value)

            true
        }

        prefChoiceOfVideoAutoPlay.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->

            Application.getInstance().appData.isCurrentAutoPlayOnlyOnWifi = value as Boolean
            SharedDataHelper.setAutoPlayOnlyOnWifi(value)

            true
        }

        // The kids section is shown only when the marketplace offers kids mode and the app is not
        // running in the kids environment. Otherwise its category is removed.
        if (ApplicationCore.shared().marketplace.hasKidsMode && !EnvironmentHelper.isBrisatiaKids()) {
            prefChoiceOfKidsModeOnly.isChecked = SharedDataHelper.getStartOnKidsMode()

            prefChoiceOfKidsModeOnly.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->

                if (newValue as Boolean)
                    SharedDataHelper.setStartOnKidsMode(true)
                else
                    SharedDataHelper.setStartOnKidsMode(false)

                true
            }

        } else {
            val prefCategoryKids = findPreference<PreferenceCategory>("prefCategoryKids")
            prefScreen?.removePreference(prefCategoryKids!!)
        }

        // Shown as "APP <short version> (<full version>)", followed by the SDK version and the
        // Android release with its API level.
        prefCategoryBuildNumber?.summary = "APP " + ApplicationCore.shared().deviceData.appShortVersion + " (" + ApplicationCore.shared().deviceData.appVersion + ")"
        prefCategorySDKVersion?.summary = "SDK " + ApplicationCore.shared().version
        prefCategoryAndroidVersion?.summary = "ANDROID " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT
    }

    /**
     * Uses the nullable activity, unlike the other dialogs, which use requireActivity.
     */
    private fun showProgressDialogRecoverIABPurchases() {
        UIUtil.showProgressDialog(activity,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing), false)
    }

    /**
     * With POSTING, the handler runs on whatever thread posted the event, so all UI work below is
     * moved into a launch on the main dispatcher.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {

        // A null event, or one from another request, is ignored, and the progress dialog stays up.
        if (event == null || !event.tagIsEqual(processIABPurchasesFinishedTag)) return

        launch {
        UIUtil.hideProgressDialog()

        val successCount = event.purchasesCount

        val message: String?
        var hasSubscriptions = false

        // In both branches, a true isAddedToOtherCustomer flag yields the same message with the
        // event's email. Only a count above 0 sets hasSubscriptions. For example, a count of 2
        // with the flag false gives the "with purchases" text and OK leads to the main activity. A
        // count of 0 only closes the alert.
        if (successCount > 0) {

            message = if (event.isAddedToOtherCustomer)
                Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.email)
            else
                Kite.string.get(R.string.recovery_iab_purchases_with_purchases)

            hasSubscriptions = true

        } else {

            message = if (event.isAddedToOtherCustomer)
                Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.email)
            else
                Kite.string.get(R.string.recovery_iab_purchases_without_purchases)
        }

        // The callback runs when OK is pressed and navigates away only if purchases were
        // recovered.
        UIUtil.showSingleChoiceAlert(activity,
                message,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_ok_button)) {

            if (hasSubscriptions)
                AppUtil.goToMainActivity(context)
        }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Paints the list view's background with the current theme's container color, which is
        // resolved through Kite.
        view?.setBackgroundColor(Kite.color.get(Application.getInstance().appData.currentTheme.containerBackgroundColor))

        return view
    }

    public override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // super.onCreate calls this, so the preference hierarchy exists before onCreate looks up
        // keys.
        addPreferencesFromResource(R.xml.preferences)
    }

    companion object {

        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
