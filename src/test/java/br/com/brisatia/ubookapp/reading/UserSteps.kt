/*
 * Acts as a user under Robolectric: log in and launch the app, open a product's details, tap read,
 * catch the intent the app starts and build that activity. Every step calls pass so the main
 * looper and background threads make progress in real time, and later steps rely on earlier ones
 * having waited. The view helpers walk view trees depth-first, either to read visible texts or to
 * find a view by its exact text. fragments flattens nested fragment managers, so tests can find
 * dialogs and reader fragments wherever they are attached.
 */
package br.com.brisatia.ubookapp.reading

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import host.AppHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** What a user does on the reading and offline screens, and what they see there. */
internal object UserSteps {
    /**
     * A getter, so each call reads the current test's application context.
     */
    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

    fun text(id: Int): String = app.getString(id)

    /** Ana logs in as before and the app starts on its main screen. */
    fun startLoggedIn(): Activity {
        // Logs in through the customer service and records the customer before launching, so the
        // app starts already logged in.
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        return AppHost.launch()
    }

    /** Lets the main looper and the app's background work run for a while of real time. */
    fun pass(millis: Long) {
        // Loops on wall-clock time. Each turn advances the main looper's clock by 100 ms and runs
        // the tasks that are due, then sleeps 20 ms so background threads can post results. For
        // example, pass(500) lasts about half a second of real time, however many turns fit into
        // it.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The product's details screen, as a tap on the product opens it. */
    fun details(catalogId: Long): FragmentActivity {
        // Loads the product with both flags false and builds the details activity from its own
        // newIntent. It then waits a second for the screen to load.
        val product = ProductSystemService.get(catalogId, false, false).product
        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java,
            ProductDetailsActivity.newIntent(app, product, null, null, null)).setup().get()
        pass(1000)
        return details
    }

    /** The next activity the app starts from this one, waiting up to the given time; null when none starts. */
    fun nextStarted(from: Activity, millis: Long = 15000): Intent? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Polls about every 100 ms. The application's started-activity queue is checked before
            // the one for this activity, and the first intent found is taken off its queue and
            // returned.
            pass(100)
            (shadowOf(app).nextStartedActivity ?: shadowOf(from).nextStartedActivity)?.let { return it }
        }
        return null
    }

    /** Opens the activity the intent names, as the device does, and lets it load. */
    fun follow(intent: Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup runs create, start, postCreate, resume and visible before the two-second wait.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        pass(2000)
        return controller
    }

    /** Taps the details' read button and follows the reader the app opens. */
    fun readFromDetails(catalogId: Long): ActivityController<out Activity> {
        val details = details(catalogId)
        details.findViewById<View>(R.id.btPlay).performClick()
        // Fails when the read button starts nothing within the default 15 seconds.
        return follow(nextStarted(details)!!)
    }

    /**
     * Depth-first, each fragment before its children, across every nested child manager.
     */
    fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * first takes the earliest match in that order and throws when there is none.
     */
    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T = fragments(activity.supportFragmentManager).filterIsInstance<T>().first()

    /** The texts a user sees in the view: visible text views and content descriptions (not an image button's word). */
    fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        else if (v !is ImageButton && !v.contentDescription.isNullOrBlank()) out.add(v.contentDescription.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** The view showing exactly this text, or null. */
    fun withText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        // Returns the first depth-first match, comparing the whole text exactly.
        if (v is ViewGroup) for (i in 0 until v.childCount) withText(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
