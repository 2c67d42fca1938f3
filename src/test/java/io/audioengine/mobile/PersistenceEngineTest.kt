/*
 * Exercises the PersistenceEngine that Koin provides once startTestEngine() has run. The tests
 * cover storing content and chapters, merging a repeated chapter write, deriving a content's
 * download status and downloaded share from its chapters, and current and new audio roots. Every
 * read returns an Observable, so the tests block for its first value.
 */
package io.audioengine.mobile

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PersistenceEngineTest {

    private lateinit var persistence: PersistenceEngine

    @Before
    fun setUp() {
        startTestEngine()
        persistence = AEKoinContext.koinApp.koin.get()
    }

    /**
     * Builds chapters with a fixed size of 2048, the key "key<number>", a file: URL built from
     * part and number, and a default duration of 100.
     */
    private fun chapter(part: Int, number: Int, status: DownloadStatus = DownloadStatus.NOT_DOWNLOADED, duration: Long = 100) =
        Chapter("book", part, number, duration, status, 2048, "key$number", "file:/audio/book-$part-$number.mp3", "token")

    @Test
    fun storesContentAndChaptersAndReadsThemBack() {
        val content = Content(id = "book", title = "A Title", authors = listOf("Someone"), size = 4096,
            series = listOf("One", "Two"), streetDate = Date(86_400_000L), chapterized = true,
            chapters = listOf(chapter(1, 2), chapter(1, 1)))

        persistence.put(content)

        val stored = persistence.getContent("book").toBlocking().first()
        assertEquals("A Title", stored.title)
        assertEquals(listOf("One", "Two"), stored.series)
        assertEquals(Date(86_400_000L), stored.streetDate)
        assertEquals(true, stored.chapterized)
        val chapters = persistence.getChapters("book").toBlocking().first()
        assertEquals(listOf(1, 2), chapters.map { it.chapter })
        assertEquals("key1", chapters[0].key)
        assertEquals("file:/audio/book-1-1.mp3", chapters[0].url)
        // With every chapter NOT_DOWNLOADED, the content's status is NOT_DOWNLOADED too.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, persistence.status("book").toBlocking().first())
    }

    @Test
    fun storingAChapterAgainKeepsItsStatusAndStoredFields() {
        persistence.put("book", chapter(1, 1, DownloadStatus.DOWNLOADED))

        // The rewrite has an empty url and no key. The stored chapter is expected to keep its
        // status, url and key but take the new duration of 300.
        persistence.put("book", Chapter("book", 1, 1, duration = 300, url = ""))

        val stored = persistence.getChapter("book", 1, 1).toBlocking().first()
        assertEquals(DownloadStatus.DOWNLOADED, stored.downloadStatus)
        assertEquals(300L, stored.duration)
        assertEquals("file:/audio/book-1-1.mp3", stored.url)
        assertEquals("key1", stored.key)
    }

    @Test
    fun contentStatusAndDownloadedShareComeFromItsChapters() {
        persistence.put("book", listOf(chapter(1, 1, DownloadStatus.DOWNLOADED, 30),
            chapter(1, 2, DownloadStatus.QUEUED, 90)))
        // A mix of DOWNLOADED and QUEUED chapters gives QUEUED for the content.
        assertEquals(DownloadStatus.QUEUED, persistence.status("book").toBlocking().first())
        // 30 of the 120 units of duration are downloaded: 30 / 120 = 25 percent.
        assertEquals(25f, persistence.getDownloadedPercentage("book").toBlocking().first())
        // The expected 0.75 is chapter 2's 90 of the 120 total duration. By size (2048 each) it
        // would be 0.5.
        assertEquals(0.75f, persistence.getPercentageOfTotalSize("book", 1, 2).toBlocking().first())

        // The reset turns QUEUED back into NOT_DOWNLOADED and leaves DOWNLOADED chapters as they
        // are.
        persistence.resetDownloadStatus("book")
        assertEquals(listOf(DownloadStatus.DOWNLOADED, DownloadStatus.NOT_DOWNLOADED),
            persistence.getChapters("book").toBlocking().first().map { it.downloadStatus })
        assertEquals(DownloadStatus.NOT_DOWNLOADED, persistence.status("book").toBlocking().first())

        // The builder sets only the status. Once both chapters are DOWNLOADED the content is
        // DOWNLOADED, and a content id with no chapters reads as NOT_DOWNLOADED.
        persistence.update("book", chapter(1, 2), DatabaseHelper.ChapterBuilder().downloadStatus(DownloadStatus.DOWNLOADED).build())
        assertEquals(DownloadStatus.DOWNLOADED, persistence.status("book").toBlocking().first())
        assertEquals(listOf("book"), persistence.getContent(DownloadStatus.DOWNLOADED).toBlocking().first())
        assertEquals(DownloadStatus.NOT_DOWNLOADED, persistence.status("other").toBlocking().first())
    }

    @Test
    fun audioRootsEndWithASeparatorAndAnUnfinishedMoveIsReported() {
        // A separator is appended, so "/audio/book" is stored as "/audio/book/".
        persistence.setCurrentAudioRoot("book", "/audio/book")
        assertEquals("/audio/book/", persistence.getAudioRoot("book").toBlocking().first())
        assertEquals(0, persistence.getCorruptAudio().toList().toBlocking().first().size)

        // Setting a new root without finishing the move leaves an AudioRoot holding both paths,
        // which getCorruptAudio reports.
        persistence.setNewAudioRoot("book", "/sd/book")

        val corrupt = persistence.getCorruptAudio().toList().toBlocking().first()
        assertEquals(listOf(AudioRoot("book", "/audio/book/", "/sd/book/")), corrupt)
    }
}
