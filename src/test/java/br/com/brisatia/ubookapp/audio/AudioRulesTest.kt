/*
 * Checks player rules from the user's side: a paid chapter that is not played, the starting point
 * taken from saved pauses, bookmarks listed from the service, and the radio screens for a paid
 * channel and for a category the server does not answer. Each test logs in, opens the content
 * through the app's own calls or screens, and then waits for the player state, the activities
 * started or the visible text.
 */
package br.com.brisatia.ubookapp.audio

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.reading.UserSteps.fragments
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkListActivity
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.systemservice.ProductSystemService
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioRulesTest {
    private val s = PlayerSteps()

    private fun playing() = s.player.playerState == PlayerStateEnum.PLAYING

    /**
     * Builds a pause for product 101, the product the tests open; only the chapter, the seconds
     * and the time differ between calls.
     */
    private fun pause(chapterId: Long, seconds: Int, at: Date) = LocalPause(0, chapterId, 101, "book", seconds, at,
        CustomerHelper.getToken(), false, "audio", 0, "not-set", HashMap(), at)

    @Test
    fun aPaidChapterIsNotPlayedForACustomerWithoutSubscription() {
        s.login()
        val main = AppHost.launch()
        val chapter = ProductSystemService.getChapters(102, "sequence-asc", true).list[0]

        // Preview is false for a chapter of product 102. No activity may start, and the player's
        // catalog id must stay 0.
        AppUtil.openProduct(main, s.product(102), 0, chapter, false, -1, true, "Chapter", null, null, null, null, null, null)
        s.step(10)

        assertNull(shadowOf(s.app).nextStartedActivity)
        assertEquals(0L, s.player.catalogId)
    }

    @Test
    fun theDevicesSavedPauseIsWhereTheNextPlayStarts() {
        s.login()
        PauseRepository.add(pause(10103, 600, Date()))

        s.follow(s.openFromDetails(101), PlayerActivity::class.java)

        assertTrue(s.until { playing() })
        assertEquals(10103L, s.player.chapterId)
        // The pause was saved at 600 s, which the player reports as at least 600,000 ms.
        assertTrue(s.player.player!!.currentPosition >= 600_000)
    }

    @Test
    fun aPauseSavedLaterOnAnotherDeviceWinsOverTheDevicesOwn() {
        s.login()
        // The device's pause is one day old (86,400,000 ms), while the service's pause at 10102
        // and 300 s is current. The newer one must decide where playback starts.
        PauseRepository.add(pause(10103, 600, Date(System.currentTimeMillis() - 86_400_000)))
        assertTrue(PauseSystemService.save(pause(10102, 300, Date())).response.success)

        s.follow(s.openFromDetails(101), PlayerActivity::class.java)

        assertTrue(s.until { playing() })
        assertEquals(10102L, s.player.chapterId)
        assertTrue(s.player.player!!.currentPosition >= 300_000)
    }

    @Test
    fun aBookmarkSavedOnAnotherDeviceIsListedAgain() {
        s.login()
        val now = Date()
        val bookmark = LocalBookmark(0, 10102, 101, "book", 95, 0, now, CustomerHelper.getToken(), "The storm starts", 0,
            false, false, "audio", HashMap(), now, now)
        assertTrue(BookmarkSystemService.add(bookmark).response.success)
        val player = s.follow(s.openFromDetails(101), PlayerActivity::class.java).get()

        player.findViewById<View>(R.id.btBookmarks).performClick()
        s.step(2)
        val list = s.follow(player, PlayerBookmarkListActivity::class.java).get()

        // The bookmark was saved at 95 seconds, which the list must show as "01:35".
        assertTrue(s.until { AppHost.visibleText(list).containsAll(listOf("Chapter 2: The Storm", "01:35", "The storm starts")) })
    }

    @Test
    fun aPaidRadioChannelOffersTheSubscriptionInsteadOfPlaying() {
        s.login()
        val main = AppHost.launch()
        AppLinkUtil.openRadioCategoryDetails(main, 2)
        s.tapRow(main, R.id.rvRadioCategory, 1)
        s.tapRow(main, R.id.recyclerView, 0)

        // A dialog holding a WebView must be showing instead of the player. No activity may start,
        // and no radio channel may be set.
        assertTrue(s.until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<WebView>(R.id.webView) != null })
        assertNull(shadowOf(s.app).nextStartedActivity)
        assertNull(s.player.radioChannel)
    }

    @Test
    fun aRadioCategoryTheServerDoesNotAnswerShowsTheNetworkError() {
        s.login()
        val main = AppHost.launch() as FragmentActivity
        AppLinkUtil.openRadioCategoryDetails(main, 1)
        // Waits until both categories are listed before removing category 1 from the store, so the
        // list loads but the details request finds nothing.
        assertTrue(s.until { main.findViewById<RecyclerView>(R.id.rvRadioCategory)?.adapter?.itemCount == 2 })
        CoreStore.table("radioCategories").removeIf { it.optLong("id") == 1L }

        s.tapRow(main, R.id.rvRadioCategory, 0)

        val details = fragments(main.supportFragmentManager).filterIsInstance<RadioCategoryDetailsFragment>().last()
        assertTrue(s.until { details.view?.findViewById<View>(R.id.networkErrorView)?.visibility == View.VISIBLE })
    }
}
