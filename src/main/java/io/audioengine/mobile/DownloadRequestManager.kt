/*
 * Queues download requests, runs them as Download objects and turns their progress callbacks into
 * database updates and events on the shared DownloadEventBus. Callers put requests on the
 * unbounded requests channel; a coroutine started at construction reads them in order, and process
 * sends each one by its action to start, pause, cancel or delete. The downloads list is the shared
 * state: every change and most reads hold its lock, and a request counts as active only while its
 * Download is in that list. A Download reports back through downloadStarted, downloadComplete,
 * downloadPaused, downloadFailed and downloadCancelled, which remove finished requests, set
 * chapter status and publish the matching event.
 */
package io.audioengine.mobile

import android.content.Context
import io.audioengine.mobile.DownloadRequest.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import rx.Observable
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Manages the downloading, pausing, cancelling and deleting of audio. [Download] retrieves audio
 * files and [StorageManager] provides methods for file I/O.
 * [PersistenceEngine] will update the database with current status of audio
 */
class DownloadRequestManager(
        private val context: Context,
        private val audioEngineConfig: AudioEngineConfig,
        private val persistenceEngine: PersistenceEngine,
        private val storageManager: StorageManager,
        private val downloadEventBus: DownloadEventBus
) : CoroutineScope, AEKoinComponent() {

    /**
     * Resolved lazily through Koin on first use, with audioEngineConfig passed as the construction
     * parameter; it is handed to every Download built in download.
     */
    private val audioEngineService: AudioEngineService by inject { parametersOf(audioEngineConfig) }
    /**
     * UNLIMITED capacity means sending a request never suspends the caller; the collector started
     * in init is the only reader shown here.
     */
    internal val requests: Channel<DownloadRequest> = Channel(Channel.UNLIMITED)

    /**
     * Active downloads, guarded by synchronized on the list itself; add, remove and the lookup
     * helpers all lock it, so snapshots are copied out before callers iterate.
     */
    private val downloads = ArrayList<Download>()

    /**
     * Parent of every coroutine this scope launches; it must be declared before init, because
     * launch reads coroutineContext, and that reads this field.
     */
    var job: Job = Job()

    init {
        launch{
            // collectLatest cancels the previous block when a newer request arrives, but process
            // has no suspension points, so a request being handled is not stopped partway.
            requests.consumeAsFlow().collectLatest { obj: DownloadRequest ->
                Timber.d("Received request $obj")
                process(obj)
            }
        }
    }

    /**
     * Work runs on the IO dispatcher; replacing job only affects coroutines launched afterwards.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private fun process(request: DownloadRequest) {
        Timber.d("Got ${request.action} request.")
        // PAUSE_ALL and CANCEL_ALL apply the single-request handler to a snapshot of every active
        // request; any other action is ignored.
        when (request.action) {
            Action.START -> download(request)
            Action.PAUSE -> pause(request)
            Action.PAUSE_ALL -> downloadRequests().forEach { pause(it) }
            Action.CANCEL -> cancel(request)
            Action.CANCEL_ALL -> downloadRequests().forEach { cancel(it) }
            Action.DELETE -> delete(request)
            else -> {
            }
        }
    }

    /**
     * Calls [Download] to start retrieval of audio.
     *
     * @param downloadRequest [DownloadRequest]
     * */
    internal fun download(downloadRequest: DownloadRequest): Observable<DownloadEvent> {
        // A duplicate is detected by equals on DownloadRequest against the active list, not by id
        // alone.
        if (!haveRequest(downloadRequest)) {
            Timber.d("Preparing download...")
            // The manager passes itself so the Download can call back into downloadStarted,
            // downloadComplete and the other callbacks.
            val download = Download(context, audioEngineService, persistenceEngine,
                    this, storageManager, downloadRequest)
            Timber.d("Adding $downloadRequest to download queue")
            add(downloadRequest, download)
            download.start()
        } else {
            Timber.w("Already have similar download request. Sending download error event.")
            // For a duplicate no new Download is made; an error event naming the requested
            // content, part and chapter is built instead.
            val downloadEvent = DownloadEvent(downloadRequest.id, true, DownloadEvent.CHAPTER_ALREADY_DOWNLOADING,
                    "Download request already exists for this content.",
                    Content(downloadRequest.contentId), Chapter(downloadRequest.contentId, downloadRequest.part, downloadRequest.chapter))
            send(downloadEvent)
            // The duplicate caller gets events filtered to this request id or content, starting
            // with the error event, so it sees the error even if it subscribes after send.
            return events(downloadRequest.id).startWith(downloadEvent)
        }
        // A new download returns the unfiltered event stream of the bus, so subscribers see events
        // for all content.
        return downloadEventBus.toObserverable()
    }

    private fun haveRequest(requestToCheck: DownloadRequest): Boolean {
        return downloadRequests().contains(requestToCheck)
    }

    private fun add(downloadRequest: DownloadRequest, download: Download) =
        synchronized(downloads) {
            Timber.d("Adding request: $downloadRequest to queue")
            downloads.add(download)
        }

    /**
     * Returns the first active Download whose request id matches, or null; contentId is not
     * considered here.
     */
    private fun getDownload(downloadRequest: DownloadRequest): Download? =
        synchronized(downloads) {
            for (download in downloads) {
                if (download.request.id == downloadRequest.id) {
                    return download
                }
            }
            return null
        }

    private fun getDownloadsFor(downloadRequest: DownloadRequest): ArrayList<Download> {
        synchronized(downloads) {
            // Matches by request id or by contentId, so pausing or cancelling one request also
            // reaches every other active download of the same content.
            val list = downloads.filter { it.request.id == downloadRequest.id || it.request.contentId == downloadRequest.contentId }
            return ArrayList<Download>(list)
        }
    }

    private fun downloading(contentId: String): Boolean =
        synchronized(downloads) {
            for (download in downloads) {
                if (download.request.contentId == contentId) {
                    return true
                }
            }
            return false
        }

    private fun downloading(chapter: Chapter): Boolean =
        synchronized(downloads) {
            for (download in downloads) {
                if (download.contains(chapter)) {
                    return true
                }
            }
            return false
        }

    /**
     * Same id-or-contentId test as getDownloadsFor, so when this returns true that list is not
     * empty.
     */
    private fun downloading(downloadRequest: DownloadRequest): Boolean {
        Timber.d("Checking for download for request id ${downloadRequest.id} and content id ${downloadRequest.contentId}...")
        Timber.d("Current request ids: ${downloads.map { it.request.id }}")
        Timber.d("Current request content ids: ${downloads.map { it.request.contentId }}")
        synchronized(downloads) {
            return downloads.any { it.request.id == downloadRequest.id } || downloads.any { it.request.contentId == downloadRequest.contentId }
        }
    }

    private fun pause(request: DownloadRequest) {
        Timber.d("Pause called.")
        // With an active download, pausing is left to the Download objects; the database is only
        // touched directly when nothing is running.
        if (downloading(request)) {
            Timber.d("Found download request ${request.id} with action ${request.action} in downloads... Getting and pausing.")
            getDownloadsFor(request).forEach {
                it.pause()
            }
            return
        }

        Timber.d("Found NO content downloading for request!")
        // With nothing running, only chapters marked DOWNLOADING or QUEUED within the request's
        // range are set to PAUSED; other statuses are left alone.
        getChapters(request).forEach { chapter ->
            Timber.d("${chapter.friendlyName()} is ${chapter.downloadStatus}")
            if (chapter.downloadStatus == DownloadStatus.DOWNLOADING || chapter.downloadStatus == DownloadStatus.QUEUED) {
                Timber.d("Updating to PAUSED!!")
                updateStatus(request.contentId, chapter, DownloadStatus.PAUSED)
            }
        }
    }

    /**
     * Content is always removed from storage and the database at the end, whether or not a
     * download was running.
     */
    private fun cancel(request: DownloadRequest) {
        val content = Content(request.contentId)
        if (downloading(request)) {
            getDownloadsFor(request).forEach {
                it.cancel()
            }
        } else {
            persistenceEngine.delete(content)
        }
        storageManager.delete(content)
        persistenceEngine.delete(content)
    }

    /**
     * Gets events.
     *
     * @return the events
     */
    internal fun events(): Observable<DownloadEvent> {
        return downloadEventBus.toObserverable()
    }

    /**
     * A null id passes every event; otherwise an event matches on its own id or on its content id.
     */
    internal fun events(id: String?): Observable<DownloadEvent> =
        downloadEventBus.toObserverable().filter {
            id == null || id == it.id || id == it.content?.id
        }

    /**
     * Send download event.
     *
     * @param downloadEvent the event
     */
    internal fun send(downloadEvent: DownloadEvent) = downloadEventBus.send(downloadEvent)

    /**
     * Applies one status to every chapter of the content through a builder holding only the status
     * field.
     */
    internal fun updateStatus(content: Content, status: DownloadStatus) = persistenceEngine.updateChapters(content, DatabaseHelper.ChapterBuilder().downloadStatus(status).build())

    /**
     * Returns the persistence update result, or -1 without touching the database when contentId or
     * chapter is null.
     */
    private fun updateStatus(contentId: String?, chapter: Chapter?, status: DownloadStatus): Int {
        if (contentId != null && chapter != null) {
            return persistenceEngine.update(contentId, chapter, DatabaseHelper.ChapterBuilder().downloadStatus(status).build())
        }
        return -1
    }

    private fun remove(downloadRequest: DownloadRequest) {
        synchronized(downloads) {
            Timber.d("Removing request: $downloadRequest from queue")
            try {
                // first throws NoSuchElementException when no download has this id; it is caught
                // so that removing twice or removing an unknown request only logs a warning.
                val download = downloads.first { it.request.id == downloadRequest.id }
                downloads.remove(download)
            } catch (ex: NoSuchElementException) {
                Timber.w("Tried to remove non-existing download for request $downloadRequest")
            }
        }
    }

    /**
     * Sends [DownloadEvent].
     *
     * @param download the finished download
     */
    internal fun downloadComplete(download: Download, content: Content?, chapter: Chapter, chapterPercentage: Int, contentPercentage: Int) {
        Timber.d("Download complete called for ${download.request}")
        val downloadEvent = DownloadEvent(download.request.id, false, DownloadEvent.CHAPTER_DOWNLOAD_COMPLETED,
                "Chapter download complete.", content, chapter, chapterPercentage, contentPercentage)
        // The current audio root is recorded on each completed chapter, so it points at this
        // content's audio directory from storageManager.
        persistenceEngine.setCurrentAudioRoot(download.request.contentId, storageManager.getAudioDir(download.request.contentId).absolutePath)
        send(downloadEvent)
        // Blocks on the first value of the content's overall status; only DOWNLOADED counts as
        // finished, giving a second event and removing the request.
        if (persistenceEngine.status(download.request.contentId).toBlocking().first() == DownloadStatus.DOWNLOADED) {
            // no more audio files for this content
            send(DownloadEvent(download.request.id, false, DownloadEvent.CONTENT_DOWNLOAD_COMPLETED,
                    "Content download complete.", content, chapter, chapterPercentage, contentPercentage))
            remove(download.request)
        }
        // remove single download
        if (download.request.type == DownloadRequest.Type.SINGLE) {
            if (download.request.part == chapter.part && download.request.chapter == chapter.chapter) {
                remove(download.request)
            }
        }
    }

    /**
     * Update the download status and send download event
     *
     * @param downloadRequest the download request
     */
    fun downloadStarted(downloadRequest: io.audioengine.mobile.DownloadRequest, chapter: Chapter, chapterPercentage: Int, contentPercentage: Int) {
        // The chapter is marked DOWNLOADING before the started event goes out, so subscribers that
        // query status see the new value.
        updateStatus(downloadRequest.contentId, chapter, DownloadStatus.DOWNLOADING)
        persistenceEngine.setCurrentAudioRoot(downloadRequest.contentId, storageManager.getAudioDir(downloadRequest.contentId).absolutePath)
        send(DownloadEvent(downloadRequest.id, false, DownloadEvent.DOWNLOAD_STARTED,
                "Download started.", Content(downloadRequest.contentId), chapter, chapterPercentage, contentPercentage))
    }

    /**
     * Sends downloadPaused state
     *
     * @param downloadRequest the paused download request
     */
    fun downloadPaused(downloadRequest: io.audioengine.mobile.DownloadRequest, chapter: Chapter?) {
        // The request leaves the active list first, so haveRequest will accept a later START for
        // the same request.
        Timber.d("Download paused. Removing request.")
        remove(downloadRequest)
        // The reported chapter is paused and its partial file deleted; a failed delete is printed
        // and does not stop the pause.
        if (chapter != null) {
            updateStatus(downloadRequest.contentId, chapter, DownloadStatus.PAUSED)
            try { storageManager.delete(Chapter(downloadRequest.contentId, chapter.part, chapter.chapter)) } catch (io: IOException) { io.printStackTrace() } // remove partially downloaded file
        }
        // Then every DOWNLOADING or QUEUED chapter in the request's range gets the same treatment,
        // covering queued chapters the Download never reached.
        getChapters(downloadRequest).forEach {
            if (it.downloadStatus == DownloadStatus.DOWNLOADING || it.downloadStatus == DownloadStatus.QUEUED) {
                updateStatus(downloadRequest.contentId, it, DownloadStatus.PAUSED)
                try { storageManager.delete(Chapter(downloadRequest.contentId, it.part, it.chapter)) } catch (io: IOException) { io.printStackTrace() } // remove partially downloaded file
            }
        }
        val downloadEvent = DownloadEvent(downloadRequest.id, false, DownloadEvent.DOWNLOAD_PAUSED,
                "Download paused.", Content(downloadRequest.contentId), chapter)
        Timber.d("Sending download paused event!")
        send(downloadEvent)
        Timber.d("Sent!")
    }

    /**
     * Sends [DownloadEvent].
     *
     * @param downloadEvent the event
     */
    internal fun downloadFailed(downloadEvent: DownloadEvent) {
        // The event id is looked up among active requests; if none matches, nothing is removed,
        // but status and event still go out.
        val downloadRequest = downloadRequest(downloadEvent.id)
        if (downloadRequest != null) {
            remove(downloadRequest)
        }
        // The event must carry content, or the !! throws; a null chapter makes updateStatus skip
        // the database.
        updateStatus(downloadEvent.content!!.id, downloadEvent.chapter, DownloadStatus.NOT_DOWNLOADED)
        send(downloadEvent)
    }

    /**
     * Sends a cancelled [DownloadEvent].
     *
     * @param downloadRequest downloadRequest.
     */
    fun downloadCancelled(downloadRequest: io.audioengine.mobile.DownloadRequest, content: Content?) {
        // Removes the request and emits a cancel event naming the request's own part and chapter,
        // not the chapter in progress.
        remove(downloadRequest)
        val downloadEvent = DownloadEvent(downloadRequest.id, false, DownloadEvent.DOWNLOAD_CANCELLED,
                "Download cancelled.", content, Chapter(downloadRequest.contentId, downloadRequest.part, downloadRequest.chapter))
        send(downloadEvent)
    }

    /**
     * Any active download for this request id is cancelled first, then files and status are
     * cleared according to the request type.
     */
    private fun delete(request: DownloadRequest) {
        val content = Content(request.contentId)
        val chapter = Chapter(request.contentId, request.part, request.chapter)
        if (downloading(request)) {
            getDownload(request)?.cancel()
        }

        // TO_END_WRAP removes the whole content; TO_END removes the requested chapter and every
        // one after it; SINGLE removes just one chapter.
        val isEndWrap = request.type == DownloadRequest.Type.TO_END_WRAP
        val isEndFrom = request.type == DownloadRequest.Type.TO_END
        var partMatch = false
        var chapterNotFound = false
        var error = false
        var message = "A download error has occurred"

        if (request.type == DownloadRequest.Type.SINGLE) {
            try {
                storageManager.delete(chapter)
                persistenceEngine.resetDownloadStatus(request.contentId, request.part, request.chapter)
                partMatch = true
                message = "Delete complete."
            } catch (e: IOException) {
                Timber.e(e, "Error deleting chapter: %s", e.message)
                message = e.message ?: message
                error = true
            }
        } else if (isEndWrap) {
            storageManager.delete(content)
            persistenceEngine.delete(content)
            partMatch = true
            message = "Delete complete."
        } else if (isEndFrom) {
            var partFound = false
            // Walks chapters in the order persistence returns them; once the requested one is
            // found, partFound stays true and each later chapter is deleted too.
            for (chap in persistenceEngine.getChapters(request.contentId).toBlocking().first()) {
                if (partFound || (request.part == chap.part && request.chapter == chap.chapter)) {
                    try {
                        partFound = true
                        storageManager.delete(chap)
                        persistenceEngine.resetDownloadStatus(request.contentId, chap.part, chap.chapter)
                        partMatch = true
                    } catch (e: IOException) {
                        // Unable to delete chapter.
                        error = true
                        Timber.e(e, "Error deleting chapter: %s", e.message)
                        message = e.message ?: message
                        // The first IOException ends the loop, leaving later chapters untouched.
                        break
                    }
                }
            }
            // If no chapter matched and nothing failed, the result is reported as an error with
            // chapter not found.
            if (partMatch) {
                message = "Delete complete."
            } else if (!error) {
                error = true
                chapterNotFound = true
                message = "Supplied chapter not found."
            }
        }
        // The code is DELETE_COMPLETE when any chapter was deleted, the chapter-not-found code
        // when the start chapter was missing, and UNKNOWN_DOWNLOAD_ERROR otherwise.
        send(DownloadEvent(
                request.id,
                error,
                if ((partMatch)) DownloadEvent.DELETE_COMPLETE else if (chapterNotFound) 31011 else DownloadEvent.UNKNOWN_DOWNLOAD_ERROR,
                message, content, chapter))
    }

    /**
     * Lists the chapters a request covers, with the requested chapter first. Example with stored
     * c1, c2, c3 and request c2: TO_END gives [c2, c3]; TO_END_WRAP gives [c2, c3, c1]; SINGLE
     * gives [c2]. A missing requested chapter gives an empty list for SINGLE and TO_END.
     */
    private fun getChapters(request: DownloadRequest) : List<Chapter> {
        val chapters = mutableListOf<Chapter>()
        var requestedSeen = 0 // set once the requested chapter has been seen
        var chapIndex = 0 // keeps track of where to put relevant chapter
        // The blocking first waits for one chapter list from persistence on the calling thread.
        persistenceEngine.getChapters(request.contentId).toBlocking().first().forEach { chapter ->
            if (chapter.part == request.part && chapter.chapter == request.chapter) {
                // The requested chapter goes to the front and chapIndex becomes 1, so later
                // chapters follow it while chapters seen earlier are pushed to the back.
                chapters.add(0, chapter)
                chapIndex = 1
                requestedSeen = 1
                if (request.type == DownloadRequest.Type.SINGLE) {
                    return chapters
                }
            } else if ((request.type == DownloadRequest.Type.TO_END && requestedSeen != 0) || request.type == DownloadRequest.Type.TO_END_WRAP) {
                // For TO_END_WRAP, chapters before the match are added at chapIndex from 0; c1
                // sits at 0 until c2 is put in front of it.
                chapters.add(chapIndex, chapter)
                chapIndex++
            }
        }
        return chapters
    }

    /**
     * Returns a new list built under the lock, so callers can iterate while downloads change.
     */
    internal fun downloadRequests(): List<DownloadRequest> =
        synchronized(downloads) {
            return downloads.map { it.request }
        }

    /**
     * Linear search over the snapshot; a null id matches nothing unless a request's id is null.
     */
    fun downloadRequest(downloadId: String?): DownloadRequest? {
        for (request in downloadRequests()) {
            if (request.id == downloadId) {
                return request
            }
        }
        return null
    }

    /**
     * These queries go directly to persistence and do not look at the active download list.
     */
    fun status(contentId: String): Observable<DownloadStatus> = persistenceEngine.status(contentId)

    fun status(contentId: String, chapter: Chapter): Observable<DownloadStatus> = persistenceEngine.status(contentId, chapter)

    fun downloaded(contentId: String): Observable<Float> = persistenceEngine.getDownloadedPercentage(contentId)

    fun size(contentId: String): Observable<Long> = persistenceEngine.size(contentId)

    /**
     * Clears persisted state only; active downloads and stored files are not touched here.
     */
    fun deleteAll() = persistenceEngine.clear()

    /**
     * Uses equals against the active requests, the same test download uses to reject duplicates.
     */
    fun exists(downloadRequest: DownloadRequest): Boolean = downloadRequests().contains(downloadRequest)
}
