/*
 * Drives the app's screens from Robolectric tests the way a user would: it logs in, launches the
 * main activity, then polls with waitFor until fragments, views, list items or Compose nodes
 * appear, and clicks them. waitFor is the shared engine for all the finders. Between checks it
 * advances the main looper and lets background threads run, so callers need no explicit idling.
 * Roots are passed as lambdas or re-read on each poll, so views rebuilt during the wait are still
 * found. views and texts see only visible subtrees, and shown, tap and tapItem match against that.
 */
package br.com.brisatia.ubookapp.browse

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps a user takes through the browse screens: log in and start, wait for screens, find and tap views. */
internal object Browse {
    /**
     * Logs the seeded customer in through the service and registers the result with CustomerHelper
     * before launching, so the first screen starts signed in. The cast fails if the launched
     * activity is not a MainActivity.
     */
    fun loginAndLaunch(): MainActivity {
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        return AppHost.launch() as MainActivity
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 20000, value: () -> T?): T {
        // The deadline is in wall-clock time, but each pass advances the looper by 100 ms of
        // simulated time. Each pass also sleeps 20 ms of real time, so the default 20000 ms allows
        // at most about 1000 passes.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The looper runs first, so work posted by the previous step has executed before the
            // value is checked. The value is checked before the deadline, so a result that appears
            // on the last pass is still returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // This real-time pause gives background threads, which idling the main looper does not
            // run, a chance to finish.
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first list of all fragments, each parent before its child fragments, so nested
     * fragments are found too.
     */
    fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The resumed fragment of this type, once its view is there. */
    inline fun <reified T : Fragment> resumed(activity: FragmentActivity): T = waitFor(T::class.java.simpleName) {
        // Both conditions matter: a fragment can be added before it resumes or creates its view,
        // and requireView would throw on it. The first match in parent-first order wins.
        fragments(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }
    }

    /**
     * A view that is INVISIBLE or GONE hides its whole subtree, even children that are themselves
     * VISIBLE. The root comes before its children in the result.
     */
    fun views(root: View): List<View> =
        if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Texts and content descriptions of the visible views under root. */
    fun texts(root: View): List<String> = views(root).flatMap {
        // A TextView that also has a content description yields two entries, which is why some
        // callers dedupe. Blank strings are dropped.
        listOfNotNull((it as? TextView)?.text?.toString(), it.contentDescription?.toString()).filter { t -> t.isNotBlank() }
    }

    /**
     * There is no null check, so a missing id throws when the text is read.
     */
    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Waits until a visible view under root shows the text (or a content description starting with it). */
    fun shown(root: () -> View, text: String): View = waitFor("'$text' on screen") {
        // Text must match exactly, but a content description only needs to start with it, so a row
        // described as 'Title, author' matches 'Title'.
        views(root()).firstOrNull { (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString()?.startsWith(text) == true }
    }

    /** Taps the view showing the text, as a finger does: the nearest view under it that takes clicks. */
    fun tap(root: () -> View, text: String) {
        var v: View? = shown(root, text)
        // Climbs parents until one has a click listener or is clickable. Above the decor view the
        // parent is not a View, so v becomes null and the assertion reports it.
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        (v ?: throw AssertionError("'$text' takes no click")).performClick()
    }

    /** The item view at the position, the list scrolled to it. */
    fun item(list: RecyclerView, position: Int): View {
        // Scrolling alone only requests a layout. Measuring and laying out at the current size
        // right away binds the holder for the position. Without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Scrolls the list to the item whose view shows the text and taps it. */
    fun tapItem(list: RecyclerView, text: String) {
        // takeIf turns a count of 0 into null, so an adapter that is set but still empty keeps the
        // wait going.
        val count = waitFor("items in the list") { list.adapter?.itemCount?.takeIf { it > 0 } }
        // The sequence is lazy, so items are scrolled to and checked one at a time, and scanning
        // stops at the first match. A text matches exactly, or as the title followed by a period,
        // so 'Title' matches 'Title. 3 h'.
        val found = (0 until count).asSequence().map { item(list, it) }.firstOrNull { texts(it).any { t -> t == text || t.startsWith("$text.") } }
        (found ?: throw AssertionError("no item '$text' in the list: ${texts(list)}")).performClick()
    }

    /** The product carousel of the featured section with this title. */
    fun carousel(root: () -> View, title: String): RecyclerView = waitFor("section '$title'") {
        // A carousel is a RecyclerView with id rvProducts whose parent holds a tvTitle with the
        // exact title. The parent is cast to ViewGroup, and findViewById there returns the first
        // tvTitle in the parent's subtree.
        views(root()).filterIsInstance<RecyclerView>().firstOrNull { rv ->
            rv.id == br.com.brisatia.ubookapp.R.id.rvProducts && (rv.parent as ViewGroup).findViewById<TextView>(br.com.brisatia.ubookapp.R.id.tvTitle)?.text?.toString() == title
        }
    }

    /** Taps the Compose element showing the text (the nearest element under it that takes clicks). */
    fun tapCompose(activity: Activity, text: String) {
        // Depth-first search for the first node whose Text list has an exact match. The unmerged
        // tree keeps a label as its own node instead of folding it into its clickable parent's
        // semantics.
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) node
            else node.children.firstNotNullOfOrNull { find(it) }
        var node = waitFor("'$text' in the Compose screen") {
            // Compose hosts implement ViewRootForTest, so every host among the window's visible
            // views is searched, in view order.
            views(activity.window.decorView).filterIsInstance<ViewRootForTest>().firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        }
        // Climbs to the nearest ancestor that has an OnClick action, as tap does for views.
        // Reaching the root without one fails.
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent ?: throw AssertionError("'$text' takes no click")
        // The click lambda is invoked directly rather than through a touch, and !! throws if the
        // OnClick entry carries no action.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Follows the activity the app started last: creates it with the intent the app built. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Polls because the app may start the activity from posted work.
        val intent = waitFor("an activity started") { started(from) }
        // Only the component's class name is compared, so an intent without an explicit component
        // fails here with null.
        assertEquals(type.name, intent.component?.className)
        // setup drives the new activity through create, start and resume with the app's own
        // intent. The idle then runs its posted work before it is returned.
        val next = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return next
    }

    /** The next activity the app started, or null. */
    fun started(activity: Activity) = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
}
