/*
 * Counts bytes as a response body is consumed. source() wraps the real source once in a counting
 * ForwardingSource and buffers it. Every read through that buffer then reports the running total
 * to the listener.
 */
package br.com.brisatia.ubookapp.io.okhttp

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Wraps a response body and reports to the listener every time bytes are read from it.
 */
class OkHttpProgressResponseBody(
    private val responseBody: ResponseBody,
    private val progressListener: OkHttpProgressListener
) : ResponseBody() {

    /**
     * Cached so that repeated source() calls share one counter and never wrap the body a second
     * time.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * Passed straight through, so it is -1 whenever the wrapped body's length is unknown.
     */
    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource {
        return bufferedSource ?: source(responseBody.source()).buffer().also { bufferedSource = it }
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            /**
             * Lives inside the single wrapped source, so it totals the whole body across all
             * reads.
             */
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read returns -1 once the source is exhausted.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // Reports on every read, including the final one. Reads of 8192, 8192 and 100
                // bytes followed by the end give totals of 8192, 16384, 16484 and then 16484 with
                // done true.
                progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
