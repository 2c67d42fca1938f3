/*
 * Two newIntent overloads write the url, and optionally a title, under WebViewFragment's own extra
 * keys. getFragmentInstance reads them back and picks the matching newInstance overload.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.WebViewFragment

/**
 * Hosts WebViewFragment with the url and, when given, the title extras. Without a title the
 * fragment shows its default title and the logo.
 */
class WebViewActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        // A missing url becomes an empty string, so the fragment receives a non-null value.
        val url = intent.getStringExtra(WebViewFragment.EXTRA_PARAM_URL) ?: ""
        val title = intent.getStringExtra(WebViewFragment.EXTRA_PARAM_TITLE)
        // A null title means either the url-only newIntent built this Intent or the extra is
        // missing. In both cases the one-argument overload runs.
        return if (title == null) {
            WebViewFragment.newInstance(url)
        } else {
            WebViewFragment.newInstance(url, title)
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(WebViewFragment.EXTRA_PARAM_URL, url)
            return intent
        }

        @JvmStatic
        fun newIntent(context: Context, url: String, title: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(WebViewFragment.EXTRA_PARAM_URL, url)
            intent.putExtra(WebViewFragment.EXTRA_PARAM_TITLE, title)
            return intent
        }
    }
}
