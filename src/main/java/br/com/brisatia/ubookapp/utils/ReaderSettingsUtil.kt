/*
 * Saves and restores the reader settings held in the application's appData as a Gson JSON string
 * in SharedDataHelper. storeLocal writes an empty string for null settings, and restoreFromLocal
 * treats an empty stored value as absent and installs ReaderSettings.newInstance().
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.ReaderSettings
import com.google.gson.Gson
import com.brisatia.helper.SharedDataHelper

object ReaderSettingsUtil {

    fun storeLocal() {
        val readerTheme = Application.getInstance().appData.readerSettings
        if (readerTheme == null) {
            SharedDataHelper.setReaderSettings("")
        } else {
            val json = Gson().toJson(readerTheme)
            SharedDataHelper.setReaderSettings(json)
        }
    }

    fun restoreFromLocal() {
        var readerTheme: ReaderSettings

        val json = SharedDataHelper.getReaderSettings()
        if (TextUtils.isEmpty(json)) {
            readerTheme = ReaderSettings.newInstance()
            Application.getInstance().appData.readerSettings = readerTheme
        } else {
            readerTheme = Gson().fromJson(json, ReaderSettings::class.java)
            // A restored epubFontSize of 0 is replaced with 10 before the settings are installed.
            if (readerTheme.epubFontSize == 0)
                readerTheme.epubFontSize = 10
            Application.getInstance().appData.readerSettings = readerTheme
        }
    }

    /**
     * Exposed as a static method to Java callers; the empty string it stores makes the next
     * restoreFromLocal start from fresh defaults.
     */
    @JvmStatic
    fun clearLocal() {
        SharedDataHelper.setReaderSettings("")
    }
}
