/*
 * Downloads the audio chapters of one content item for a single download request. It fetches the
 * content and playlist over a suspend service API, builds a list of chapters in download order and
 * marks the requested ones QUEUED. It then streams each chapter over OkHttp to a file on an IO
 * coroutine. Progress reaches update() through a per-chapter network interceptor, which persists
 * the finished chapter and reports it to the DownloadRequestManager. pause() and cancel() stop the
 * loop through shared flags and by cancelling the in-flight call, and any failure resets stored
 * statuses and returns leftover QUEUED or DOWNLOADING chapters to NOT_DOWNLOADED.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import rx.Observable
import rx.Observer
import timber.log.Timber

/**
 * One instance serves one DownloadRequest. The fields below are written by the coroutine that
 * start() launches and read by pause(), cancel() and the progress callbacks, which may run on
 * other threads.
 */
internal class Download(private val context: Context,
                        private val audioEngineService: AudioEngineService,
                        private val persistenceEngine: PersistenceEngine,
                        private val downloadRequestManager: DownloadRequestManager,
                        private val storageManager: StorageManager,
                        internal val request: DownloadRequest) : ProgressListener, CoroutineScope {

    /**
     * Holds only the id until start()'s coroutine swaps in the API result, so events sent earlier
     * carry this bare object.
     */
    private var content: Content? = Content(id = request.contentId)

    /**
     * Chapters kept in playlist order. inRequest() and isStartingChapter() walk this list to
     * decide what counts as the starting chapter and what follows it.
     */
    private var playlist: ArrayList<Chapter> = ArrayList()
    /**
     * The order in which start() visits chapters. It matches the playlist except for TO_END_WRAP,
     * where it is rotated to begin at the requested chapter.
     */
    private var chapters: ArrayList<Chapter> = ArrayList()
    /**
     * Last chapter whose transfer began, which pause() passes on to the manager.
     */
    private var currentChapter: Chapter? = null

    /**
     * Held in a field so pause() and cancel() can abort a blocking execute() or body read that
     * runs on the download thread.
     */
    private var downloadCall: Call? = null
    private var response: Response? = null
    /**
     * Set for each chapter before its request runs. update() reads it when a chapter finishes, so
     * it must point at the file being written at that moment.
     */
    private var downloadLocation: File? = null
    private var sink: BufferedSink? = null

    /**
     * These hold the values from the latest update() and are passed to downloadStarted() for the
     * next chapter, so the first chapter is announced with 0 and 0.
     */
    private var chapterPercentage: Int = 0
    private var contentPercentage: Int = 0

    private val finished = false

    /**
     * A single builder is reused; getClient() swaps its network interceptor for each chapter
     * before building a client.
     */
    private val okClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
    private var client: OkHttpClient? = null

    /**
     * Parent job of every coroutine launched here. Cancelling it also cancels downloadJob.
     */
    var job: Job = Job()
    /**
     * Assigned only in start(), so pause() or cancel() called before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadJob: Job

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    var isPaused = false
        private set

    var isCancelled = false
        private set

    var isRunning = false
        private set

    internal var error = false

    fun pause() {
        Timber.d("Pause called on download.")

        // The flags are set before the call is cancelled, so the IOException this causes in
        // start() is treated as a stop, not a failure.
        isPaused = true
        isRunning = false
        downloadRequestManager.downloadPaused(request, currentChapter)

        // Coroutine cancellation does not interrupt blocking OkHttp or toBlocking() calls, so the
        // call is cancelled directly to make execute() or the body read throw.
        if (downloadCall != null) {
            downloadCall?.cancel()
        }
        downloadJob.cancel()
    }

    /**
     * Works like pause(), but reports the content instead of the current chapter.
     */
    fun cancel() {
        isCancelled = true
        isRunning = false
        downloadRequestManager.downloadCancelled(request, content)
        if (downloadCall != null) {
            downloadCall?.cancel()
        }
        downloadJob.cancel()
    }

    /**
     * Lets callers write `chapter in download`. It stays false until start()'s coroutine has
     * filled chapters.
     */
    operator fun contains(chapter: Chapter): Boolean {
        return chapters.contains(chapter)
    }

    fun start() {
        Timber.i("Download is starting!")
        isRunning = true

        storageManager.verifyDownload(request.contentId)

        // Catches anything uncaught in the coroutine, such as a failing API call. It only logs the
        // throwable and sets error, without sending a failure event.
        downloadJob = launch(CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable)
            error = true
        }) {

            content = contentFromApi(request)
            content?.let { persistenceEngine.put(it) }

            // Each playlist chapter is copied with the request's content id and the playlist
            // token. update() later stores that token with the finished file.
            val fetchedPlaylist = playlistFromApi(request)
            fetchedPlaylist.chapters.run {
                this@Download.playlist.addAll(map {chapter ->
                    Chapter(request.contentId,
                            chapter.part,
                            chapter.chapter,
                            chapter.duration,
                            chapter.downloadStatus,
                            chapter.size,
                            chapter.key,
                            chapter.url,
                            fetchedPlaylist.token
                    )
                })
            }

            Timber.d("Got playlist. Has ${playlist.size} chapters. Creating chapter array...")

            //Order the chapters so the starting chapter and those after it come first, followed by those before it
            if (request.type == DownloadRequest.Type.TO_END_WRAP) {
                // The start chapter resets the insert index to 0, so it and the chapters after it
                // are placed ahead of the earlier ones. Example: playlist A,B,C,D starting at C
                // builds [A], [A,B], [C,A,B], then [C,D,A,B]. If nothing matches, the order stays
                // unchanged.
                var index = 0
                fetchedPlaylist.chapters.forEach { chapter ->
                    if (chapter.part == request.part && chapter.chapter == request.chapter) {
                        index = 0
                    }
                    chapters.add(index,
                            Chapter(request.contentId,
                                    chapter.part,
                                    chapter.chapter,
                                    chapter.duration,
                                    chapter.downloadStatus,
                                    chapter.size,
                                    chapter.key,
                                    chapter.url,
                                    fetchedPlaylist.token)
                    )
                    index++
                }
            } else {
                chapters.addAll(fetchedPlaylist.chapters
                        .map { c ->
                            Chapter(request.contentId,
                                    c.part,
                                    c.chapter,
                                    c.duration,
                                    c.downloadStatus,
                                    c.size,
                                    c.key,
                                    c.url,
                                    fetchedPlaylist.token
                            )
                        })
            }

            Timber.d("Created array of ${chapters.size} chapters. Filtering next...")
            Timber.d("Queueing chapters..")

            // Marks the chapters QUEUED before any transfer starts, so the whole range shows as
            // pending at once.
            queueChapters(chapters)

            for (chapter in chapters) {
                // The flags are checked once per chapter. A transfer already running is stopped by
                // the call cancellation in pause() or cancel().
                if (!isPaused && !isCancelled) {
                    if (inRequest(chapter)) {
                        if (alreadyDownloaded(chapter)) {
                            // Chapters already stored are only reported. Their stored size is
                            // passed as both bytesRead and contentLength, so update() computes
                            // 100%, and done=false skips the database write.
                            val size = persistenceEngine.size(request.contentId, chapter.part, chapter.chapter).toBlocking().first()

                            // Already downloaded chapters get no progress callbacks, so they are reported here
                            val completeness = persistenceEngine.getDownloadedPercentage(request.contentId).toBlocking().first().toFloat()
                            update(this@Download, chapter, size, size, false)
                            downloadRequestManager.downloadComplete(this@Download, content, chapter, 100, completeness.toInt())
                        } else if (downloadAllowed()) {
                            Timber.d("Chapter ${chapter.friendlyName()} is in request and not already downloaded. Proceeding with download.")
                            currentChapter = chapter

                            // A chapter with no URL is skipped without any event.
                            if (chapter.url != null) {
                                val audioRequest = Request.Builder().url(chapter.url!!).build()
                                client = getClient(chapter)

                                // Reports the percentages left over from the previous chapter's
                                // last update().
                                downloadRequestManager.downloadStarted(request, chapter, chapterPercentage, contentPercentage)

                                var errorCode = DownloadEvent.ERROR_DOWNLOADING_FILE
                                try {
                                    downloadLocation = storageManager.getAudioFile(request.contentId, chapter)
                                    // The result of mkdirs() is ignored. The exists() check below
                                    // decides, so a directory that was already there also passes.
                                    downloadLocation?.parentFile?.mkdirs()
                                    Timber.d("Download location will be ${downloadLocation?.absolutePath}")

                                    if (downloadLocation?.parentFile?.exists() == true) {
                                        Timber.d("Download location exists!")

                                        downloadCall = client!!.newCall(audioRequest)

                                        Timber.d("Executing audio download response...")
                                        // Blocks the IO thread until the headers arrive. The body
                                        // is read later in writeResponseToFile().
                                        response = downloadCall!!.execute()

                                        // A non-2xx status does not throw. The failure is reported
                                        // with the server's reason phrase, and the loop goes on to
                                        // the next chapter.
                                        if (response!!.isSuccessful) {
                                            Timber.d("Writing audio to file...")

                                            // Success is not reported here. The progress body
                                            // calls update() with done=true, and update() saves
                                            // the path and announces completion.
                                            writeResponseToFile(response!!, downloadLocation!!)
                                        } else {
                                            Timber.e("Download unsuccessful: %s", response!!.body?.string())
                                            error = true
                                            downloadFailed(DownloadEvent.ERROR_DOWNLOADING_FILE, response!!.message, chapter)
                                        }
                                    } else {
                                        Timber.e("Download location does not exist!")
                                        error = true
                                        downloadFailed(DownloadEvent.ERROR_DOWNLOADING_FILE, "Download location does not exist! Check storage and try again.", chapter)
                                    }
                                } catch (e: IOException) {
                                    Timber.w("Got an exception writing audio to disk...")
                                    Timber.d("Paused? $isPaused, Cancelled? $isCancelled")
                                    // An IOException here is expected after pause() or cancel(),
                                    // so no failure event is sent.
                                    if (isPaused || isCancelled) {
                                        Timber.w("Download stopped: %s", e.message)
                                    } else {
                                        error = true
                                        // Failure codes are picked by matching the exception
                                        // message text. 41005 is used for a full disk and 31050
                                        // for timeouts, DNS failures and aborted connections.
                                        // Anything else, including an IOException with no
                                        // message, keeps 41021.
                                        if (e.message?.contains("No space left on device") == true) {
                                            errorCode = DownloadEvent.NOT_ENOUGH_SPACE_ERROR
                                        } else if (e.message?.contains("Connection timed out") == true
                                                || e.message?.contains("Unable to resolve host") == true
                                                || e.message?.contains("I/O error during system call, Software caused connection abort") == true) {
                                            errorCode = 31050
                                        }

                                        downloadFailed(errorCode, e.message ?: e.toString(), chapter)
                                    }
                                    // Returns QUEUED or DOWNLOADING chapters to NOT_DOWNLOADED
                                    // after both a stop and a failure.
                                    dequeueChapters()
                                }
                            }
                        } else {
                            // downloadAllowed() is checked again for each remaining chapter, so
                            // every chapter that is blocked while wifi is off reports 31055 in
                            // turn.
                            error = true
                            downloadFailed(31055, "Wifi downloads only. Check wifi connection.", chapter)
                            dequeueChapters()
                        }
                    }
                }
            }
            // Runs when the loop ends for any reason. Finished chapters are DOWNLOADED and
            // untouched; anything still queued, as after a pause, is reset.
            dequeueChapters()
        }
    }

    /**
     * Sends a failure event, then resets the stored status. A SINGLE request resets only its own
     * part and chapter, and every other type resets the whole content.
     */
    internal fun downloadFailed(code: Int, message: String, chapter: Chapter) {
        downloadRequestManager.downloadFailed(DownloadEvent(request.id, true, code, message, content, chapter))

        if (request.type == DownloadRequest.Type.SINGLE) {
            persistenceEngine.resetDownloadStatus(request.contentId, request.part, request.chapter)
        } else {
            persistenceEngine.resetDownloadStatus(request.contentId)
        }
    }

    /**
     * Reads the stored status twice, once for the log and once for the result.
     */
    private fun alreadyDownloaded(chapter: Chapter): Boolean {
        Timber.d("Checking if ${chapter.friendlyName()} is already downloaded.")
        Timber.d("Download status is " + persistenceEngine.status(request.contentId, chapter).toBlocking().first().toString())
        return persistenceEngine.status(request.contentId, chapter).toBlocking().first() === DownloadStatus.DOWNLOADED
    }

    /**
     * Returns true if the Chapter is within the range of chapters requested for download.
     * For a [DownloadRequest.Type.SINGLE] request the starting chapter is in the request.
     *
     * 1. Put every chapter of the playlist through [isStartingChapter] which does not
     * modify the state and returns true if it is the chapter from which we
     * are supposed to start the download.
     *
     * 2. Once we find the starting chapter, we only return true in the case
     * of download types of [DownloadRequest.Type.TO_END] { those who want to download
     * to the end }. [DownloadRequest.Type.TO_END_WRAP] { those who want to wrap around
     * back to the start of the chapters again } returns true for every chapter.
     *
     * 3. Otherwise this function returns false and the [Chapter] is skipped and not downloaded.
     *
     * @param chapter to be searched for
     *
     * @return boolean if this chapter is within the range of
     * chapters specified for download { based on request type } otherwise false
     */
    private fun inRequest(chapter: Chapter): Boolean {
        // Example: playlist 1,2,3 with a TO_END request starting at 2. For chapter 3 the loop
        // passes 1, marks 2 as the start, then matches 3 with foundStart and returns true. Chapter
        // 1 is reached before the start and returns false. A SINGLE request for any other chapter
        // ends up false.
        var foundStart = request.type === DownloadRequest.Type.SINGLE && isStartingChapter(chapter)
        if (!foundStart) {
            for (c in playlist) {
                //does this chapter match the chapter that the user asked to use as starting point for download?
                if (isStartingChapter(c)) {
                    // playlist and chapters hold separate Chapter instances, so these matches rely
                    // on Chapter's equals comparing values.
                    if (c == chapter) {
                        Timber.d("Starting chapter is the chapter being checked! Returning true!")
                        return true
                    }
                    foundStart = true
                    continue
                }

                //Download the rest of the chapters to the end of the book
                if (c == chapter && (request.type === DownloadRequest.Type.TO_END && foundStart
                        || request.type === DownloadRequest.Type.TO_END_WRAP)) {
                    return true
                }
            }
            return false
        }

        return foundStart
    }

    /**
     * Called with done=false for every progress step and once with done=true when a chapter's body
     * has been fully read. The already-downloaded branch in start() also calls it, with
     * done=false.
     */
    override fun update(download: Download, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean) {
        // Whole percent of this chapter, guarded against a zero or unknown (-1) length. Example:
        // 512 of 2048 bytes gives 25.
        chapterPercentage = if (contentLength <= 0L) 0 else (100 * bytesRead / contentLength).toInt()

        // completeness is the stored percentage already on disk for the content, and
        // percentageOfWhole is this chapter's stored share of the total size.
        val completeness = persistenceEngine.getDownloadedPercentage(request.contentId).toBlocking().first().toFloat()

        val percentageOfWhole = persistenceEngine.getPercentageOfTotalSize(request.contentId, chapter.part, chapter.chapter).toBlocking().first()
        // Example: completeness 40, chapterPercentage 50 and a share of 0.2 give 40 + (50 ×
        // 0.2).toInt() = 50.
        contentPercentage = completeness.toInt() + (chapterPercentage * percentageOfWhole).toInt()

        downloadRequestManager.send(DownloadEvent(request.id, false, DownloadEvent.DOWNLOAD_PROGRESS_UPDATE, null, content, chapter, chapterPercentage, contentPercentage))

        if (done) {
            val values = ContentValues()
            // Stores the file URI together with the chapter's key and playlist token, so the
            // finished file is recorded with the details it was fetched with.
            values.put("path", downloadLocation!!.toURI().toString())
            values.put("key", chapter.key)
            values.put("playlistToken", chapter.playlistToken)
            values.put("downloadStatus", DownloadStatus.DOWNLOADED.toString())
            persistenceEngine.update(request.contentId, chapter, values)

            downloadRequestManager.downloadComplete(download, content, chapter
                    .toBuilder()
                    .downloadStatus(DownloadStatus.DOWNLOADED)
                    .url(downloadLocation!!.toURI().toString().replace("file:/", "file:///"))
                    .build(), chapterPercentage, contentPercentage)
        }
    }

    /**
     * Goes through the list of chapters passed in and sets them to
     * [DownloadStatus.QUEUED] if they are part of the currentDownload
     * [Content] and not already downloaded as per [.inRequest] and
     * [.alreadyDownloaded].
     *
     * @param chapters [ArrayList]
     */
    private fun queueChapters(chapters: ArrayList<Chapter>) {
        // Uses the same two checks as the download loop in start(), so only the chapters that will
        // actually be fetched are marked.
        for (c in chapters) {
            if (inRequest(c) && !alreadyDownloaded(c)) {
                Timber.d("Queueing chapter ${c.toString()}")
                queueChapter(c)
            }
        }
    }

    private fun queueChapter(chapter: Chapter) {
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.QUEUED.name)
        persistenceEngine.update(request.contentId, chapter, values)
    }

    private fun dequeueChapters() {
        // Writes NOT_DOWNLOADED to all matched chapters in one update. Errors are only logged.
        val observer = object : Observer<List<Chapter>> {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {
                Timber.e(e, "Error dequeuing chapters.")
            }

            override fun onNext(chapters: List<Chapter>) {
                val values = ContentValues()
                values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)

                persistenceEngine.update(request.contentId, chapters, values)
            }
        }

        // take(1) lets toList() complete even if getChapters() keeps emitting when the table
        // changes. It also limits the status write to a single snapshot.
        persistenceEngine.getChapters(request.contentId)
                .take(1)
                .flatMap { Observable.from(it) }
                .filter { it.downloadStatus === DownloadStatus.DOWNLOADING || it.downloadStatus === DownloadStatus.QUEUED }
                .toList()
                .subscribe(observer)
    }

    /**
     * Checks against the [DownloadRequest] to see if the chapter passed in
     * is the one that was passed in when the user initiated the download request.
     * If the part and chapter number are both **-1**, then we return true only if
     * the chapter passed on is the very first [Chapter] in our [.playlist].
     *
     * @param chapter [Chapter] to be searched against
     *
     * @return true if this is the [Chapter] that the user asked to
     * download from, otherwise a false value is returned
     */
    private fun isStartingChapter(chapter: Chapter): Boolean {
        // When the request names no part or chapter, the first playlist entry is the start, so the
        // playlist must be non-empty here.
        return if (request.part == DownloadRequest.CHAPTER_NOT_SET && request.chapter == DownloadRequest.CHAPTER_NOT_SET) {
            chapter == playlist[0]
        } else chapter.part == request.part && chapter.chapter == request.chapter
    }

    /**
     * Lets callers write `contentId in download` to find the download for a content item.
     */
    operator fun contains(contentId: String): Boolean {
        return request.contentId == contentId
    }

    private suspend fun playlistFromApi(request: DownloadRequest): Playlist {
        Timber.d("Getting playlist...")

        // Sends the request's license id along with the data source's chunk size.
        return audioEngineService.playlist(request.contentId, PlaylistRequest(request.licenseId, AudioEngineDataSourceFactory.CHUNK_SIZE))
    }

    private suspend fun contentFromApi(request: DownloadRequest): Content {
        Timber.d("Getting content from api...")

        return audioEngineService.content(request.contentId).content
    }

    @Throws(IOException::class)
    private fun writeResponseToFile(response: Response, downloadedFile: File) {
        // Okio's File.sink() overwrites any existing file rather than appending, so a retried
        // chapter starts from an empty file.
        sink = downloadedFile.sink().buffer()

        try {
            response.body?.source()?.let { sink!!.writeAll(it) }
        } catch (e: IOException) {
            Timber.e("Exception writing file to disk. ${e.message}")
            throw e
        } finally {
            // Closes both the file and the response on success and on failure. The exception is
            // then rethrown to the catch block in start().
            sink!!.close()
            response.close()
        }
    }

    private fun getClient(chapter: Chapter): OkHttpClient {
        // Clearing first stops interceptors from piling up across chapters. Without it, a body
        // would be wrapped once per earlier chapter and report progress several times.
        okClientBuilder.networkInterceptors().clear()
        okClientBuilder.addNetworkInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // Wraps each network response body in ProgressResponseBody together with this
                // Download, the ProgressListener, and the chapter being fetched.
                val originalResponse = chain.proceed(chain.request())
                return originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse.body!!, this@Download, this@Download, chapter))
                        .build()
            }
        })

        return okClientBuilder.build()
    }

    private fun wifiConnected(): Boolean {

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // A missing wifi NetworkInfo counts as not connected.
        return wifiNetwork?.isConnected ?: false
    }

    private fun downloadAllowed(): Boolean {
        // Downloads are allowed on any network unless the request restricts them to wifi.
        return if (request.restrictToWifi) {
            Timber.d("Checking if wifi is connected? %s", wifiConnected())
            wifiConnected()
        } else true
    }
}
