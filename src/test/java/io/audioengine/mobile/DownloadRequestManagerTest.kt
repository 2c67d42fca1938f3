/*
 * Checks how the download engine handles delete and pause requests against chapters written
 * straight into storage and persistence. Each test stores chapter files and records, submits
 * requests, waits for the event carrying the request's id, then reads statuses back. The event
 * stream is replayed and connected in setUp, before any submit. Because replay keeps earlier
 * events, an event sent before eventFor subscribes is not lost.
 */
package io.audioengine.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.observables.ConnectableObservable
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadRequestManagerTest {

    private lateinit var downloadEngine: DownloadEngine
    private lateinit var persistence: PersistenceEngine
    private lateinit var storage: StorageManager
    private lateinit var events: ConnectableObservable<DownloadEvent>

    @Before
    fun setUp() {
        val config = startTestEngine()
        downloadEngine = AEKoinContext.koinApp.koin.get { org.koin.core.parameter.parametersOf(config) }
        persistence = AEKoinContext.koinApp.koin.get()
        storage = AEKoinContext.koinApp.koin.get()
        // onBackpressureBuffer buffers fast emissions, and connect subscribes upstream now rather
        // than at the first filter.
        events = downloadEngine.allEvents().onBackpressureBuffer().replay()
        events.connect()
    }

    private fun store(number: Int, status: DownloadStatus): File {
        // Writes the file at the storage manager's path for that chapter. The record stores the
        // file's URI with the given status, so the engine sees both.
        val file = storage.getAudioFile("book", Chapter("book", 1, number))
        file.writeText("audio $number")
        persistence.put("book", Chapter("book", 1, number, 10, status, 7, "k", file.toURI().toString()))
        return file
    }

    private fun eventFor(request: DownloadRequest): DownloadEvent =
        events.filter { it.id == request.id }.timeout(10, TimeUnit.SECONDS).toBlocking().first()

    @Test
    fun queuesADeleteRequestAndReportsIt() {
        val first = store(1, DownloadStatus.DOWNLOADED)
        val second = store(2, DownloadStatus.DOWNLOADED)
        // A single delete for chapter 2 must remove only that file and reset only that chapter's
        // status.
        val request = DownloadRequest("book", 1, 2, "licence", DownloadRequest.Action.DELETE, DownloadRequest.Type.SINGLE)

        downloadEngine.submit(request)

        val event = eventFor(request)
        assertEquals(DownloadEvent.DELETE_COMPLETE, event.code)
        assertFalse(event.isError)
        assertFalse(second.exists())
        assertTrue(first.exists())
        assertEquals(DownloadStatus.NOT_DOWNLOADED, downloadEngine.getStatus("book", 1, 2).toBlocking().first())
        assertEquals(DownloadStatus.DOWNLOADED, downloadEngine.getStatus("book", 1, 1).toBlocking().first())
    }

    @Test
    fun deletingToTheEndFromAChapterNotStoredIsAnError() {
        store(1, DownloadStatus.DOWNLOADED)
        // The request names a chapter that store never wrote. The engine must report an error
        // event and leave the stored chapter as it was.
        val request = DownloadRequest("book", 3, 1, "licence", DownloadRequest.Action.DELETE, DownloadRequest.Type.TO_END)

        downloadEngine.submit(request)

        val event = eventFor(request)
        assertTrue(event.isError)
        assertEquals(31011, event.code)
        assertEquals(DownloadStatus.DOWNLOADED, downloadEngine.getStatus("book").toBlocking().first())
    }

    @Test
    fun pausingWithNothingRunningPausesTheQueuedChaptersFromTheRequestedOne() {
        store(1, DownloadStatus.QUEUED)
        store(2, DownloadStatus.DOWNLOADING)
        store(3, DownloadStatus.QUEUED)
        store(4, DownloadStatus.DOWNLOADED)
        // Pauses from chapter 2 to the end.
        val pause = DownloadRequest("book", 1, 2, "licence", DownloadRequest.Action.PAUSE, DownloadRequest.Type.TO_END)
        // A delete queued behind the pause tells when the pause has been handled.
        val marker = DownloadRequest("other", 1, 1, "licence", DownloadRequest.Action.DELETE, DownloadRequest.Type.SINGLE)

        downloadEngine.submit(pause)
        downloadEngine.submit(marker)
        eventFor(marker)

        // Chapter 1 comes before the requested one and stays queued. Chapters 2 and 3 become
        // paused whether they were downloading or queued. The downloaded chapter 4 is untouched.
        assertEquals(listOf(DownloadStatus.QUEUED, DownloadStatus.PAUSED, DownloadStatus.PAUSED, DownloadStatus.DOWNLOADED),
            downloadEngine.getChapters("book").toBlocking().first().map { it.downloadStatus })
        // Once handled, the pause is no longer held by the engine.
        assertFalse(downloadEngine.exists(pause))
    }
}
