/*
 * Func1 mappers that reduce a whole query cursor to one download status or one total. Both loops
 * are do-while, so each expects the cursor to be positioned on its first row already.
 */
package io.audioengine.mobile

import android.database.Cursor
import rx.functions.Func1

/**
 * The status of a whole book from the distinct statuses of its chapters (one per row): a chapter
 * downloading, queued or paused gives that status (in this order), all chapters downloaded gives
 * DOWNLOADED, anything else NOT_DOWNLOADED.
 */
class ContentDownloadStatusMapper : Func1<Cursor, DownloadStatus> {
    override fun call(cursor: Cursor): DownloadStatus {
        // A set, so many chapters with the same status count once.
        val statuses = HashSet<DownloadStatus>()
        // Reads the current row before moving on. Precedence then applies: for example, one
        // chapter DOWNLOADING and another PAUSED gives DOWNLOADING.
        do {
            statuses.add(DownloadStatus.valueOf(cursor.getString(0)))
        } while (cursor.moveToNext())

        return when {
            DownloadStatus.DOWNLOADING in statuses -> DownloadStatus.DOWNLOADING
            DownloadStatus.QUEUED in statuses -> DownloadStatus.QUEUED
            DownloadStatus.PAUSED in statuses -> DownloadStatus.PAUSED
            // Reached only when nothing is in progress. {DOWNLOADED} gives DOWNLOADED, while
            // {DOWNLOADED, NOT_DOWNLOADED} falls through to the else branch.
            statuses.all { it == DownloadStatus.DOWNLOADED } -> DownloadStatus.DOWNLOADED
            else -> DownloadStatus.NOT_DOWNLOADED
        }
    }
}

/**
 * The status of one chapter.
 */
class ChapterDownloadStatusMapper : Func1<Cursor, DownloadStatus> {
    override fun call(cursor: Cursor): DownloadStatus = DownloadStatus.valueOf(cursor.getString(0))
}

/**
 * The sum of the first column over all rows (durations or sizes).
 */
class LongSumMapper : Func1<Cursor, Long> {
    /**
     * For example, rows of 1200, 800 and 500 give 2500.
     */
    override fun call(cursor: Cursor): Long {
        var total = 0L
        do {
            total += cursor.getLong(0)
        } while (cursor.moveToNext())
        return total
    }
}
