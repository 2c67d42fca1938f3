// Stand-in for Readium 2.3's R2BasicWebView (org.readium:r2-navigator), which no registry serves:
// the web view of one EPUB resource; it passes ReadiumCSS properties and style sheets to the page
// script. setCss is called by the app but is in no Readium release; as this is a stand-in it
// carries it, putting the given CSS into a style element of the page.
package org.readium.r2.navigator

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.json.JSONObject

open class R2BasicWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    fun setProperty(key: String, value: String) {
        evaluateJavascript("readium.setProperty(${JSONObject.quote(key)}, ${JSONObject.quote(value)});", null)
    }

    fun setCss(css: String) {
        evaluateJavascript(
            "(function(){var s=document.getElementById('app-css');" +
                "if(!s){s=document.createElement('style');s.id='app-css';document.head.appendChild(s);}" +
                "s.textContent=${JSONObject.quote(css)};})();",
            null
        )
    }
}
