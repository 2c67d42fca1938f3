/*
 * Drives the player from the user's side through the shared PlayerSteps helper. Each test logs in,
 * starts playback from a product's details, a radio channel or the main screen's last-played
 * button, and follows the activities the app starts. It then polls the application's PlayerData
 * through until() for the state it expects. Screens the player opens, such as the chapter list,
 * bookmark form and bookmark list, are reached in three moves: pause and stop the PlayerActivity
 * controller, build the started activity, then restart and resume the player so it sees the
 * choice. What reached the server is read back from the host's CoreStore tables, and notifications
 * from the shadow NotificationManager.
 */
package br.com.brisatia.ubookapp.audio

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkListActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import com.google.android.exoplayer2.Player
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioJobsTest {
    /**
     * One helper per test. Its player property reads the application's PlayerData afresh on each
     * access, so the predicates below always see the current state.
     */
    private val s = PlayerSteps()

    private fun playing() = s.player.playerState == PlayerStateEnum.PLAYING
    /**
     * This reads the underlying player's playWhenReady rather than the app's state enum. With no
     * player yet, null == false is false, so paused() is false.
     */
    private fun paused() = s.player.player?.playWhenReady == false
    /**
     * Throws if PlayerData holds no player yet, so it is only called once playback is known to
     * have started.
     */
    private fun position() = s.player.player!!.currentPosition

    /** Logs in, taps play on the product's details and opens the player screen that starts. */
    private fun open(catalogId: Long): ActivityController<PlayerActivity> {
        s.login()
        // follow fails unless the next activity the app started is PlayerActivity.
        return s.follow(s.openFromDetails(catalogId), PlayerActivity::class.java)
    }

    @Test
    fun aFreeAudiobookPlaysFromItsDetails() {
        val player = open(101).get()

        assertEquals(10101L, s.player.chapterId)
        assertTrue(AppHost.visibleText(player).contains("Chapter 1: The Lamp"))
        assertTrue(s.until { playing() })
        // The position is sampled only once playing. The looper steps inside until() advance the
        // clock the audio plays by, so the position must grow.
        val before = position()
        assertTrue(s.until { position() > before })
    }

    @Test
    fun aPaidAudiobookPlaysItsSampleForACustomerWithoutSubscription() {
        val player = open(105).get()

        assertTrue(s.player.isPreviewMode)
        assertTrue(AppHost.visibleText(player).contains(s.app.getString(R.string.preview)))
        assertTrue(s.until { playing() })
        // For a customer without subscription the media item plays the product's sampleAudio URI
        // rather than a chapter's audio.
        assertEquals(Uri.parse(s.product(105).sampleAudio), s.player.player!!.currentMediaItem!!.localConfiguration!!.uri)
    }

    @Test
    fun thePlayerControlsActOnThePlayer() {
        val player = open(101).get()
        // Only seek-caused jumps are recorded, as (old, new) position pairs in ms. Chapter changes
        // and other discontinuities are dropped by the reason filter.
        val seeks = mutableListOf<Pair<Long, Long>>()
        s.player.player!!.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(old.positionMs to new.positionMs)
            }
        })
        // Each tap first waits for playback, so the button acts on a playing player. It then steps
        // 100 ms of looper time for the click to take effect.
        fun tap(id: Int) {
            assertTrue(s.until { playing() })
            player.findViewById<View>(id).performClick()
            s.step(2)
        }

        tap(R.id.btNext)
        assertTrue(s.until { s.player.chapterId == 10102L })
        tap(R.id.btPrevious)
        assertTrue(s.until { s.player.chapterId == 10101L })
        // Cleared so that seeks caused by next and previous cannot satisfy the forward check.
        seeks.clear()
        tap(R.id.btForward)
        // Forward must move ahead by at most 30 s. For example, 12 000 → 42 000 ms passes, but 12
        // 000 → 50 000 does not.
        assertTrue(s.until { seeks.any { (from, to) -> to > from && to - from <= 30_000 } })
        seeks.clear()
        tap(R.id.btRewind)
        // Rewind must land at least 30 s back. For example, 45 000 → 15 000 passes, but 45 000 →
        // 20 000 does not.
        assertTrue(s.until { seeks.any { (from, to) -> to <= from - 30_000 } })
        tap(R.id.btSpeed)
        // s.tap finds the exact text in the speed dialog's window and clicks its nearest clickable
        // ancestor.
        s.tap(s.dialog(), "1.5x")
        assertEquals(1.5f, s.player.player!!.playbackParameters.speed)
        tap(R.id.btPause)
        assertTrue(s.until { paused() })
        val pausedAt = position()
        // Five steps give 250 ms of looper time, during which the paused position must not move.
        s.step(5)
        assertEquals(pausedAt, position())
        // Clicked directly instead of through tap(), because tap() first waits for the playing
        // state, which a paused player would never reach.
        player.findViewById<View>(R.id.btPlay).performClick()
        assertTrue(s.until { playing() })

        tap(R.id.btSleep)
        s.tap(s.dialog(), "10 minutes")
        // Moves the main looper's clock ten minutes at once, so the sleep timer fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertTrue(s.until { paused() })
    }

    @Test
    fun theChapterListPlaysTheChapterTapped() {
        val controller = open(101)
        val player = controller.get()
        player.findViewById<View>(R.id.btChapters).performClick()
        s.step(2)
        // The player is paused and stopped, as it would be when covered by the chapter list. The
        // list is then built from the intent the player started.
        controller.pause().stop()

        val list = s.follow(player, PlayerChapterListActivity::class.java).get()
        // Only lines starting with "Chapter" are compared, in order, so any other text on the list
        // screen is ignored.
        assertTrue(s.until { AppHost.visibleText(list).filter { it.startsWith("Chapter") } == listOf("Chapter 1: The Lamp", "Chapter 2: The Storm", "Chapter 3: The Ship") })
        // Position 2 is the third row, so the expected chapter is 10103.
        s.tapRow(list, R.id.rvChapterList, 2)
        // Bringing the player back to the front lets it pick up the chapter chosen on the list.
        controller.restart().resume()

        assertTrue(s.until { s.player.chapterId == 10103L })
        assertTrue(AppHost.visibleText(player).contains("Chapter 3: The Ship"))
        assertTrue(s.until { playing() })
    }

    @Test
    fun aBookmarkAddedIsListedAndOpensAtItsTime() {
        val controller = open(101)
        val player = controller.get()
        // Twenty seconds of play put the bookmark past the chapter's start.
        s.listen(20)
        assertTrue(s.until { playing() })
        player.findViewById<View>(R.id.btAddBookmark).performClick()
        s.step(2)
        // The dialog's new-bookmark entry starts the form activity, which is followed next.
        s.dialog().findViewById<View>(R.id.new_bookmark_container).performClick()
        s.step(2)
        controller.pause().stop()
        val form = s.follow(player, PlayerBookmarkFormActivity::class.java).get()
        form.findViewById<EditText>(R.id.edNotes).setText("The lamp is lit")
        form.findViewById<View>(R.id.btConfirm).performClick()
        s.step(2)
        controller.restart().resume()

        player.findViewById<View>(R.id.btBookmarks).performClick()
        s.step(2)
        controller.pause().stop()
        val list = s.follow(player, PlayerBookmarkListActivity::class.java).get()
        assertTrue(s.until { AppHost.visibleText(list).contains("The lamp is lit") })
        // The time as the server stored it, in seconds. single() also requires exactly one remote
        // bookmark to exist.
        val time = CoreStore.table("remoteBookmarks").single().optInt("time")
        s.tapRow(list, R.id.rvBookmarkList, 0)
        controller.restart().resume()

        // The position is in ms and the stored time in seconds. For example, a time of 20 needs a
        // position of at least 20 000.
        assertTrue(s.until { s.player.chapterId == 10101L && playing() && position() >= time * 1000L })
    }

    @Test
    fun playingAgainResumesWhereThePlayerStopped() {
        val controller = open(101)
        val player = controller.get()
        assertTrue(s.until { playing() })
        player.findViewById<View>(R.id.btNext).performClick()
        assertTrue(s.until { s.player.chapterId == 10102L && playing() })
        // The most recent row of the host's pauses table, or null when none has been saved.
        fun saved() = CoreStore.table("pauses").lastOrNull()
        // a pause is saved as the position enters each 30-second slot: played by the second until the next one
        assertTrue(s.until(Duration.ofSeconds(1)) { saved()?.optLong("chapterId") == 10102L && saved()!!.optInt("time") > 0 })
        player.findViewById<View>(R.id.btPause).performClick()
        assertTrue(s.until { paused() })
        player.findViewById<View>(R.id.btClose).performClick()
        controller.pause().stop().destroy()
        PlayerUtil.terminate()
        s.step(2)
        // Read only after the close, destroy and terminate steps, so the value includes anything
        // written while stopping.
        val time = saved()!!.optInt("time")

        s.follow(s.openFromDetails(101), PlayerActivity::class.java)

        assertTrue(s.until { playing() })
        assertEquals(10102L, s.player.chapterId)
        // Saved time is in seconds. For example, 30 requires the reopened player to be at 30 000
        // ms or later.
        assertTrue(position() >= time * 1000L)
    }

    @Test
    fun theNotificationShowsTheChapterAndItsPauseActionPauses() {
        open(101)
        assertTrue(s.until { playing() })

        // single() requires exactly one notification while playing.
        val notification = shadowOf(s.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("The Lighthouse Keeper", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Chapter 1: The Lamp", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Finds the pause action by its localized title and sends its PendingIntent, as a tap in
        // the notification shade does.
        notification.actions.single { it.title == s.app.getString(R.string.player_notification_action_pause) }.actionIntent.send()
        assertTrue(s.until { paused() })
    }

    @Test
    fun theLastPlayedButtonPlaysTheLastProduct() {
        val controller = open(101)
        assertTrue(s.until { playing() })
        controller.get().findViewById<View>(R.id.btClose).performClick()
        controller.pause().stop().destroy()
        PlayerUtil.terminate()
        s.step(2)

        val main = AppHost.launch()
        main.findViewById<View>(R.id.lastProductButton).performClick()
        // Ten steps give the main screen 500 ms of looper time to start the player activity.
        s.step(10)

        s.follow(main, PlayerActivity::class.java)
        assertTrue(s.until { playing() })
        assertEquals(101L, s.player.catalogId)
    }

    @Test
    fun aPlayIsCountedAsAnAudienceAndSent() {
        open(101)
        assertTrue(s.until { playing() })

        // Exactly one audience event must exist. Its data stores catalog-id as a string, and
        // uploaded must already be true once playing has started.
        val audience = CoreStore.table("events").single { it.optString("type") == "audience" }
        assertEquals("101", audience.getJSONObject("data").optString("catalog-id"))
        assertTrue(audience.optBoolean("uploaded"))
    }

    @Test
    fun theRadioLinkOpensTheCategoriesAndAChannelPlaysItsStream() {
        s.login()
        val main = AppHost.launch()
        AppLinkUtil.openRadioCategoryDetails(main, 1)
        // Waits until the category list holds exactly two rows.
        assertTrue(s.until { main.findViewById<RecyclerView>(R.id.rvRadioCategory)?.adapter?.itemCount == 2 })

        s.tapRow(main, R.id.rvRadioCategory, 0)
        assertTrue(s.until { AppHost.visibleText(main).contains("News radio") })
        // recyclerView is the chosen category's channel list. Row 0 is the channel whose title is
        // asserted below.
        s.tapRow(main, R.id.recyclerView, 0)

        val player = s.follow(main, PlayerActivity::class.java).get()
        assertTrue(s.until { playing() })
        assertEquals("City News 24", s.player.radioChannel!!.title)
        // The media item plays the channel's stream URL itself.
        assertEquals(Uri.parse(s.player.radioChannel!!.streamUrl), s.player.player!!.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(AppHost.visibleText(player).any { "City News 24" in it })
        // the stream's metadata names the song, which the notification shows
        val notifications = shadowOf(s.app.getSystemService(NotificationManager::class.java))
        assertTrue(s.until { notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Morning Headlines" } })
        // Once the title matches, exactly one notification must exist, and its text shows the name
        // carried in the stream's metadata.
        assertEquals("Ana Reis", notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aFindawayAudiobookPlaysItsFirstChapterThroughTheAudioEngine() {
        val player = open(601).get()

        assertTrue(s.until { playing() })
        assertTrue(s.player.isFindawayItem)
        assertEquals(60101L, s.player.chapterId)
        assertTrue(AppHost.visibleText(player).contains("The Pass"))
        // On this path the position is read through playerMediaCurrentPosition and the engine, not
        // through the player instance the other tests use.
        val before = s.player.playerMediaCurrentPosition
        s.listen(3)
        assertTrue(s.until { s.player.playerMediaCurrentPosition > before })

        player.findViewById<View>(R.id.btPause).performClick()
        // The engine is captured once. Its own isPaused, isPlaying and position are checked
        // alongside the app's state.
        val engine = s.player.audioEngineFindaway!!.playbackEngine
        assertTrue(s.until { engine.isPaused && s.player.playerState == PlayerStateEnum.PAUSED })
        val pausedAt = engine.position
        s.listen(3)
        // Three seconds of looper time and real time must leave the paused engine's position
        // unchanged.
        assertEquals(pausedAt, engine.position)
        player.findViewById<View>(R.id.btPlay).performClick()
        assertTrue(s.until { engine.isPlaying && playing() })
        s.listen(3)
        assertTrue(s.until { engine.position > pausedAt })
    }
}
