/*
 * Builds its whole content in code: a selectable text view listing build constants and the
 * marketplace id, inside a scroll view. The scroll view is added to the activity's fragment
 * container.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.R

import com.brisatia.core.ApplicationCore

/**
 * Hidden test screen (opened from the account menu or by the "@brisatia-config#" search): lists
 * the build and the current marketplace of this installation, so a tester can tell which build
 * and configuration is running.
 */
class TestActivity : BaseActivity() {

    override fun createAll() {
        super.createAll()

        // Converts 16 dp to pixels; at density 2.0 this is 32 px, truncated by toInt.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this)
        text.setPadding(padding, padding, padding, padding)
        // Selectable, so the listed values can be copied from the screen.
        text.setTextIsSelectable(true)
        text.text = buildString {
            appendLine("Application: ${BuildConfig.APPLICATION_ID}")
            appendLine("Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
            appendLine("Flavor: ${BuildConfig.FLAVOR}")
            appendLine("Build type: ${BuildConfig.BUILD_TYPE}")
            // The only value read at run time; the lines above are compile-time BuildConfig
            // constants.
            appendLine("Marketplace: ${ApplicationCore.shared().marketplace.marketplaceId}")
        }

        // Wrapped in a ScrollView so that the text can scroll if it is taller than the screen.
        val scroll = ScrollView(this)
        scroll.addView(text)
        // If the layout has no fragment_container, findViewById gives null and nothing is added.
        findViewById<ViewGroup>(R.id.fragment_container)?.addView(scroll)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, TestActivity::class.java)
        }
    }
}
