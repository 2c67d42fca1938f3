package io.audioengine.mobile

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Processes [ResponseBody] during the download of a file to provide progress information (that is
 * consumed via a [ProgressListener]).
 */
internal class ProgressResponseBody constructor(
    private val responseBody: ResponseBody,
    internal val progressListener: ProgressListener,
    internal val download: Download,
    internal val chapter: Chapter
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    /**
     * Read once at construction time. OkHttp reports -1 when the length is unknown, in which case
     * the percentage can go negative or pass 100.
     */
    @ExcludeFromCoverage internal val length: Long = responseBody.contentLength()

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        // The wrapped source is made once, so every caller shares one running byte count. A fresh
        // wrapper would restart progress at zero.
        if (bufferedSource == null) {
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource as BufferedSource
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {

            var totalBytesRead = 0L
            var percentage = 0
            var lastPercentage = percentage

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)

                // Adds up the bytes read so far into [totalBytesRead]
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0

                // Avoids division by zero for an empty body; the percentage then stays 0. Example:
                // 512 of 2048 bytes read gives 25.
                if (length != 0L) {
                    percentage = (totalBytesRead * 100 / length).toInt()
                }

                // Only updates the progress listener if the percentage changed since the listener
                // was last updated, when it is at 100, or at the end of the stream.
                if (percentage != lastPercentage || percentage == 100 || bytesRead == -1L) {
                    // At 100% the listener fires on every read, including the final end-of-stream
                    // read, so it is always told when the download finishes.
                    lastPercentage = percentage
                    progressListener.update(
                        download, chapter, totalBytesRead, length, bytesRead == -1L
                    )
                }

                return bytesRead
            }
        }
    }
}
