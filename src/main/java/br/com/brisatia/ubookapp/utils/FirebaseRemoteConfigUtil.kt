/*
 * Keeps a process-wide enabled flag and answers lookups of configuration JSON by screen name and
 * by layout id. Both lookups return the same empty string whatever the argument.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.util.Logger

/**
 * Remote configuration of the featured screens: the JSON that FeaturedSystemService merges into
 * a screen's or a layout's featured data. The remote config service is not part of this build
 * (its library is not served), so no parameter is ever fetched: every screen and layout gets the
 * empty configuration, which leaves the featured data as the server sends it.
 */
object FirebaseRemoteConfigUtil {
    /**
     * Set once by enable and never reset here.
     */
    var isEnabled = false
        private set

    fun enable(context: Context) {
        // Repeat calls return at once, so the message is logged only on the first call.
        if (isEnabled) return
        isEnabled = true
        Logger.d("[FirebaseRemoteConfigUtil : enable] Enabled without a remote config service")
    }

    /**
     * Would activate the parameters fetched since the last call; there is no fetch to activate.
     */
    fun reloadParams() {
        Logger.d("[FirebaseRemoteConfigUtil : reloadParams] No remote config service, nothing to activate")
    }

    fun getCurrentRemoteConfigForScreen(screenName: String): String {
        return ""
    }

    fun getCurrentRemoteConfigForLayout(layoutId: String): String {
        return ""
    }
}
