/*
 * Supplies the steps the audio tests share. Every wait advances Robolectric's main looper by a
 * fixed amount and then sleeps 20 ms of real time, so background threads run between looper steps.
 * until() repeats this until a condition holds or 60 s of real time pass. Screens are followed by
 * taking the next intent the application recorded as started and building its activity. Each
 * follow therefore consumes one started intent, and calls must come in the order the app starts
 * screens.
 */
package br.com.brisatia.ubookapp.audio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.data.PlayerData
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import host.AppHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * What a user and the device do around the player: log in, start the app, open a product as its
 * details' play button does, let time pass (the main looper in small steps, the background
 * threads running) and follow the screens the app opens.
 */
class PlayerSteps {
    /**
     * Both properties are getters, so each read returns the current application and its PlayerData
     * rather than values captured when PlayerSteps was made.
     */
    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()
    val player: PlayerData get() = Application.instance.playerData

    fun login() {
        // The logged-in customer is handed to CustomerHelper, whose getToken() the tests then use
        // for seeded pauses and bookmarks.
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
    }

    fun product(catalogId: Long): Product = ProductSystemService.get(catalogId, false, true).product

    /**
     * Walks fragments depth-first, each one before its children, so a details fragment nested
     * inside another is found too.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Starts the app, opens the product's details as a tap on its cover does and taps play there. */
    fun openFromDetails(catalogId: Long): Activity {
        val main = AppHost.launch()
        AppUtil.processProductAction(main, product(catalogId), null, null, null, null)
        var play: View? = null
        // Waits for a resumed ProductDetailsFragment whose play button is shown and already has a
        // click listener, since clicking a button not yet wired does nothing. On timeout, check
        // throws with the catalog id.
        check(until {
            play = fragments((main as FragmentActivity).supportFragmentManager).filterIsInstance<ProductDetailsFragment>()
                .firstOrNull { it.isResumed }?.view?.findViewById<View>(R.id.btPlay)?.takeIf { it.isShown && it.hasOnClickListeners() }
            play != null
        }) { "no play button on the details of $catalogId" }
        play!!.performClick()
        // 500 ms of looper time lets the click start the player activity, which the caller then
        // follows.
        step(10)
        return main
    }

    /** Lets the player play that many seconds, a second at a time. */
    fun listen(seconds: Int) = repeat(seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Each looper second is followed by a short real sleep, so the player's background threads
        // keep pace.
        Thread.sleep(20)
    }

    /** Lets 50 ms pass (the player's audio plays by this clock; its background threads run meanwhile). */
    fun step(times: Int = 1) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    /**
     * Lets time pass (by default 50 ms of the host's clock a step, with real time passing too) until the
     * condition holds, for at most 60 s of real time, which a slow or busy machine meets.
     */
    fun until(step: Duration = Duration.ofMillis(50), condition: () -> Boolean): Boolean {
        // The deadline uses the wall clock, not the looper's clock, which each step moves forward
        // by design.
        val end = System.currentTimeMillis() + 60_000
        // The condition is tested before any step, so one that already holds returns true at once
        // without moving time.
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
        }
        return true
    }

    /** Taps the view that shows the text (or the nearest clickable view around it) in the window of the dialog or activity. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? {
            // Only an exact match of the whole text counts.
            if (v is TextView && v.text.toString() == text) return v
            // Searches depth-first in child order, so the first matching TextView in layout order
            // wins.
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var view: View? = find(root) ?: error("no \"$text\" on screen")
        // Climbs parents until one has a click listener. If none does up to the root, view becomes
        // null and the !! below throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        step(2)
    }

    /** Waits for the row at the position of the list on screen and taps it. */
    fun tapRow(activity: Activity, list: Int, position: Int) {
        var row: View? = null
        // The row is null until the list has laid it out, so the wait covers a list that is still
        // loading. check throws with the position on timeout.
        check(until { row = activity.findViewById<RecyclerView>(list)?.findViewHolderForAdapterPosition(position)?.itemView; row != null }) { "no row $position" }
        row!!.performClick()
        step(10)
    }

    /** The window of the dialog on show. */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** Opens the activity the given one started. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        // Only peeks, so the intent is not consumed. The result is ignored because the next line
        // fails with its own message.
        until { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, so each started activity can be followed only
        // once.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: error("no activity started from ${from.javaClass.simpleName}")
        // Compares class names, so an unexpected screen started first fails here with both names.
        check(intent.component?.className == cls.name) { "started ${intent.component}, not ${cls.simpleName}" }
        // setup() takes the activity through create, start, post-create, resume and visible. Two
        // steps then let its first posted work run.
        return Robolectric.buildActivity(cls, intent).setup().also { step(2) }
    }
}
