/*
 * Checks StorageManager.verifyDownload. Of two chapters stored as DOWNLOADED, the one whose file
 * exists keeps its status, and the one whose file is missing is reset to NOT_DOWNLOADED with an
 * empty url. The current root path is the audio directory plus the content id, ending in a
 * separator.
 */
package io.audioengine.mobile

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageManagerTest {

    @Test
    fun aDownloadedChapterWhoseFileIsGoneIsDownloadedAgain() {
        startTestEngine()
        val persistence: PersistenceEngine = AEKoinContext.koinApp.koin.get()
        val storage: StorageManager = AEKoinContext.koinApp.koin.get()
        // Only chapter 1's file is written; chapter 2's path is never created.
        val kept = storage.getAudioFile("book", Chapter("book", 1, 1)).apply { writeText("audio") }
        val lost = storage.getAudioFile("book", Chapter("book", 1, 2))
        persistence.put("book", listOf(
            Chapter("book", 1, 1, 10, DownloadStatus.DOWNLOADED, 5, "k", kept.toURI().toString()),
            Chapter("book", 1, 2, 10, DownloadStatus.DOWNLOADED, 5, "k", lost.toURI().toString())))
        persistence.setCurrentAudioRoot("book", kept.parent)

        storage.verifyDownload("book")

        val chapters = persistence.getChapters("book").toBlocking().first()
        assertEquals(listOf(DownloadStatus.DOWNLOADED, DownloadStatus.NOT_DOWNLOADED), chapters.map { it.downloadStatus })
        assertEquals("", chapters[1].url)
        assertEquals(storage.audioDir + File.separator + "book" + File.separator, storage.getCurrentRootPath("book"))
    }
}
