/*
 * Simulates a user on the host. It finds Compose semantics nodes under an activity's views and
 * invokes their click and set-text actions, and it replays started activities with Robolectric.
 * Every tap, entry and screen change ends with settle, so callers read the screen after the app
 * has reacted. follow and answerForResult drain the started-activity queues, so the next call sees
 * only what was started since.
 */
package br.com.brisatia.ubookapp.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import host.AppHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** What a user does on the host: taps what a screen shows, types into its fields, follows the screens the app opens. */
internal object User {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun text(id: Int): String = app.getString(id)

    /** Lets the app's background work finish and the main thread run what it posted. */
    fun settle(rounds: Int = 20) = repeat(rounds) {
        // Each round runs the main looper's pending tasks and then sleeps 25 ms to give background
        // threads time; the default 20 rounds sleep 500 ms in all.
        ShadowLooper.idleMainLooper()
        Thread.sleep(25)
    }

    private fun nodes(root: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walkNode(node: SemanticsNode) {
            out.add(node)
            node.children.forEach { walkNode(it) }
        }
        fun walk(v: View) {
            // Each Compose root is read from its unmerged tree, so every node can be matched, not
            // only merged ones.
            if (v is ViewRootForTest) walkNode(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * A node's labels are its text pieces followed by its content descriptions; absent properties
     * give an empty list.
     */
    private fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Taps the first element of the screen that shows this text (or starts with it), as its click does. */
    fun tap(activity: Activity, text: String) {
        // A prefix match, so a label may carry more text after the one asked for. With no match,
        // the error lists what the screen shows.
        var node: SemanticsNode? = nodes(activity.window.decorView).firstOrNull { n -> labels(n).any { it.startsWith(text) } }
            ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${AppHost.visibleText(activity)}")
        // Climbs to the nearest ancestor with a click action, since the matched text may sit
        // inside the clickable element; if none exists, the !! below throws.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Ticks the screen's first check box. */
    fun tick(activity: Activity) {
        nodes(activity.window.decorView).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types into the screen's text fields, in their order on screen. */
    fun type(activity: Activity, vararg values: String) {
        val fields = nodes(activity.window.decorView).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Values fill fields in depth-first tree order. More values than fields throws an index
        // error, and fewer leave the rest untouched.
        values.forEachIndexed { i, value -> fields[i].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value)) }
        settle()
    }

    /** Follows the activities the app started, as the device does; returns the last one (or this one). */
    fun follow(activity: Activity): Activity {
        // Pops the next start from the application's queue; when the queue is empty, the current
        // activity ends the chain.
        val intent = shadowOf(app).nextStartedActivity ?: return activity
        @Suppress("UNCHECKED_CAST")
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        settle()
        return follow(next)
    }

    /** Runs the activity this one started for a result (a sign-in) and hands its answer back. */
    fun answerForResult(activity: Activity) {
        val started = shadowOf(activity).nextStartedActivityForResult
        // Takes the same start off the application's queue and drops it, so a later follow does
        // not open the sign-in activity again.
        shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.intent.component!!.className) as Class<out Activity>
        // The activity is only created, so the result read next is whatever it set while being
        // created.
        val answering = Robolectric.buildActivity(cls, started.intent).create().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(answering).resultCode, shadowOf(answering).resultIntent)
        settle()
    }

    /** Signs the device in to an account of this type (the Google or Facebook app's account). */
    fun addDeviceAccount(name: String, type: String) = shadowOf(AccountManager.get(app)).addAccount(Account(name, type))

    /** Taps the view of the dialog shown last that shows this text. */
    fun tapDialog(text: String) {
        // A depth-first search for a text view whose text equals the given text exactly, unlike
        // tap's prefix match.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        settle()
    }

    /** The text of the dialog shown last. */
    fun dialogText(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not visible hides its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // With no dialog, or one already dismissed, the list stays empty.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return out
    }
}
