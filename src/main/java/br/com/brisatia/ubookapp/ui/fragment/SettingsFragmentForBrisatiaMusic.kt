/*
 * Shows a settings screen built from an XML preference resource, filling three entries with app,
 * SDK and Android version text and wiring two clickable entries. The help entry writes a text file
 * and then sends an issue email. The storage entry asks for confirmation, then shows a progress
 * dialog, deletes files on a background coroutine and returns to the main thread to close the
 * progress dialog and report success.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragmentForBrisatiaMusic : PreferenceFragmentCompat(), CoroutineScope {

    /**
     * Coroutines started with this.launch run on the main thread unless a dispatcher is passed, as
     * the storage clean does.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragmentForBrisatiaMusic()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These lookups work because super.onCreate has already run onCreatePreferences; a key
        // absent from the XML gives null, and the safe calls below then leave that entry
        // untouched.
        val prefCategoryBuild = findPreference<Preference>("prefCategoryBuildNumber")
        val prefCategorySDKVersion = findPreference<Preference>("prefCategorySDKVersion")
        val prefCategoryAndroidVersion = findPreference<Preference>("prefCategoryAndroidVersion")

        val prefCategoryHelp = findPreference<Preference>("prefCategoryHelp")
        prefCategoryHelp?.setOnPreferenceClickListener {
            // Runs in order: the file is written before the email call is made.
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())

            // Returning true marks the click as handled.
            return@setOnPreferenceClickListener true
        }

        val prefCategoryStorageClean = findPreference<Preference>("storageClean")
        prefCategoryStorageClean?.setOnPreferenceClickListener {

            // The trailing lambda is the action that starts the progress dialog and the clean.
            UIUtil.showDoubleChoiceAlert(
                requireActivity(),
                Kite.string.get(R.string.settings_storage_clean_dialog),
                Kite.string.get(R.string.settings_storage_title),
                Kite.string.get(R.string.dialog_yes_button),
                Kite.string.get(R.string.dialog_no_button),
                {
                    UIUtil.showProgressDialog(
                        requireActivity(),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_progress_processing),
                        false
                    )

                    // Switching to the IO dispatcher keeps file deletion off the main thread while
                    // the progress dialog is shown.
                    this.launch(Dispatchers.IO) {
                        AppUtil.removeAllFiles()

                        // Dialogs must be touched on the main thread, so the result is posted back
                        // there; the success dialog is skipped if the fragment was detached during
                        // the clean.
                        withContext(Dispatchers.Main) {
                            UIUtil.hideProgressDialog()

                            val currentActivity = activity ?: return@withContext
                            UIUtil.showSuccessDialog(
                                currentActivity,
                                Kite.string.get(R.string.settings_storage_title),
                                Kite.string.get(R.string.settings_storage_clean_confirm))
                        }
                    }
                })

            return@setOnPreferenceClickListener true
        }

        // For example, a short version of 1.2 and a version of 45 give the summary "APP 1.2 (45)".
        prefCategoryBuild?.summary = "APP " + ApplicationCore.shared().deviceData.appShortVersion +
                " (" + ApplicationCore.shared().deviceData.appVersion + ")"

        prefCategorySDKVersion?.summary = "SDK " + ApplicationCore.shared().version

        // For example, Android 13 on API 33 gives "ANDROID 13 API 33".
        prefCategoryAndroidVersion?.summary = "ANDROID " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Called from super.onCreate, so the preferences exist before the lookups in onCreate.
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Paints the list root with the current theme's container background.
        view?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))

        return view
    }
}
