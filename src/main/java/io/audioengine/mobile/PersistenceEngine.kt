/*
 * Stores audiobook records in three SQLite tables through an injected SQLBrite database: audio
 * (download folders per content ID), content (title metadata) and chapters (per-chapter location,
 * size, duration and download status). Most readers return live SQLBrite queries that emit again
 * whenever their named table changes through this same database. Some callers take only the
 * current snapshot with toBlocking().first(). Writers go through the same BriteDatabase so that
 * these live queries are notified. Chapter rows are matched by the triple of contentId, partNumber
 * and chapterNumber, with the numbers passed as strings.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import com.squareup.sqlbrite.BriteDatabase
import java.io.File
import org.koin.core.component.inject
import rx.Observable
import timber.log.Timber

class PersistenceEngine: AEKoinComponent() {

    /**
     * Resolved lazily by Koin, but the init block touches it, so a missing binding fails at
     * construction rather than on first query.
     */
    private val db: BriteDatabase by inject()

    init {
        db.setLoggingEnabled(false)
    }

    /**
     * Live query that emits the stored downloadRoot, or null while no audio row exists for the ID.
     */
    fun getAudioRoot(contentId: String) = db.createQuery("audio", "SELECT downloadRoot FROM audio WHERE contentId = ?", contentId)
        .mapToOneOrDefault(DatabaseHelper.STRING_MAPPER, null)

    /**
     * Blocks for one snapshot and reports whether the mapper produced a non-null value for a
     * matching audio row.
     */
    fun hasAudioRoot(contentId: String): Boolean =
        db.createQuery("audio", "SELECT * FROM audio WHERE contentId = ?", contentId)
            .mapToOneOrDefault(DatabaseHelper.CONTENT_ID_MAPPER, null)
            .take(1).toBlocking().first()
            .run { this != null }

    fun setNewAudioRoot(contentId: String, root: String) {
        Timber.d("Setting new audio root to %s.", root)
        Timber.d("With current %s", getAudioRoot(contentId).toBlocking().first())

        // Ensures a trailing separator so later path joins can append file names directly, e.g.
        // "books" becomes "books/".
        val formattedRoot = if (root.endsWith(File.separator)) {
            root
        } else {
            root + File.separator
        }

        val values = ContentValues()
        values.put("newDownloadRoot", formattedRoot)
        // Only changes an existing audio row; if none exists for the ID, no row is written.
        db.update("audio", values, "contentId = ?", contentId)
    }

    fun setCurrentAudioRoot(contentId: String, root: String) {
        Timber.d("Setting current audio root to %s.", root)
        val formattedRoot = if (root.endsWith(File.separator)) {
            root
        } else {
            root + File.separator
        }

        val values = ContentValues()
        values.put("contentId", contentId)
        values.put("downloadRoot", formattedRoot)
        // If the insert conflicts, REPLACE deletes the old row and inserts this one, so columns
        // not put here, such as newDownloadRoot, are not carried over.
        db.insert("audio", values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteAudioRoot(contentId: String) {
        Timber.d("Deleting audio root for %s", contentId)
        db.delete("audio", "contentId = ?", contentId)
    }

    fun getContent(contentId: String) = db.createQuery("content", "SELECT * FROM content WHERE contentId = ?", contentId)
        .mapToOneOrDefault(DatabaseHelper.CONTENT_MAPPER, null)

    fun getContent(downloadStatus: DownloadStatus): Observable<List<String>> {
        Timber.d("Getting content list for status %s", downloadStatus)
        // Emits again on every chapters change; each emission re-checks every content ID by
        // blocking on its status snapshot, so cost grows with the number of titles.
        return db.createQuery("chapters", "SELECT contentId FROM chapters GROUP BY contentId")
            .mapToList(DatabaseHelper.CONTENT_ID_MAPPER)
            .flatMap { contentIds ->
                val filtered: MutableList<String> = ArrayList()
                for (contentId in contentIds) {
                    if (status(contentId).toBlocking().first() == downloadStatus) {
                        filtered.add(contentId)
                    }
                }
                Observable.just(filtered)
            }
    }

    /**
     * The !! operators throw on a null part or chapter before any query is built.
     */
    fun getChapter(contentId: String, part: Int?, chapter: Int?) =
        db.createQuery(
            "chapters",
            "SELECT * FROM chapters WHERE contentId = ? AND partNumber = ? AND chapterNumber = ?",
            contentId, part!!.toString(), chapter!!.toString()
        )
            .mapToOneOrDefault(DatabaseHelper.CHAPTER_MAPPER, null)

    fun getChapters(contentId: String) =
        db.createQuery("chapters", "SELECT * FROM chapters WHERE contentId = ? ORDER BY partNumber ASC, chapterNumber ASC", contentId)
            .mapToList(DatabaseHelper.CHAPTER_MAPPER)

    fun getChapters(status: DownloadStatus) =
        db.createQuery("chapters", "SELECT * FROM chapters WHERE downloadStatus = ?", status.toString())
            .mapToList(DatabaseHelper.CHAPTER_MAPPER)

    /**
     * take(1) makes this a one-shot read that completes instead of staying live, then emits each
     * audio entry whose newLocation is set.
     */
    fun getCorruptAudio(): Observable<AudioRoot> {
        Timber.d("Getting corrupt audio...")
        return db.createQuery("audio", "SELECT * FROM audio")
            .mapToList(DatabaseHelper.AUDIO_ROOT_MAPPER)
            .take(1)
            .flatMapIterable { locations: List<AudioRoot> ->
                Timber.d("Got list of %d locations", locations.size)
                locations
            }.filter { location: AudioRoot ->
                Timber.d("Checking location %s", location)
                location.newLocation != null
            }
    }

    fun buildUpdate(content: Content): ContentValues {
        val builder = DatabaseHelper.ContentBuilder()
            .contentId(content.id)
            .title(content.title)
            .subTitle(content.subTitle)
            .description(content.description)
            .coverUrl(content.coverUrl)
            .abridgement(content.abridgement)
            .publisher(content.publisher)
            .language(content.language)
            .size(content.size)
            .runtime(content.runtime)
            .copyright(content.copyright)
            .commonCore(content.commonCore)
            .chapterized(content.chapterized)
            .gradeLevel(content.gradeLevel)
            .sampleUrl(content.sampleUrl)
            .series(content.series)
            .aquisitionStatus(content.titleAcquisitionStatus)
            .streetDate(content.streetDate)
            .timesBestSellerDate(content.timesBestsellerDate)
            .metadataSignature(content.metadataSig)
        return builder.build()
    }

    /**
     * Omits null or empty strings and zero duration or size, so an update keeps existing column
     * values; downloadStatus is never written here. For example, a chapter with url "" and
     * duration 0 leaves both stored values unchanged.
     */
    fun buildUpdate(contentId: String?, chapter: Chapter): ContentValues {
        val builder = DatabaseHelper.ChapterBuilder()
        contentId?.let { builder.contentId(it) }
        builder.partNumber(chapter.part)
        builder.chapterNumber(chapter.chapter)
        if (chapter.url != null && chapter.url != "") builder.url(chapter.url)
        if(chapter.duration != 0L) builder.duration(chapter.duration)
        if(chapter.size != 0L) builder.size(chapter.size)
        if(chapter.key != null && chapter.key != "") builder.key(chapter.key)
        if (chapter.playlistToken != null && chapter.playlistToken != "") builder.playlistToken(chapter.playlistToken)

        return builder.build()
    }

    /**
     * Unlike buildUpdate, writes duration, size and downloadStatus even when they are zero or
     * default, because it fills a new row.
     */
    fun buildInsert(contentId: String?, chapter: Chapter): ContentValues {
        val builder = DatabaseHelper.ChapterBuilder()
        contentId?.let { builder.contentId(it) }
        builder.partNumber(chapter.part)
        builder.chapterNumber(chapter.chapter)
        if (chapter.url != null) builder.url(chapter.url)
        builder.duration(chapter.duration)
        builder.size(chapter.size)
        if (chapter.key != null) builder.key(chapter.key)
        if (chapter.playlistToken != null) builder.playlistToken(chapter.playlistToken)
        builder.downloadStatus(chapter.downloadStatus)

        return builder.build()
    }

    fun update(contentId: String, chapter: Chapter) {
        update(contentId, chapter, buildUpdate(contentId, chapter))
    }

    fun update(contentId: String, chapter: Chapter, values: ContentValues): Int =
        db.update(
            "chapters",
            values,
            "contentId = ? AND partNumber = ? AND chapterNumber = ?",
            contentId, chapter.part.toString(), chapter.chapter.toString()
        )

    /**
     * One transaction covers all rows, so SQLBrite notifies table observers once when it ends; an
     * exception skips markSuccessful and the changes are rolled back.
     */
    fun update(contentId: String, chapters: List<Chapter>, values: ContentValues) {
        db.newTransaction().let { transaction ->
            try {
                chapters.forEach { chapter ->
                    db.update("chapters", values, "contentId = ? AND partNumber = ? AND chapterNumber = ?", contentId, chapter.part.toString(), chapter.chapter.toString())
                }

                transaction.markSuccessful()
            } finally {
                transaction.close()
            }
        }
    }


    fun put(content: Content): Long {
        // The chapters are stored only when the content row was written; insert returns -1 on
        // failure.
        val updateId = db.insert("content", buildUpdate(content), SQLiteDatabase.CONFLICT_REPLACE)
        if (updateId != -1L && !content.chapters.isEmpty()) put(content.id, content.chapters)
        return updateId
    }

    @Throws(SQLiteConstraintException::class)
    fun put(contentId: String, chapter: Chapter): Long {
        val updateId = db.insert(
            "chapters", buildInsert(contentId, chapter),
            SQLiteDatabase.CONFLICT_IGNORE
        )
        // When the insert is ignored, for example because a matching row already exists, the row
        // is patched via buildUpdate instead, and -1 is still returned.
        if (updateId == -1L) update(contentId, chapter)

        return updateId
    }

    @Throws(SQLiteConstraintException::class)
    fun put(contentId: String, chapters: List<Chapter>) {
        db.newTransaction().let { transaction ->
            try {
                // Each chapter takes the insert-or-update path of the single-chapter put, all
                // within one transaction.
                chapters.forEach { chapter -> put(contentId, chapter) }
                transaction.markSuccessful()
            } finally {
                transaction.end()
            }
        }
    }

    /**
     * Sets the download status of every chapter of the given content ID that is not DownloadStatus.DOWNLOADED to DownloadStatus.NOT_DOWNLOADED.
     */
    fun resetDownloadStatus(contentId: String) {
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        db.update("chapters", values, "contentId = ? AND downloadStatus != ?", contentId, DownloadStatus.DOWNLOADED.name)
    }

    /**
     * Sets the download status of the chapter with given content ID, part number, and chapter number to DownloadStatus.NOT_DOWNLOADED.
     */
    fun resetDownloadStatus(contentId: String, part: Int, chapter: Int) {
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        db.update(
            "chapters",
            values,
            "contentId = ? AND partNumber = ? AND chapterNumber = ?",
            contentId, part.toString(), chapter.toString()
        )
    }

    /**
     * Same rule as the per-content reset, applied to every content ID at once.
     */
    fun resetAllDownloadStatus() {
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        db.update("chapters", values, "downloadStatus != ?", DownloadStatus.DOWNLOADED.name)
    }

    /**
     * The audio root and chapters are removed first, without a transaction; only the count of
     * deleted content rows is returned.
     */
    fun delete(content: Content): Int {
        val contentId = content.id
        deleteAudioRoot(contentId)
        db.delete("chapters", "contentId = ?", contentId)
        return db.delete("content", "contentId = ?", contentId)
    }

    fun delete(contentId: String, part: Int, chapter: Int): Int =
        db.delete(
            "chapters",
            "contentId = ? AND partNumber = ? AND chapterNumber = ?",
            contentId, part.toString(), chapter.toString()
        )

    /**
     * Emits NOT_DOWNLOADED when the content has no chapter rows.
     */
    fun status(contentId: String): Observable<DownloadStatus> =
        db.createQuery("chapters", "SELECT DISTINCT downloadStatus FROM chapters WHERE contentId = ?", contentId)
            .mapToOneOrDefault(ContentDownloadStatusMapper(), DownloadStatus.NOT_DOWNLOADED)

    /**
     * Emits NOT_DOWNLOADED when no row matches the chapter triple.
     */
    fun status(contentId: String, chapter: Chapter): Observable<DownloadStatus> =
        db.createQuery(
            "chapters",
            "SELECT downloadStatus FROM chapters WHERE contentId = ? AND partNumber = ? AND chapterNumber = ?", contentId, chapter.part.toString(), chapter.chapter.toString()
        )
            .mapToOneOrDefault(ChapterDownloadStatusMapper(), DownloadStatus.NOT_DOWNLOADED)

    /**
     * The location is used as a LIKE pattern, so any % or _ in it acts as a wildcard.
     */
    fun chapterByLocation(location: String): Observable<Chapter> =
        db.createQuery("chapters", "SELECT * FROM chapters WHERE path LIKE ?", location)
            .mapToOneOrDefault(DatabaseHelper.CHAPTER_MAPPER, null)

    /**
     * Selects downloaded chapters whose stored path begins with http.
     */
    fun v3Chapters() = db.createQuery("chapters", "SELECT * FROM chapters WHERE downloadStatus = 'DOWNLOADED' AND path LIKE 'http%'")
        .mapToList(DatabaseHelper.CHAPTER_MAPPER)

    /**
     * zipWith pairs emissions of the two live queries in order. For example, 1800 downloaded out
     * of 3600 total gives 50.0. A total of 0 gives 0 instead of dividing.
     */
    fun getDownloadedPercentage(contentId: String): Observable<Float> =
        downloadedDuration(contentId).zipWith(duration(contentId)) { downloaded, total ->
            if (total != 0L) {
                (downloaded.toFloat() / total * 100)
            } else 0f
        }

    /**
     * Returns a fraction of total duration, not of size, in 0..1: a 600-long chapter in a 3600
     * title gives about 0.167.
     */
    fun getPercentageOfTotalSize(contentId: String, part: Int?, chapter: Int?): Observable<Float> =
        duration(contentId).zipWith(duration(contentId, part, chapter)) { totalDuration, chapterDuration ->
            (chapterDuration.toFloat() / totalDuration)
        }

    /**
     * LongSumMapper reads the selected duration rows, and an empty result gives 0.
     */
    fun duration(contentId: String) = db.createQuery("chapters", "SELECT duration FROM chapters WHERE contentId = ?", contentId)
        .mapToOneOrDefault(LongSumMapper(), 0L)

    /**
     * A null part or chapter becomes the string "null", which matches no row, so the result is 0.
     */
    fun duration(contentId: String, part: Int?, chapter: Int?) =
        db.createQuery("chapters", "SELECT duration FROM chapters WHERE contentId = ? AND partNumber = ? AND chapterNumber = ?", contentId, part.toString(), chapter.toString())
            .mapToOneOrDefault(LongSumMapper(), 0L)

    /**
     * Counts only chapters whose status is exactly DOWNLOADED.
     */
    fun downloadedDuration(contentId: String) =
        db.createQuery("chapters", "SELECT duration FROM chapters WHERE contentId = ? AND downloadStatus = ?", contentId, DownloadStatus.DOWNLOADED.toString())
            .mapToOneOrDefault(LongSumMapper(), 0L)

    /**
     * A missing content row falls back to a Content with size 0, which the map below turns into 0.
     */
    fun size(contentId: String) =
        db.createQuery("content", "SELECT * FROM content WHERE contentId = ?", contentId)
            .mapToOneOrDefault(DatabaseHelper.CONTENT_MAPPER, Content(id = contentId, size = 0))
            .map { content ->
                // Adds 16 bytes for every 20480 bytes of content; non-positive sizes count as 0.
                if (content.size > 0) content.size + (content.size / AudioEngineDataSourceFactory.CHUNK_SIZE * 16) else 0L
            }

    /**
     * Unlike the duration overload, null part or chapter throws here because of !!.
     */
    fun size(contentId: String, part: Int?, chapter: Int?): Observable<Long> =
        db.createQuery("chapters", "SELECT size FROM chapters WHERE contentId = ? AND partNumber = ? AND chapterNumber = ?", contentId, part!!.toString(), chapter!!.toString())
            .mapToOneOrDefault(LongSumMapper(), 0L)

    /**
     * Returns the number of chapter rows changed for this content.
     */
    fun updateChapters(content: Content, values: ContentValues): Int =
        db.update("chapters", values, SQLiteDatabase.CONFLICT_FAIL, "contentId = ?", content.id)

    fun updateAllChapters(values: ContentValues) {
        // A null where clause updates every chapter row of every title.
        db.update("chapters", values, null)
    }

    /**
     * Empties chapters and content; rows in the audio table are left in place.
     */
    fun clear() {
        db.delete("chapters", "_id NOT NULL")
        db.delete("content", "_id NOT NULL")
    }

}
