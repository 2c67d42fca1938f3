/*
 * Checks that a play request for a chapter the persistence layer does not hold first reports
 * PLAYBACK_PREPARING, carrying the request's position, speed and chapter, and then the error
 * NO_CURRENT_CHAPTER. The player is left idle and not playing. The engine comes from Koin, built
 * with the config that startTestEngine() returns.
 */
package io.audioengine.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackEngineTest {

    @Test
    fun aPlayRequestPreparesAndReportsAChapterTheDownloadDoesNotHold() {
        val config = startTestEngine()
        val persistence: PersistenceEngine = AEKoinContext.koinApp.koin.get()
        // Only part 1, chapter 1 is stored; the request below asks for chapter 5.
        persistence.put("book", Chapter("book", 1, 1, 10, DownloadStatus.DOWNLOADED, 7, "k", "file:/audio/book-1-1.mp3"))
        val playbackEngine: PlaybackEngine = AEKoinContext.koinApp.koin.get { parametersOf(config) }
        // Replaying and connecting before play() keeps every event, so the filters below, which
        // subscribe later, still see PREPARING.
        val events = playbackEngine.events().replay()
        events.connect()

        playbackEngine.play(PlayRequest("licence", "book", 1, 5, position = 3000L, speed = 1.5f))

        // The timeout makes a missing event fail after 10 seconds instead of blocking forever.
        val preparing = events.filter { it.code == PlaybackEvent.PLAYBACK_PREPARING }.timeout(10, TimeUnit.SECONDS).toBlocking().first()
        assertEquals(3000L, preparing.position)
        assertEquals(1.5f, preparing.speed)
        assertEquals(5, preparing.chapter!!.chapter)
        val missing = events.filter { it.isError }.timeout(10, TimeUnit.SECONDS).toBlocking().first()
        assertEquals(PlaybackEvent.NO_CURRENT_CHAPTER, missing.code)
        assertEquals("book", missing.content!!.id)
        assertFalse(playbackEngine.isPlaying)
        assertTrue(playbackEngine.state.timeout(10, TimeUnit.SECONDS).toBlocking().first() == PlayerState.IDLE)
    }
}
