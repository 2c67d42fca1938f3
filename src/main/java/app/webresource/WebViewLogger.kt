/*
 * Logs warnings only when the configured WebView log level is declared at or before WARNING in its
 * enum.
 */
package app.webresource

import android.util.Log
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel

object WebViewLogger {
    fun warn(message: String) {
        if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.WARNING.ordinal) {
            Log.w("TelnetroReaderFramework", message)
        }
    }
}
