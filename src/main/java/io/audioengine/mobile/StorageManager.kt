/*
 * Works out where audio for each content item lives on disk, and moves, verifies and deletes those
 * files. It sends move results over DownloadEventBus and stores chapter URLs and per-content audio
 * roots through PersistenceEngine. A content's root comes from persistence if one is stored, and
 * otherwise from the preference-backed audioDir plus the content id. The moving list holds the ids
 * of moves in progress, and the delete methods and syncAudioLocations check it. During a move, the
 * new root is stored before any bytes are copied, and the current root is switched only after
 * every chapter has been handled. Any failure copies the files back to the old directory.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.preference.PreferenceManager
import java.io.File
import java.io.IOException
import java.net.URI
import kotlin.coroutines.CoroutineContext
import kotlin.io.deleteRecursively
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import rx.Observable
import rx.Observer
import rx.schedulers.Schedulers
import timber.log.Timber

class StorageManager(private val context: Context,
                     private val downloadEventBus: DownloadEventBus,
                     private val persistenceEngine: PersistenceEngine) : CoroutineScope {

    /**
     * Coroutines started by launch in moveContent run as children of job, so cancelling job
     * cancels them. The getter is read lazily, so job is already set even though it is declared
     * below.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val job = Job()
    /**
     * Content ids whose move is running. moveContent adds an id, and the move's error and
     * completion paths remove it. isMoving reads it under the instance lock.
     */
    private val moving = ArrayList<String>()
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)


    /**
     * Evaluated on every access. The app's external files directory is used when its storage state
     * is MEDIA_MOUNTED; otherwise the internal filesDir is used.
     */
    private val rootDir: String
        get() = if (sdCardMounted(context.getExternalFilesDir(null))) {
            context.getExternalFilesDir(null).toString()
        } else {
            context.filesDir.absolutePath
        }

    val dbDir: String
        get() = rootDir + File.separator + DB_DIR

    /**
     * A value saved through setAudioDir replaces the default rootDir/audio. The elvis fallback
     * covers a null from getString.
     */
    val audioDir: String
        get() = prefs.getString(AUDIO_ROOT_DIR, rootDir + File.separator + AUDIO_DIR) ?: rootDir + File.separator + AUDIO_DIR

    fun setAudioDir(value: String) = prefs.edit().putString(AUDIO_ROOT_DIR, value).apply()

    /**
     * Elvis binds tighter than ==, so the state of the given directory (or of primary external
     * storage when it is null) is compared with MEDIA_MOUNTED.
     */
    fun sdCardMounted(externalFilesDir: File?): Boolean =
            externalFilesDir?.let { Environment.getExternalStorageState(it) }
                    ?: Environment.getExternalStorageState() ==
                    Environment.MEDIA_MOUNTED


    fun getAudioDir(contentId: String): File = File(getCurrentRootPath(contentId))

    /**
     * Blocks the calling thread until the first emission. On null it builds a path that ends in a
     * separator, e.g. audioDir "/x/audio" and id "abc" give "/x/audio/abc/".
     */
    fun getCurrentRootPath(contentId: String): String = persistenceEngine.getAudioRoot(contentId).toBlocking().first()
            ?: audioDir + File.separator + contentId + File.separator

    fun deleteCurrentRoot(contentId: String) {
        persistenceEngine.deleteAudioRoot(contentId)
    }

    /**
     * Adds one more separator after the root. With the fallback root above, this gives
     * "/x/audio/abc//abc-1-2.mp3" for part 1, chapter 2.
     */
    fun getPath(contentId: String, part: Int, chapter: Int): String =
            "${getCurrentRootPath(contentId)}${File.separator}$contentId-$part-$chapter.mp3"

    /**
     * Reverts content moves that were left incomplete.
     */
    fun syncAudioLocations() {
        // Only the first emission is used. Each item gives the old location (currentLocation) and
        // the half-filled target (newLocation), and revertMove copies the target's files back to
        // the old location. Content whose move is still running here is left alone.
        persistenceEngine.getCorruptAudio()
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe({
                    Timber.d("Reverting move of %s", it)

                    if (!isMoving(it.contentId)) {
                        revertMove(File(it.currentLocation), File(it.newLocation))
                    }
                }, {
                    Timber.e(it, "Exception getting corrupt audio: %s", it.message)
                }, {
                    Timber.d("Done syncing audio!")
                })
    }

    /**
     * Takes the first list of DOWNLOADED chapters. Any chapter whose URL no longer points at an
     * existing file is reset to NOT_DOWNLOADED with an empty path, and its stored audio root is
     * deleted.
     */
    fun verifyDownloads() {
        Timber.tag("SDCARD").d("Verifying downloads....")
        persistenceEngine.getChapters(DownloadStatus.DOWNLOADED)
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe { chapters ->
                    Timber.tag("SDCARD").d("Got ${chapters.size} downloaded chapters.")

                    // The same reset values apply to every chapter, so one ContentValues is built
                    // and reused across the loop.
                    val values = ContentValues()
                    values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.toString())
                    values.put("path", "")
                    for (it in chapters) {
                        if (it.url != null) {
                            Timber.tag("SDCARD").d("Checking ${it.url}")
                            it.url?.let { url ->
                                if (!File(URI(url)).exists()) {
                                    Timber.tag("SDCARD")
                                            .d("Downloaded file ${it.url} doesn't exist! Would reset download status here!!")
                                    it.contentId?.let { contentId ->
                                        persistenceEngine.update(contentId, it, values)
                                        deleteCurrentRoot(contentId)
                                    }
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Same check as verifyDownloads, for one content id. It blocks for the chapter list and
     * filters DOWNLOADED in memory.
     */
    fun verifyDownload(contentId: String) {
        val chapters = persistenceEngine.getChapters(contentId).toBlocking().first().filter { it.downloadStatus == DownloadStatus.DOWNLOADED }
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.toString())
        values.put("path", "")
        chapters.forEach {
            it.url?.let { url ->
                if (!File(URI(url)).exists()) {
                    Timber.d("Downloaded file ${it.url} doesn't exist! Would reset download status here!!")
                    it.contentId?.let { chapterContentId ->
                        persistenceEngine.update(chapterContentId, it, values)
                        deleteCurrentRoot(chapterContentId)
                    }
                }
            }
        }
    }

    /**
     * Creates the missing parent directories but not the file itself. Any failure, including
     * mkdirs returning false, is rethrown as an IOException that names only the chapter.
     */
    @Throws(IOException::class)
    fun getAudioFile(contentId: String, chapter: Chapter): File {
        return try {
            val file = File("${getCurrentRootPath(contentId)}${File.separator}${getChapterFileName(contentId, chapter)}")
            file.parentFile?.let { directory ->
                if (!directory.exists() && !file.parentFile.mkdirs())
                    throw IOException("Unable to create directory: ${file.absolutePath}")
            }

            Timber.tag("SDCARD").d("Returning $file")
            file
        } catch (e: Exception) {
            throw IOException("Unable to create audio file for ${chapter.friendlyName()}")
        }
    }

    /**
     * A path that cannot be built counts as the chapter not existing.
     */
    fun chapterExists(content: Content, chapter: Chapter): Boolean =
            try {
                getAudioFile(content.id, chapter).exists()
            } catch (e: IOException) {
                false
            }

    /**
     * Uses the same instance lock as moveContent, so it cannot see the list while moveContent is
     * between its check and its add.
     */
    @Synchronized
    fun isMoving(contentId: String): Boolean = moving.contains(contentId)

    /**
     * Plain string comparison, so trailing separators must match. moveContent passes a location
     * that ends in a separator.
     */
    private fun isCurrent(contentId: String, directory: String): Boolean {
        return (getCurrentRootPath(contentId) == directory)
    }

    /**
     * Always returns the event bus observable; the caller learns the outcome from the events. A
     * duplicate or no-op request only sends CONTENT_MOVE_ERROR.
     */
    @Synchronized
    fun moveContent(contentId: String, directory: String): Observable<DownloadEvent> {

        Timber.d("Moving $contentId to $directory!")

        val currentRootPath = getCurrentRootPath(contentId)
        val currentFile = File(currentRootPath)
        // For example, directory "/sd/books" and id "abc" give "/sd/books/abc/".
        val newFileLocation = "$directory${File.separator}$contentId${File.separator}"
        val newFile = File(newFileLocation)

        if (isMoving(contentId) || isCurrent(contentId, newFileLocation)) {
            Timber.e("The current location is the same as the requested destination!")
            val content = Content(contentId)

            downloadEventBus.send(
                    DownloadEvent(isError = true,
                            code = DownloadEvent.CONTENT_MOVE_ERROR,
                            message = "Already moved or in progress of moving.",
                            content = content))
        } else {
            Timber.d("Not currently moving and not current location. Setting new root.")
            // The target is stored before any copying. setCurrentAudioRoot after the chapter loop
            // only runs once every chapter has been handled.
            persistenceEngine.setNewAudioRoot(contentId, newFileLocation)

            val content = Content(contentId)

            // Added while the lock is held, so a second call for the same id sends the error event
            // until this move removes it.
            moving.add(contentId)

            launch {
                // All file copying and the persistence calls below run on the IO dispatcher, not
                // on Main.
                withContext(Dispatchers.IO) {

                    persistenceEngine.getChapters(contentId).take(1).subscribe({

                        Timber.d("Got ${it.size} chapters to move. Sending MOVE_STARTED event.")

                        downloadEventBus.send(
                                DownloadEvent(isError = false, code = DownloadEvent.CONTENT_MOVE_STARTED,
                                        message = "Content move started.", content = content)
                        )

                        it.forEach { chapter ->

                            Timber.d("Moving ${chapter.friendlyName()}")

                            // The file name is appended straight to currentRootPath, so this
                            // relies on the root ending in a separator, as the fallback path does.
                            val source = File("$currentRootPath${getChapterFileName(contentId, chapter)}")

                            // Chapters with no source file are logged and skipped; they do not
                            // stop the move.
                            if (source.exists()) {
                                val dest = File("$newFileLocation${getChapterFileName(contentId, chapter)}")

                                if (!dest.parentFile.exists()) {
                                    if (!dest.parentFile.mkdirs()) {
                                        Timber.e("Exception moving audio: Cannot create destination file.")

                                        val message = "Cannot create destination file."
                                        downloadEventBus.send(DownloadEvent(isError = true, code = DownloadEvent.CONTENT_MOVE_ERROR, message = message, content = content, chapter = chapter))

                                        moving.remove(contentId)
                                        // Clears the moving flag before copying back whatever
                                        // already reached the new directory.
                                        revertMove(currentFile, newFile)

                                        // Returning from subscribe skips the rest of the chapters,
                                        // setCurrentAudioRoot and the old-directory cleanup.
                                        return@subscribe
                                    }
                                }

                                // The bytes are streamed and not renamed. The source is deleted
                                // only after writeAll has finished and both streams are closed, so
                                // a failed copy leaves the original in place.
                                try {
                                    // Move bytes via source and dest streams.
                                    val destSink = dest.sink().buffer()
                                    val sourceStream = source.source()
                                    val moveProgressSource = MoveProgressSource(content,
                                            chapter, source, object : MoveProgressListener {
                                        // Content progress compares folder sizes. With 30 MB in
                                        // the new folder and 70 MB still in the old one, 30 / 100
                                        // × 100 gives 30. If both folders are empty, 0/0 is NaN,
                                        // and NaN.toInt() gives 0.
                                        override fun update(content: Content, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean) {
                                            val currentSize = folderSize(newFile).toFloat()
                                            val totalSize = currentSize + folderSize(currentFile).toFloat()
                                            val contentProgress = ceil((currentSize / totalSize * 100f)).toInt()

                                            Timber.d("Sending MOVE_PROGRESS event!")

                                            downloadEventBus.send(DownloadEvent(
                                                    isError = false, code = DownloadEvent.CONTENT_MOVE_PROGRESS, content = content,
                                                    chapter = chapter,
                                                    chapterPercentage = (100 * (bytesRead.toFloat() / contentLength.toFloat())).toInt(),
                                                    contentPercentage = contentProgress))
                                        }

                                    }, sourceStream)

                                    // writeAll pulls every byte through moveProgressSource, which
                                    // wraps sourceStream.
                                    destSink.writeAll(moveProgressSource)
                                    destSink.close()
                                    sourceStream.close()
                                    source.delete()
                                } catch (t: Exception) {
                                    Timber.e(t,"Exception moving audio: %s", t.message)

                                    downloadEventBus.send(DownloadEvent(isError = true, code = DownloadEvent.CONTENT_MOVE_ERROR,
                                            message = t.message, content = content, chapter = chapter))
                                    moving.remove(contentId)
                                    // Move the remaining content back.
                                    revertMove(currentFile, newFile)
                                    // Ends the whole onNext. Chapters not yet reached are never
                                    // copied, and the old directory is kept.
                                    return@subscribe
                                }

                                // Persist the new location.
                                persistenceEngine.update(contentId, chapter.toBuilder()
                                        .url(dest.toURI().toString()).build())

                                downloadEventBus.send(DownloadEvent(isError = false, code = DownloadEvent.CHAPTER_MOVE_COMPLETE,
                                        message = "Chapter move complete.", content = content, chapter = chapter))
                            } else {
                                Timber.e("Source file ${source.absolutePath} does not exist for ${chapter.friendlyName()}!")
                            }
                        }

                        // The current root changes only after the loop. The old directory is then
                        // removed with everything still in it, including skipped or unmatched
                        // files.
                        persistenceEngine.setCurrentAudioRoot(contentId, newFileLocation)
                        // Clean up the old directory.
                        currentFile.deleteRecursively()

                        downloadEventBus.send(DownloadEvent(isError = false, code = DownloadEvent.CONTENT_MOVE_COMPLETE,
                                message = "Content move complete.", content = content))

                    }, {
                        // Runs when getChapters fails before or while the list is delivered. It
                        // sends an error event, clears the flag and copies any moved files back.
                        it.printStackTrace()

                        Timber.e(it,"Error moving content: %s", it.message)

                        downloadEventBus.send(DownloadEvent(isError = true, code = DownloadEvent.CONTENT_MOVE_ERROR, message = it.message, content = content))
                        moving.remove(contentId)

                        // Move the remaining content back.
                        revertMove(currentFile, newFile)
                    }, {
                        Timber.d("Move complete.")
                        // With take(1), completion follows the first list, so this clears the flag
                        // after a successful move; the early-return paths have already removed it.
                        moving.remove(contentId)
                    })
                }
            }
        }
        return downloadEventBus.toObserverable()
    }

    /**
     * Adds up file lengths, recursing into subdirectories. A missing directory, or one whose
     * listing is null, counts as 0.
     */
    fun folderSize(directory: File): Long {
        var length: Long = 0

        if (directory.exists() && directory.listFiles() != null) {
            directory.listFiles().let { files ->
                if (files.isNotEmpty()) {
                    files.forEach {
                        length += if (it.isFile) it.length() else folderSize(it)
                    }
                }
            }
        }

        return length
    }

    /**
     * Copies files from destDir back into sourceDir and points each matched chapter's URL and
     * audio root back at sourceDir. Then it removes destDir.
     */
    private fun revertMove(sourceDir: File, destDir: File) {
        if (destDir.exists() && destDir.listFiles() != null) {

            destDir.listFiles().let { files ->
                if (files.isNotEmpty()) {
                    files.forEach {
                        persistenceEngine.chapterByLocation("%${it.absolutePath}")
                                .toBlocking().first()?.let { chapter ->
                            chapter.contentId?.let { contentId ->
                                val newFile = File(sourceDir.absolutePath + File.separator + it.name)
                                // Opening the sink creates or truncates newFile in sourceDir
                                // before any bytes are copied.
                                val destSink = newFile.sink().buffer()
                                val fileSource = it.source()

                                if (newFile.exists()) {
                                    destSink.writeAll(fileSource)
                                }

                                destSink.close()
                                fileSource.close()
                                persistenceEngine.update(contentId, chapter.toBuilder()
                                        .url(newFile.toURI().toString()).build())

                                // Ensure that the current root is set to the original source dir.
                                if (persistenceEngine.getAudioRoot(contentId).toBlocking().first() != sourceDir.absolutePath) {
                                    persistenceEngine.setCurrentAudioRoot(contentId, sourceDir.absolutePath)
                                }
                            }
                        }
                        // Each file in destDir is deleted whether or not a chapter matched it.
                        it.delete()
                    }

                    // Remove the new root dir location.
                    destDir.deleteRecursively()
                }
            }
        }
    }

    /**
     * Content "abc", part 1, chapter 2 gives "abc-1-2.mp3". moveContent and getAudioFile both
     * build paths with this name.
     */
    private fun getChapterFileName(contentId: String, chapter: Chapter): String =
            "$contentId-${chapter.part}-${chapter.chapter}.mp3"

    /**
     * Refused with an error event while a move is running. Otherwise only this chapter's file is
     * removed, and getAudioFile may create its parent directory first.
     */
    @Throws(IOException::class)
    fun delete(contentId: String, chapter: Chapter) {
        if (!isMoving(contentId)) {
            delete(getAudioFile(contentId, chapter))
        } else {
            val content = Content(contentId)

            downloadEventBus.send(
                    DownloadEvent(isError = true,
                            code = DownloadEvent.CONTENT_MOVE_ERROR,
                            message = "Cannot delete while move is in progress.",
                            content = content))
        }
    }

    /**
     * Uses the chapter's own contentId and does nothing when it is null. There is no moving check,
     * and the parent directory is removed once it is empty.
     */
    @Throws(IOException::class)
    fun delete(chapter: Chapter) {
        chapter.contentId?.let {
            with(getAudioFile(it, chapter)) {

                val parent = parentFile

                if (exists()) {
                    Timber.d("Deleting chapter file $absolutePath...")
                    if (delete() && parent.isDirectory) {
                        parent.list().let {
                            if (it.isEmpty()) {
                                parent.delete()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the content's whole audio directory, unless a move is running for it.
     */
    fun delete(content: Content) {
        if (!isMoving(content.id)) {
            delete(getAudioDir(content.id))
        } else {
            downloadEventBus.send(DownloadEvent(
                    isError = true,
                    code = DownloadEvent.CONTENT_MOVE_ERROR,
                    message = "Cannot delete while move is in progress.",
                    content = content
            ))
        }
    }

    /**
     * Removes only the audioDir tree. Content whose stored root lies outside audioDir is not
     * affected, and the moving list is not checked.
     */
    fun deleteAllContent() = delete(File(audioDir))

    /**
     * Children are removed first because File.delete fails on a non-empty directory.
     */
    private fun delete(file: File) {
        if (file.exists()) {
            if (file.isDirectory) {
                for (childFile in file.listFiles()) {
                    childFile?.let { delete(it) }
                }
                file.delete()
            }

            if (file.isFile) {
                file.delete()
            }
        }
    }

    /**
     * For each chapter in the first v3Chapters list, the URL is replaced with the file URI of the
     * path getAudioFile builds from the current root. flatMap turns the list into single items.
     */
    fun convertOldChapterUrls() {
        persistenceEngine.v3Chapters()
                .take(1)
                .flatMap { Observable.from(it) }
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Chapter> {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        Timber.e(e, "Error converting old chapters: %s", e.message)
                    }

                    override fun onNext(t: Chapter) {
                        t.contentId?.let {
                            persistenceEngine.update(it, t.toBuilder()
                                    .url(getAudioFile(it, t).toURI().toString()).build())
                        }
                    }

                })
    }

    companion object {
        val THUMBS_DIR = "thumbnails"
        val DB_DIR = "db"
        val AUDIO_DIR = "audio"
        val AUDIO_ROOT_DIR = "root-dir"
        /**
         * Equals 10 × 1024 × 1024.
         */
        val LOW_STORAGE_THRESHOLD = 10485760L
    }

}
