/*
 * A single-method callback contract; implementers receive every progress report of a chapter
 * download.
 */
package io.audioengine.mobile

/**
 * Told of the bytes read for a chapter of a [Download]; done is true on the last read.
 */
internal interface ProgressListener {
    fun update(download: Download, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean)
}
