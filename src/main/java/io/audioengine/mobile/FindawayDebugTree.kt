/*
 * A Timber tree that writes to Android's log with a tag built from the configured application
 * name, the version and the class name. isLoggable drops any tag outside the io.audioengine.mobile
 * package and any priority below the configured LogLevel.
 */
package io.audioengine.mobile

import android.util.Log
import timber.log.Timber

class FindawayDebugTree(private val loggingConfig: LoggingConfig) : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(
            priority,
            "${loggingConfig.applicationName}/${loggingConfig.applicationVersion}/${tag?.replace("io.audioengine.mobile.", "")}",
            message
        )
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        //Only tags from the io.audioengine.mobile package are logged, at or above the configured level
        val logLevel = loggingConfig.audioEngineConfig.logLevel()

        if (!tag!!.contains("io.audioengine.mobile")) {
            return false
        }

        // Each level admits its own priority and every higher one. For example, WARNING passes
        // WARN and ERROR but drops INFO and DEBUG.
        if (logLevel == LogLevel.ERROR && priority == Log.ERROR) {
            return true
        } else if (logLevel == LogLevel.WARNING && (priority == Log.ERROR || priority == Log.WARN)) {
            return true
        } else if (logLevel == LogLevel.INFO && (priority == Log.ERROR || priority == Log.WARN || priority == Log.INFO)) {
            return true
        } else if (logLevel == LogLevel.DEBUG && (priority == Log.ERROR || priority == Log.WARN || priority == Log.INFO || priority == Log.DEBUG)) {
            return true
        } else if (logLevel == LogLevel.VERBOSE) {
            return true
        }

        return false
    }


    /**
     * Tags with the full class name so the package filter in isLoggable and the prefix strip in
     * log both have the package to work with.
     */
    override fun createStackElementTag(element: StackTraceElement): String? {
        return String.format("%s", element.className)
    }
}
