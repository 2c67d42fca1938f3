package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.util.Logger

/**
 * Remote configuration of the featured screens: the JSON that FeaturedSystemService merges into
 * a screen's or a layout's featured data. The remote config service is not part of this build,
 * so no configuration is ever fetched: reloadParams keeps the parameters empty and every screen
 * and layout gets the empty configuration, which leaves the featured data as the server sends it
 * (sections marked remote-config-only stay out).
 */
object FirebaseRemoteConfigUtil {
    var isEnabled = false
        private set

    private val params = HashMap<String, String>()

    fun enable(context: Context) {
        if (isEnabled) return
        isEnabled = true
        Logger.d("[FirebaseRemoteConfigUtil : enable] Enabled")
    }

    /**
     * Activates the last fetched parameters; with no remote config service there are none.
     */
    @Synchronized
    fun reloadParams() {
        params.clear()
        Logger.d("[FirebaseRemoteConfigUtil : reloadParams] Parameters: ${params.size}")
    }

    @Synchronized
    fun getCurrentRemoteConfigForScreen(screenName: String): String {
        return params[screenName] ?: ""
    }

    @Synchronized
    fun getCurrentRemoteConfigForLayout(layoutId: String): String {
        return params[layoutId] ?: ""
    }
}
