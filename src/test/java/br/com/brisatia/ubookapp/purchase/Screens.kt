/*
 * Reaches each starting screen through the taps a user makes, and returns the activity or bridge
 * the next step needs. profileTab logs in and launches the main screen. licenceList,
 * settingsScreen and plansPage start from its result, and licenceBook and exchangeFor continue
 * from theirs. Moves between activities go through follow on the screen that was just tapped, and
 * each such step asserts the expected activity type so a wrong turn fails at once.
 */
package br.com.brisatia.ubookapp.purchase

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.account.User.follow
import br.com.brisatia.ubookapp.account.User.tap
import br.com.brisatia.ubookapp.account.User.text
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.digitallicense.list.views.DigitalLicenseListActivity
import br.com.brisatia.ubookapp.ui.fragment.SettingsFragment
import br.com.brisatia.ubookapp.web.WebAppInterface
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The screens the purchase jobs start from, reached as a user reaches them. */
internal object Screens {
    /**
     * Walks the fragment tree depth first, listing each fragment followed by everything in its own
     * child manager, so nested fragments are found too.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * The function is inline and reified so the type filter works at runtime. first() throws if no
     * fragment of that type is attached.
     */
    inline fun <reified T : Fragment> fragment(activity: Activity) = fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().first()

    /** Ana, logged in, on the main screen's account tab. */
    fun profileTab(): Activity {
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        val main = AppHost.launch()
        // The account tab is clicked directly through its view id.
        main.findViewById<View>(R.id.tab_account_right).performClick()
        AppHost.settle()
        return main
    }

    /** The plans popup that the profile's subscribe button opens; the page's part is played through its bridge. */
    fun plansPage(main: Activity): WebAppInterface {
        fragment<AccountProfileFragment>(main).subscribeClick()
        AppHost.settle()
        // The popup is taken as the latest dialog, so no other dialog may open between
        // subscribeClick and this lookup.
        val page = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView)
        // The bridge is fetched under the name AndroidApp, the name under which it was added to
        // the WebView.
        return shadowOf(page).getJavascriptInterface("AndroidApp") as WebAppInterface
    }

    /** The licence list, from the profile's Purchase history and its licences button. */
    fun licenceList(main: Activity = profileTab()): Activity {
        tap(main, text(R.string.account_option_purchase_history))
        val history = follow(main)
        history.findViewById<View>(R.id.gradientButton).performClick()
        // On the history screen, gradientButton leads to the licence list.
        return follow(history).also { assertTrue(it is DigitalLicenseListActivity) }
    }

    /** The first listed licence's book, from a tap on its row. */
    fun licenceBook(list: Activity): Activity {
        list.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).performClick()
        // The details screen is settled before it is returned, so its content is ready for the
        // caller's clicks.
        return follow(list).also { assertTrue(it is ProductDetailsActivity); AppHost.settle() }
    }

    /** The settings screen, from the profile's settings button. */
    fun settingsScreen(main: Activity = profileTab()): Activity {
        fragment<AccountProfileFragment>(main).onSettingsClick()
        return follow(main).also { assertTrue(it is SettingsActivity) }
    }

    /**
     * The !! makes a missing preference key fail the test right away instead of yielding null.
     */
    fun setting(screen: Activity, key: String) = fragment<SettingsFragment>(screen).findPreference<Preference>(key)!!

    /** On the exchange screen: searches for the term, picks the first book found and exchanges the licence for it. */
    fun search(exchange: Activity, term: String) {
        val query = exchange.findViewById<AutoCompleteTextView>(R.id.edQuery)
        query.setText(term)
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key does, without
        // sending a key event.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
    }

    /**
     * Runs search, then selects the card in the first result row before pressing btExchange, so
     * the exchange applies to that book.
     */
    fun exchangeFor(exchange: Activity, term: String) {
        search(exchange, term)
        exchange.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).findViewById<View>(R.id.cvProduct).performClick()
        exchange.findViewById<View>(R.id.btExchange).performClick()
        AppHost.settle()
    }
}
