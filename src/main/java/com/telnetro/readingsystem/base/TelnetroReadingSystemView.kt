package com.telnetro.readingsystem.base

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.exception.TelnetroException

import app.reader.TelnetroView

/**
 * The TelnetroReadingSystemView extends the TelnetroView and displays the content of a publication.
 *
 * You can create a new TelnetroReadingSystemView from the [ReadingSystemEngine].
 */

public class TelnetroReadingSystemView @JvmOverloads @Throws(ApiKeyNotSetException::class, TelnetroException::class) constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleArg: Int = 0
) : TelnetroView(context, attrs, defStyleArg) {

    /**
     * Gets the reading system engine that created this view
     */
    public val readingSystemEngine: ReadingSystemEngine
        get() {
            // Returns the engine that created this view, as the doc comment says.
            return readingSystemEngineInternal
        }

    /**
     * Gets the underlying web view where the client code can customize the required behavior
     */
    public val webView: WebView
        get() {
            // This is the WebView the publication renders into, so changes made here apply to the
            // reader directly.
            return webViewInternal!!
        }

    /**
     * Use this method to register a WebChromeClient.
     * Please note that it has to be a TelnetroWebChromeClient implementation.
     */
    public fun setWebChromeClient(customWebChromeClient: TelnetroWebChromeClient) {
        // The parameter type allows only a TelnetroWebChromeClient, so a plain WebChromeClient
        // cannot be registered here.
        setWebChromeClientInternal(customWebChromeClient)
    }

    /**
     * ReadingSystemView is no longer needed and the resources associated with the view should be released
     */
    public fun destroy() {
        // Resource release is done by the base class.
        destroyInternal()
    }

    /**
     * Sets a callback invoked when the web view's renderer process crashes.
     */

    public fun setOnRendererProcessCrash(onRendererCrash: () -> Unit) {
        // The callback takes no arguments, so it carries no crash details.
        setOnRendererProcessCrashInternal(onRendererCrash)
    }
}
