package io.audioengine.mobile

import android.content.Context
import android.os.Environment
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import rx.Observable
import timber.log.Timber
import java.io.File
import java.util.UUID

/**
 * Engine responsible for handling download of content.
 *
 * @param [audioEngineConfig] provides configuration data to the engine.
 */
class DownloadEngine(
        private val audioEngineConfig: AudioEngineConfig) : AEKoinComponent() {

    private val context: Context by inject()
    private val persistenceEngine: PersistenceEngine by inject()
    /**
     * The request manager is built with this engine's config, passed in through Koin parameters.
     */
    private val downloadManager: DownloadRequestManager by inject { parametersOf(audioEngineConfig) }
    private val storageManager: StorageManager by inject()

    /**
     * Processes the download request. Events can be monitored by subscribing to the returned Observable.
     *
     * @param request the requested download action.
     * @return observable to which the caller should subscribe to monitor download events.
     */
    @Deprecated(message = "Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", replaceWith = ReplaceWith("submit(request: DownloadRequest)"))
    fun download(request: DownloadRequest): Observable<DownloadEvent> {
        Timber.i("Received ${request.type} download request for ${request.contentId}, ${request.part}, ${request.chapter}")

        // While the storage manager is moving this content, the request is never sent. The caller
        // still receives the live event stream, but it begins with a synthetic 41000 error event,
        // so the refusal arrives on the same Observable as normal events.
        return if (!storageManager.isMoving(request.contentId)) {
            // Forces START, which replaces whatever action the caller had set on the request.
            request.action = DownloadRequest.Action.START
            downloadManager.requests.trySend(request)
            events(request.contentId)
        } else {
            events(request.contentId).startWith(DownloadEvent(request.id, true, 41000, "Cannot download while move is in progress", Content(request.contentId), Chapter(request.contentId, request.part, request.chapter)))
        }
    }

    /**
     * Processes the download action. Events can be monitored by subscribing to the returned Observable.
     *
     * @param request the requested download action.
     * @return observable to which the caller should subscribe to monitor download events.
     */
    fun submit(request: DownloadRequest): Observable<DownloadEvent> {
        Timber.i("Received ${request.type} ${request.action} request for ${request.contentId}, ${request.part}, ${request.chapter}")

        // Same move guard as download(), except the action already set on the request is sent
        // unchanged, including PAUSE, CANCEL and DELETE actions.
        return if (!storageManager.isMoving(request.contentId)) {
            // trySend does not block, and its result is ignored here, so a request the channel
            // refuses is dropped without notice. The events Observable is returned either way.
            downloadManager.requests.trySend(request)
            events(request.contentId)
        } else {
            events(request.contentId).startWith(DownloadEvent(request.id, true, 41000, "Cannot download while move is in progress", Content(request.contentId), Chapter(request.contentId, request.part, request.chapter)))
        }
    }

    /**
     * Returns a boolean indicating whether there's a download request object for the specified
     * download request. Note that this does not indicate whether the stream for requested content
     * is actually currently being downloaded.
     *
     * @param downloadRequest the download request to look up
     * @return boolean indicating whether a matching download request exists
     */
    fun exists(downloadRequest: DownloadRequest) = downloadManager.exists(downloadRequest)

    /**
     * Returns a list of all download request objects. Note that this does not indicate a list of
     * the content IDs currently being downloaded.
     *
     * @return List of download request objects
     */
    fun downloadRequests() = downloadManager.downloadRequests()

    /**
     * Returns a download request object for the specified download request id. Note that this does not
     * indicate download request currently being downloaded.
     *
     * @return Download request object
     */
    fun downloadRequest(downloadId: String) = downloadManager.downloadRequest(downloadId)

    /**
     * Pause a download.
     *
     * @param request the download request to be paused.
     */
    @Deprecated(message = "Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", replaceWith = ReplaceWith("submit(request: DownloadRequest)"))
    fun pause(request: DownloadRequest) {
        Timber.d("Pause submitted")
        // The action is written into the caller's own request object before it is queued, so that
        // object's earlier action is overwritten. cancel() and delete() do the same.
        request.action = DownloadRequest.Action.PAUSE
        downloadManager.requests.trySend(request)
    }

    /**
     * Pause all the downloads.
     */
    fun pauseAll() {
        Timber.i("Received pause all request.")
        // PAUSE_ALL is not tied to any content, so empty contentId and licenseId are used. Because it
        // goes through submit(), a move of content "" would also block it.
        submit(DownloadRequest(contentId = "", licenseId = "", action = DownloadRequest.Action.PAUSE_ALL))
    }

    /**
     * Cancel a download.
     *
     * @param request the download request to be canceled.
     */
    @Deprecated(message = "Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", replaceWith = ReplaceWith("submit(request: DownloadRequest)"))
    fun cancel(request: DownloadRequest) {
        Timber.d("Cancel submitted")
        request.action = DownloadRequest.Action.CANCEL
        downloadManager.requests.trySend(request)
    }

    /**
     * Cancel all the downloads.
     */
    @Deprecated(message = "Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", replaceWith = ReplaceWith("submit(request: DownloadRequest)"))
    fun cancelAll() {
        Timber.i("Received cancel all request.")
        // As in pauseAll(), the empty contentId and licenseId only carry the CANCEL_ALL action.
        submit(DownloadRequest(contentId = "", licenseId = "", action = DownloadRequest.Action.CANCEL_ALL))
    }

    /**
     * Delete downloaded content.
     *
     * @param request the download request to be deleted.
     */
    @Deprecated(message = "Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", replaceWith = ReplaceWith("submit(request: DownloadRequest)"))
    fun delete(request: DownloadRequest) {
        Timber.d("Delete submitted")
        request.action = DownloadRequest.Action.DELETE
        downloadManager.requests.trySend(request)
    }

    /**
     * Delete all the downloads.
     */
    fun deleteAll() {
        // Queue a CANCEL_ALL through submit() before any files or records are wiped, so the
        // request manager stops active transfers before their storage is deleted underneath them.
        cancelAll()
        Timber.i("Received delete all request.")
        // Saved playback errors refer to content that is about to be removed, so they are cleared
        // together with the downloads.
        context.getSharedPreferences("PLAYBACK_ERRORS", Context.MODE_PRIVATE)
                .edit().clear().apply()
        downloadManager.deleteAll()
        storageManager.deleteAllContent()
        // Listeners get a single 40006 event carrying a fresh random id and no content, so
        // subscribers to allEvents() can tell that every download was removed.
        downloadManager.send(DownloadEvent(
                id = UUID.randomUUID().toString(),
                code = DownloadEvent.DELETE_ALL_CONTENT_COMPLETE))
    }

    /**
     * Gets the full path to where the specified content is currently stored.
     *
     * @return full path
     */
    fun getDownloadRoot(contentId: String): String {
        Timber.d("Getting root for %s", contentId)
        return storageManager.getCurrentRootPath(contentId)
    }

    /**
     * Sets the root path for the downloaded content.
     *
     */
    fun setDownloadRoot(root: String) {
        // Changes only the root used from now on. Content already downloaded is not moved; use
        // move() for that.
        storageManager.setAudioDir(root)
    }

    /**
     * Gets the current root path for the downloaded content.
     *
     * @return current root path
     */
    fun getDownloadRoot() = storageManager.audioDir


    /**
     * Move specified content to the provided directory.
     *
     * @param contentId unique identifier of the content to move
     * @param directory to move the content to
     */
    fun move(contentId: String, directory: String) {
        // Blocks the calling thread until the status Observable emits its first value. Content
        // that is still DOWNLOADING is left where it is, and nothing is reported back, so the
        // caller cannot tell that the move was skipped.
        if (getStatus(contentId).toBlocking().first() != DownloadStatus.DOWNLOADING) {
            Timber.d("Request to move %s to %s", contentId, directory)
            storageManager.moveContent(contentId, directory)
        }
    }

    /**
     * Get the list of content IDs for the content with the specified status
     *
     * @param status download status to be used to retrieve the related content
     * @return Observable with list of content IDs.
     */
    operator fun get(status: DownloadStatus): Observable<List<String>> = persistenceEngine.getContent(status)

    /**
     * Get the download status for the specified content.
     *
     * @param contentId unique identifier for the specified content
     * @return Observable with download status
     */
    fun getStatus(contentId: String): Observable<DownloadStatus> = downloadManager.status(contentId)

    /**
     * Get the download status for the specified chapter.
     *
     * @param contentId unique identifier for the specified content
     * @param part associated with the content
     * @param chapter of the specified part
     * @return Observable with download status
     */
    fun getStatus(contentId: String, part: Int, chapter: Int): Observable<DownloadStatus> = downloadManager.status(contentId, Chapter(part = part, chapter = chapter))

    /**
     * Get the download progress for the specified content.
     *
     * @param contentId unique identifier for the specified content
     * @return Observable with download progress
     */
    fun getProgress(contentId: String): Observable<Int> =
            downloadManager
                    .downloaded(contentId).map { it.toInt() }.take(1)
                    .concatWith(
                            downloadManager
                                    .events(contentId)
                                    .filter { (_, _, error) -> error == DownloadEvent.DOWNLOAD_PROGRESS_UPDATE }
                                    .map { it.contentPercentage })

    /**
     * Get the download progress for the specified chapter.
     *
     * @param contentId unique identifier for the specified content
     * @param partNumber part of the content
     * @param chapterNumber chapter of the specified part
     * @return Observable with download progress
     */
    fun getProgress(contentId: String, partNumber: Int, chapterNumber: Int): Observable<Int> =
            downloadManager
                    .events(contentId)
                    .filter { (_, _, error, _, content, chapter) ->
                        content != null
                            && error != null
                            && error == DownloadEvent.DOWNLOAD_PROGRESS_UPDATE
                            && content.id == contentId
                            && chapter != null
                            && chapter.part == partNumber
                            && chapter.chapter == chapterNumber
                    }
                    .map { it.chapterPercentage }

    /**
     * Returns an Observable of download events
     *
     * @param id filters notifications by specific content ID
     * @return Observable stream of download events
     */
    fun events(id: String): Observable<DownloadEvent> = downloadManager.events(id)

    /**
     * Observable event emitting download updates on downloaded content.
     *
     * Subscribe to this to monitor events.
     */
    fun allEvents(): Observable<DownloadEvent> = downloadManager.events()

    /**
     * Migrate content from the legacy audio directory to the current audio directory
     *
     * @return true if successful
     */
    @Suppress("MayBeConstant")
    @Deprecated("Should no longer be needed")
    fun migrateExternalStorage(): Boolean {
        val packageName = context.packageName
        val moveFileFrom: File
        // The legacy source is the package's external files/audio folder when external storage is
        // mounted, and the internal filesDir/audio folder otherwise.
        moveFileFrom = if (storageManager.sdCardMounted(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC))) {
            File(
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + "Android" + File.separator +
                            "data" + File.separator +
                            packageName + File.separator +
                            "files" + File.separator +
                            "audio")
        } else {
            File(context.filesDir.absolutePath + "/audio")
        }

        val moveFileTo = File(storageManager.audioDir)
        // list() returns null when the source folder is missing or unreadable. That case counts as
        // success, since there is nothing to migrate.
        val files = moveFileFrom.list()
        if (files != null) {
            for (i in files.indices) {
                val from = File(moveFileFrom, files[i])
                val to = File(moveFileTo, files[i])
                // Stops at the first entry that cannot be renamed and returns false. Entries
                // already moved stay at the destination, so a failed migration leaves the content
                // split between both folders.
                if (!from.renameTo(to)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * @param id of downloaded content for which we want chapter data
     * @return List of chapters associated with download content
     */
    fun getChapters(id: String): Observable<List<Chapter>> = persistenceEngine.getChapters(id)

    /**
     * Reset the download status of all content in the persistence engine.
     */
    internal fun resetAllDownloadStatus() {
        persistenceEngine.resetAllDownloadStatus()
    }

    /**
     * Verify the downloaded content through the storage manager.
     */
    fun verifyDownloads(){
        Timber.d("Verify downloads called...")
        storageManager.verifyDownloads()
    }
}
