/*
 * Wraps an okio source so that copying a chapter file reports the running total to a listener on
 * every read, ending with a report that has done set to true.
 */
package io.audioengine.mobile

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.File

/**
 * Told of the bytes copied so far while a chapter file moves; done is true on the last read.
 */
interface MoveProgressListener {
    fun update(content: Content, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean)
}

/**
 * Reads a chapter file being moved and reports each read to a [MoveProgressListener], against the
 * length of the file.
 */
class MoveProgressSource(
    private val content: Content,
    private val chapter: Chapter,
    file: File,
    private val listener: MoveProgressListener,
    source: Source
) : ForwardingSource(source) {

    /**
     * Taken once, when the source is built; a file that does not exist gives 0.
     */
    private val length: Long = file.length()
    private var totalBytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        // End of stream (-1) adds nothing, so the final report repeats the total with done true.
        // For example, on a 10000-byte file, reads of 8192, then 1808, then -1 report 8192, then
        // 10000, then 10000 with done true.
        totalBytesRead += if (bytesRead != -1L) bytesRead else 0
        listener.update(content, chapter, totalBytesRead, length, bytesRead == -1L)
        return bytesRead
    }
}
