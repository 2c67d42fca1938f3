/*
 * Shows a single URL in a WebView under a toolbar. newInstance stores the url and an optional
 * title in the arguments bundle, and onGetArguments reads them back before the view is used.
 * onViewCreated uses the title for the toolbar, or a default string when it is empty, and
 * hasToolbarLogo shows the logo in that same case. bindAll enables JavaScript and loads the url
 * into the view found in createAll.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.brisatia.ubookapp.R

class WebViewFragment : BaseFragment() {

    private var webView: WebView? = null
    private var url: String? = null
    private var title: String? = null

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        title = arguments.getString(EXTRA_PARAM_TITLE)
        url = arguments.getString(EXTRA_PARAM_URL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null or empty title falls back to the default string resource, so the force-unwrap below
        // runs only with a value present.
        if (TextUtils.isEmpty(title)) {
            setupToolbar(R.string.title_activity_webview)
        } else {
            setupToolbar(title!!)
        }
        showToolbarBackButton(true)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        webView = view.findViewById<View>(R.id.webView) as WebView?
    }

    override fun bindAll(view: View) {
        super.bindAll(view)
        webView?.let {
            it.settings.javaScriptEnabled = true
            // A plain WebViewClient makes followed links load inside this WebView rather than
            // being handed to another app.
            it.webViewClient = WebViewClient()

            // With no url argument the WebView stays blank.
            url?.let { url ->
                it.loadUrl(url)
            }
        }
    }

    override fun hasToolbarLogo(): Boolean {
        // The logo is shown exactly when no custom title is used, matching the toolbar choice in
        // onViewCreated.
        return TextUtils.isEmpty(title)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_webview
    }

    companion object {
        /**
         * These keys are shared by newInstance and onGetArguments, so both must keep them the
         * same.
         */
        const val EXTRA_PARAM_URL = "url"
        const val EXTRA_PARAM_TITLE = "title"

        fun newInstance(url: String): WebViewFragment =
                WebViewFragment().also {
                    val args = Bundle()
                    args.putString(EXTRA_PARAM_URL, url)
                    it.arguments = args
        }

        fun newInstance(url: String, title: String): WebViewFragment =
                WebViewFragment().also {
                    val args = Bundle()
                    args.putString(EXTRA_PARAM_URL, url)
                    args.putString(EXTRA_PARAM_TITLE, title)
                    it.arguments = args
        }

    }
}
