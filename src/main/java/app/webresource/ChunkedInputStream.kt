/*
 * Presents data fetched piece by piece as one InputStream. Reads drain the current buffer, and
 * once it is used up they call fetchNextChunk for the next piece. position counts the bytes
 * delivered overall and ends the stream at totalLength, while chunkOffset tracks progress within
 * the current buffer.
 */
package app.webresource

import java.io.IOException
import java.io.InputStream

class ChunkedInputStream(
    initialData: ByteArray,
    private val totalLength: Long,
    private val fetchNextChunk: () -> ByteArray?
) : InputStream() {

    private var buffer: ByteArray = initialData
    private var bufferLength: Int = initialData.size
    private var chunkOffset: Int = 0

    private var position: Int = 0
    private var closed: Boolean = false

    override fun close() {
        super.close()
        closed = true
    }

    override fun read(): Int {
        if (closed) {
            throw IOException("Input stream has been closed")
        }

        // No more data
        if (position >= totalLength) {
            return -1
        }

        // Load next chunk when the end of the current one is reached
        if (chunkOffset >= bufferLength) {
            // A null chunk before totalLength is reached becomes an IOException rather than end of
            // stream.
            buffer = fetchNextChunk() ?: throw IOException()
            bufferLength = buffer.size
            chunkOffset = 0
        }

        position++
        return buffer[chunkOffset++].toInt() and 0xFF
    }

    override fun read(destinationArray: ByteArray, offset: Int, length: Int): Int {
        if (closed) {
            throw IOException("Input stream has been closed")
        }

        // No more data
        if (position >= totalLength) {
            return -1
        }

        // Load next chunk when the end of the current one is reached
        if (chunkOffset >= bufferLength) {
            // The same rule as in the single-byte read applies: a missing chunk is an error, not
            // end of stream.
            buffer = fetchNextChunk() ?: throw IOException()
            bufferLength = buffer.size
            chunkOffset = 0
        }

        // A bulk read never crosses a chunk boundary. With 100 bytes left in the buffer and length
        // 4096, it returns 100, and the next call fetches a new chunk.
        val bytesToRead = minOf(length, bufferLength - chunkOffset)
        System.arraycopy(buffer, chunkOffset, destinationArray, offset, bytesToRead)
        chunkOffset += bytesToRead
        position += bytesToRead
        return bytesToRead
    }
}
