// Stand-in for Kochava's tracker SDK (com.kochava.tracker), which no registry serves. Attribution
// service: a plain stand-in that keeps the settings and identity links it is given and sends nothing.
package com.kochava.tracker

import android.content.Context
import com.kochava.tracker.log.LogLevel

class Tracker private constructor() {

    private var logLevel: LogLevel = LogLevel.INFO
    private var appGuid: String? = null
    private val identityLinks: MutableMap<String, Any?> = LinkedHashMap()

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    /**
     * The context goes unused and nothing starts, where the real call starts the tracker.
     */
    fun startWithAppGuid(context: Context, appGuid: String) {
        this.appGuid = appGuid
    }

    fun registerIdentityLink(name: String, identifier: Any?) {
        identityLinks[name] = identifier
    }

    companion object {
        private val instance = Tracker()

        @JvmStatic
        fun getInstance(): Tracker = instance
    }
}
