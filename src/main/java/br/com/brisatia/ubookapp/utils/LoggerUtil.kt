/*
 * Formats a class name, a method name and an optional message into one bracketed line and sends it
 * to Logger at debug or error level.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger

/**
 * Logs in the app's "[Class : method] message" form; a null or empty message logs the class and
 * method alone.
 */
object LoggerUtil {

    fun debugFromClass(className: String?, methodName: String, message: String? = null) {
        Logger.d(format(className, methodName, message))
    }

    fun errorFromClass(className: String?, methodName: String, message: String? = null) {
        Logger.e(format(className, methodName, message))
    }

    private fun format(className: String?, methodName: String, message: String?): String {
        // A null className prints as the word null, e.g. "[null : load]".
        return if (message.isNullOrEmpty()) "[$className : $methodName]" else "[$className : $methodName] $message"
    }
}
