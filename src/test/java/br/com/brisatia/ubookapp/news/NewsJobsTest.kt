/*
 * Exercises the news side of the app: the feed, reading, saving and listening to articles, news
 * search and following channels. Tests either start MainActivity from the launcher in the news
 * environment (start, feed) or save articles through the service and open the news tab of my
 * products (myNews). Unlike Browse, these helpers do not poll: each step clicks and then calls
 * AppHost.settle, and follow expects the started intent to be queued already. Results are checked
 * on screen through AppHost.visibleText, on the shared player data, or directly in stored tables
 * via CoreStore.
 */
package br.com.brisatia.ubookapp.news

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.NewsReadActivity
import br.com.brisatia.ubookapp.ui.activity.NewsSearchActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.news.NewsManageChannelListActivity
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.InitializationData
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsJobsTest {
    /**
     * A getter, so each use fetches the current application context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Returns the customer as well as registering it, so myNews can use its token.
     */
    private fun logIn(): Customer =
        CustomerSystemService.login("ana@example.com", "secret123", "").customer.also { CustomerHelper.onCustomerLogin(it) }

    /** The news environments' device key: their main screen holds the news feed (MainNewsFragment). */
    private fun newsEnvironment() {
        val data = EnvironmentUtil.initializationData!!
        // Reinitialises the core with the current bundle id and storage path but the news device
        // key. start calls it before logging in and launching.
        ApplicationCore.shared().initialize(InitializationData(data.bundleId, "brisatiaNews", data.localStoragePath, 0, false), ApplicationCore.shared().deviceData)
    }

    private fun shown(activity: Activity) = AppHost.visibleText(activity)

    /**
     * Unlike Browse.views, this includes hidden views and stops descending at a match, so matches
     * nested inside a matching view are not returned.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else emptyList()

    /** Follows the activity the screen started, as the device does. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
        // Checks the activity's queue before the application's and does not wait, so a missing
        // intent fails at once.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { AppHost.settle() }
    }

    private fun clickRow(activity: Activity, list: Int, position: Int) {
        // The row must already be laid out: an off-screen position has no view holder, and the !!
        // throws.
        activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.settle()
    }

    /** Starts the news environment from the launcher: its main screen shows the news feed, its first page loaded. */
    private fun start(): ActivityController<MainActivity> {
        newsEnvironment()
        logIn()
        // The package manager's launcher intent starts the main activity as the home screen would.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launcher).setup().also { AppHost.settle(3000) }
    }

    private fun feed(): MainActivity = start().get()

    /** Saves these articles and opens the news tab of my products. */
    private fun myNews(vararg saved: Long): MainActivity {
        val token = logIn().token
        // Articles are saved before the activity launches, so the list is already filled when the
        // tab first loads.
        saved.forEach { MyNewsSystemService.add(it, token) }
        val main = AppHost.launch() as MainActivity
        AppHost.settle()

        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_left).selectedItemId = R.id.tab_my_products_left
        AppHost.settle()
        // Among visible tab bars, the one whose last tab reads the news label is the my products
        // bar, and its last tab is selected.
        val tabs = views(main.window.decorView, TabLayout::class.java).first { it.isShown && it.getTabAt(it.tabCount - 1)?.text == main.getString(R.string.tab_news) }
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        AppHost.settle()
        return main
    }

    @Test
    fun aSavedArticleIsListedInMyProductsNewsTabAndOpens() {
        val main = myNews(7001)
        // Article 7001 is the saved one titled Harbor reopens after repairs, at row 0.
        assertTrue(shown(main).toString(), shown(main).contains("Harbor reopens after repairs"))

        clickRow(main, R.id.rvFavoriteNews, 0)
        val article = follow(main, NewsReadActivity::class.java).get()
        // Texts are trimmed before comparison, so surrounding whitespace in the article view does
        // not break the match.
        val text = shown(article).map { it.trim() }
        assertTrue(text.toString(), text.containsAll(listOf("Harbor reopens after repairs", "The old harbor opened again this morning.")))
    }

    @Test
    fun listeningToTheLastSavedArticleQueuesThatArticle() {
        val main = myNews(7001, 7101)
        val rows = main.findViewById<RecyclerView>(R.id.rvFavoriteNews)
        // The last adapter position must be bound or the !! throws. Listening to that row must
        // queue only its article.
        val last = rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)!!.itemView
        last.findViewById<View>(R.id.btListen).performClick()
        AppHost.settle()

        val queued = Application.instance.playerData.newsItemList.orEmpty()
        assertEquals(1, queued.size)
        // The queued title must appear in the tapped row, which ties the queue to that row rather
        // than to the first saved article.
        assertTrue(views(last, TextView::class.java).any { it.text == queued[0].title })
    }

    @Test
    fun favouritingAnArticleSavesItAndRemovingUnsavesIt() {
        val main = feed()
        // Row 1 of the feed is article 7002, and the stored myNews rows are read directly below.
        clickRow(main, R.id.rvNews, 1)
        val article = follow(main, NewsReadActivity::class.java).get()
        val favourite = article.findViewById<CheckBox>(R.id.cbFavorite)

        favourite.performClick()
        AppHost.settle(500)
        // After the first click the table holds exactly that article, and the second click must
        // leave it empty.
        assertEquals(listOf(7002L), CoreStore.table("myNews").map { it.getLong("newsItemId") })

        favourite.performClick()
        AppHost.settle(500)
        assertTrue(CoreStore.table("myNews").isEmpty())
    }

    @Test
    fun anArticlesListenPlaysItsAudio() {
        val main = feed()
        clickRow(main, R.id.rvNews, 0)
        val article = follow(main, NewsReadActivity::class.java).get()

        article.findViewById<View>(R.id.btPlay).performClick()
        AppHost.settle()
        // Play starts PlayerActivity, which is built from the article's intent.
        follow(article, PlayerActivity::class.java)
        val player = Application.instance.playerData
        val end = System.currentTimeMillis() + 60_000
        // Playback runs on the player's own looper, so each pass idles both the main looper and
        // that looper. It skips the player's looper once its thread has ended, and stops at
        // PLAYING or after 60 s of real time.
        while (player.playerState != PlayerStateEnum.PLAYING && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            player.player?.playbackLooper?.let { if (it.thread.isAlive) shadowOf(it).idle() }
        }

        // Row 0 of the feed is article 7001, and the player must be on that item.
        assertEquals(7001L, player.newsItemId)
        assertEquals(PlayerStateEnum.PLAYING, player.playerState)
    }

    @Test
    fun theNewsFeedListsAFollowedChannelsItems() {
        val main = feed()

        val titles = shown(main)
        // Both expected items appear, and the comet item must not.
        assertTrue(titles.toString(), titles.containsAll(listOf("Harbor reopens after repairs", "New bridge opens to cyclists")))
        assertFalse(titles.toString(), titles.contains("Comet visible this week"))
    }

    @Test
    fun newsSearchSaysWhatItCouldNotFindAndFindsAnItemByAWord() {
        val main = feed()
        main.findViewById<View>(R.id.btSearch).performClick()
        val search = follow(main, NewsSearchActivity::class.java).get()

        val query = search.findViewById<AutoCompleteTextView>(R.id.edQuery)
        query.setText("zebra")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        // The expected message is the couldnt_find string, a space, then the query in double
        // quotes.
        val notFound = app.getString(R.string.couldnt_find) + " \"zebra\""
        assertTrue(shown(search).toString(), shown(search).contains(notFound))

        query.setText("comet")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()

        val found = shown(search)
        assertTrue(found.toString(), found.contains("Comet visible this week"))
        assertFalse(found.toString(), found.contains("Harbor reopens after repairs"))
        // After a successful search the not-found message must be gone and the unrelated item
        // filtered out.
        assertFalse(found.toString(), found.contains(notFound))
    }

    @Test
    fun followingAChannelInTheChannelScreenChangesTheFeed() {
        val start = start()
        val main = start.get()
        main.findViewById<View>(R.id.btManageChannels).performClick()
        // The main activity is paused before the channel screen is built, as it would be under a
        // new screen on a device, and it is resumed below.
        start.pause()
        val channels = follow(main, NewsManageChannelListActivity::class.java).get()

        val rows = channels.findViewById<RecyclerView>(R.id.list)
        // Only laid-out rows are children of the list, so the channel's row must be among them. It
        // is the row holding a TextView reading Science Weekly.
        val science = (0 until rows.childCount).map { rows.getChildAt(it) }.first { row -> views(row, TextView::class.java).any { it.text == "Science Weekly" } }
        val follow = science.findViewById<CheckBox>(R.id.cbFollow)
        // The checkbox is pressed only while the click runs, the state a real touch leaves during
        // a click.
        follow.isPressed = true
        follow.performClick()
        follow.isPressed = false
        AppHost.settle(500)
        channels.onBackPressed()
        // Back must finish the channel screen and return to the feed.
        assertTrue(channels.isFinishing)
        start.resume()
        AppHost.settle()

        // The stored channel with id 62 must now be marked as followed.
        assertTrue(CoreStore.table("newsChannels").first { it.getLong("newsChannelId") == 62L }.getBoolean("following"))
        val tabs = views(main.window.decorView, TabLayout::class.java).first { it.isShown && it.tabCount == 2 }
        // The resumed feed must show two channel tabs in this order, the newly followed one
        // second.
        assertEquals(listOf("Daily Report", "Science Weekly"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
