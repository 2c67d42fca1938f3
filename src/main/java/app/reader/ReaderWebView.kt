/*
 * A WebView preset for reader content, with scripts and DOM storage on, script-opened windows off,
 * media playable without a gesture, text zoom held at 100 percent, font minimums at 1 and
 * scrollbars hidden.
 */
package app.reader

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

class ReaderWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    init {
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            mediaPlaybackRequiresUserGesture = false
            minimumFontSize = 1
            minimumLogicalFontSize = 1
            textZoom = 100
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // Remote content debugging follows the framework's debug flag.
        WebView.setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
    }
}
