package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger

/**
 * Logs in the app's "[Class : method] message" form.
 */
object LoggerUtil {

    fun debugFromClass(className: String, methodName: String, message: String = "") {
        Logger.d(format(className, methodName, message))
    }

    fun errorFromClass(className: String, methodName: String, message: String = "") {
        Logger.e(format(className, methodName, message))
    }

    private fun format(className: String, methodName: String, message: String): String {
        return if (message.isEmpty()) "[$className : $methodName]" else "[$className : $methodName] $message"
    }
}
