/*
 * Tests how ListeningTracker groups per-second listening reports into stored events, with nothing
 * uploaded. listen() reports every second of a range for one chapter. listeningEnded() closes the
 * open event, get() reads the stored events and purge() deletes the given ones. startTestEngine()
 * must run before the tracker is built.
 */
package io.audioengine.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListeningTrackerTest {

    /** The player side of the tracker; nothing is uploaded in these tests (start() is not called). */
    private val source = object : ListeningSource {
        // These fixed answers are expected to be copied into each event, as the path-to-ear and
        // speed checks show.
        override fun getUuid() = "listener"
        override fun getSessionId() = "session"
        override fun getPathToEar() = "Wired"
        override fun getScreenState() = "Off"
        override fun getSystemInfo() = SystemInfo("model", "15")
        override fun getAudioEngineInfo() = AudioEngineInfo("test", "v4")
        override fun getSpeed() = 1.5f
    }

    private lateinit var tracker: ListeningTracker
    private val content = Content("book")

    @Before
    fun setUp() {
        startTestEngine()
        tracker = ListeningTracker(RuntimeEnvironment.getApplication(), source)
    }

    private fun listen(chapter: Int, seconds: LongRange) = seconds.forEach {
        tracker.listenToSecond("token", content, Chapter("book", 1, chapter), it)
    }

    @Test
    fun groupsListenedSecondsIntoStoredEvents() {
        assertFalse(tracker.haveEvents())

        // The gap from 21 to 39 splits the report into two events, 10–20 and 40–45.
        listen(1, 10L..20L)
        listen(1, 40L..45L)
        tracker.listeningEnded()

        val events = tracker.get().sortedBy { it.mStartPosition }
        assertEquals(listOf(10L to 20L, 40L to 45L), events.map { it.mStartPosition to it.mEndPosition })
        assertEquals("Wired", events[0].mPathToEar)
        assertEquals(1.5f, events[0].mSpeedControl)
        assertTrue(tracker.haveEvents())
    }

    @Test
    fun splitsLongEventsAndChapterChanges() {
        // Seconds 0..70 are expected to split at 60 into 0–60 and 61–70, so one event covers at
        // most 61 reported seconds. The switch to chapter 2 at second 71 starts another event.
        listen(1, 0L..70L)
        listen(2, 71L..72L)
        tracker.listeningEnded()

        val events = tracker.get().sortedBy { it.mStartPosition }
        assertEquals(listOf(Triple(1, 0L, 60L), Triple(1, 61L, 70L), Triple(2, 71L, 72L)),
            events.map { Triple(it.mChapterNumber, it.mStartPosition, it.mEndPosition) })

        // Purging the two chapter-1 events leaves only the chapter-2 event stored.
        tracker.purge(events.take(2))
        assertEquals(1, tracker.get().size)
    }
}
