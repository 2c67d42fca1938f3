/*
 * Streams one entry of a ZIP archive read through a random-access data source in byte chunks,
 * which are shared through an LRU cache keyed by chunk bounds. A read fetches the first chunk,
 * checks the local file header, skips to the entry data and optionally cuts out a requested range.
 * These bytes seed a chunked stream whose loader fetches later chunks until contentLength bytes
 * are delivered, and compressed entries are inflated. Each response can be read once.
 */
package zipresource

import android.util.Log
import android.util.LruCache
import app.webresource.ChunkedInputStream
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import java.io.IOException
import java.io.InputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.math.min

internal class ZipResourceResponse(
    private val zipEntry: ZipEntry,
    options: ResourceRequestOptions,
    private val dataSource: RandomAccessDataSource,
    private val chunks: List<ByteRange>,
    override val metadata: ResourceMetadata,
    private val cache: LruCache<String, ByteArray>
) : ResourceResponse {

    private var readStarted = false
    private var aborted = false
    private var currentStream: InputStream? = null
    private var dataOffset = 0
    /**
     * Counts the bytes handed to the chunked stream, first the initial slice and then each loaded
     * chunk; the loader stops once this count reaches contentLength.
     */
    private var bytesDelivered = 0
    private lateinit var firstChunkData: ByteArray

    // Compression method 0 means the entry is stored uncompressed
    private val compressed = zipEntry.compressionMethod != 0
    private val entrySize =
            if (compressed) zipEntry.compressedSize else zipEntry.uncompressedSize
    /**
     * An open-ended range runs to the entry size; for example, start 100 with no end on a 500-byte
     * entry gives 100 until 500.
     */
    private val requestedRange = options.range?.let { range ->
        val end = range.end ?: entrySize
        ByteRange(range.start, end)
    }
    /**
     * Length of the requested range, or of the whole stored entry; a range from 10 to 50 gives 40.
     */
    val contentLength: Long get() = requestedRange?.let { rangeLength(it) } ?: entrySize

    @Throws(IOException::class)
    override fun abort() {
        currentStream?.close()
        // Once this is set, asInputStream refuses to start, and the chunk loader throws an
        // IOException on its next call.
        aborted = true
    }

    override fun asBytes(): ByteArray {
        asInputStream().use { stream ->
            return stream.readBytes()
        }
    }

    override fun asInputStream(): InputStream {
        check(!readStarted) { "resource has already been read" }
        check(!aborted) { "resource has been aborted" }
        readStarted = true
        val bytes = fetchChunk(chunks.first())

        // Read local file header.
        var i = zipEntry.startOffsetInChunk
        // The four bytes at the entry's start are assembled little-endian and must equal the ZIP
        // local file header signature.
        if ((bytes[i++].toInt() and 0xFF) + ((bytes[i++].toInt() and 0xFF) shl 8) +
                ((bytes[i++].toInt() and 0xFF) shl 16) + ((bytes[i++].toInt() and 0xFF) shl 24) != 0x04034B50) {
            // Ok, this can't be the start of a local file header.
            throw Exception("Bad local header start offset!")
        }
        // i is now at header offset 4; skipping 22 bytes reaches offset 26, where the file name
        // length is stored, with the extra field length at 28.
        i += 22
        val filenameLength = readUnsignedShort(bytes, i)
        i += 2
        val extraFieldLength = readUnsignedShort(bytes, i)
        i += 2
        // Offset of the entry data relative to the local header start (fixed header is 30 bytes)
        this.dataOffset = 30 + filenameLength + extraFieldLength

        // Keeps the part of the first chunk that follows the local header, cut after
        // compressedSize bytes when the entry ends inside this chunk.
        firstChunkData = bytes.copyOfRange(
                zipEntry.startOffsetInChunk + dataOffset,
                if (bytes.size - (zipEntry.startOffsetInChunk + dataOffset) > entrySize) (zipEntry.startOffsetInChunk + dataOffset + zipEntry.compressedSize).toInt() else bytes.size
        )

        var chunkIndex = 0

        requestedRange?.let { range ->

            val offset = zipEntry.startOffsetInChunk + this.dataOffset

            chunkIndex =
                    chunks.indexOfFirst {
                        // Finds the chunk that holds the range's first byte, measured from the
                        // first chunk's start plus the offset of the entry data.
                        chunks.first().start + range.start + offset in (it.start until it.end)
                    }
        }

        val partialContent = requestedRange?.let { range ->

            return@let when (chunkIndex) {
                0 -> {
                    val length = range.start.toInt() + rangeLength(range).toInt()
                    firstChunkData.copyOfRange(range.start.toInt(), min(length, firstChunkData.size))
                }
                else -> {
                    val chunk = chunks[chunkIndex]
                    // Sums the lengths of all chunks before the target, giving its position
                    // relative to the first chunk; two 4096-byte chunks before it give 8192.
                    val chunkStartOffset = (chunkIndex - 1 downTo 0)
                            .map { idx -> rangeLength(chunks[idx]) }
                            .reduce { acc, range -> acc + range }

                    val data = fetchChunk(chunk)
                    val firstByte =
                            (range.start - (chunkStartOffset - zipEntry.startOffsetInChunk - this.dataOffset)).toInt()
                    data.copyOfRange(
                            firstByte,
                            min(
                                    firstByte + rangeLength(range).toInt(),
                                    data.size
                            )
                    )
                }
            }
        }


        // Each call returns the next chunk, advancing the chunkIndex it shares with the code
        // above. The last chunk is trimmed so that no more than contentLength bytes are delivered,
        // and null is returned when done or after a logged failure.
        class NextChunkLoader : () -> ByteArray? {
            override fun invoke(): ByteArray? {
                if (aborted) {
                    throw IOException()
                }

                return try {
                    if (bytesDelivered < contentLength) {
                        chunkIndex += 1
                        val chunk = chunks[chunkIndex]
                        val chunkBytes = fetchChunk(chunk)

                        val trimmedChunk = chunkBytes.copyOfRange(
                                0,
                                min(
                                        chunkBytes.size,
                                        (contentLength - bytesDelivered).toInt()
                                )
                        )
                        bytesDelivered += trimmedChunk.size
                        trimmedChunk
                    } else null
                } catch (e: Exception) {
                    Log.e("ZipResourceResponse", e.message, e)
                    null
                }
            }
        }

        val byteData = partialContent ?: firstChunkData
        bytesDelivered = byteData.size

        val chunkStream = ChunkedInputStream(byteData, contentLength, NextChunkLoader())

        val stream =
                when (compressed) {
                    // Inflater(true) expects raw deflate data without a zlib header, which is how
                    // ZIP stores compressed entries.
                    true -> InflaterInputStream(chunkStream, Inflater(true))
                    false -> {
                        chunkStream
                    }
                }
        currentStream = stream
        return stream
    }

    private fun rangeLength(range: ByteRange): Long {
        return range.end - range.start
    }

    private fun readUnsignedShort(buf: ByteArray, offset: Int): Int {
        var result = (buf[offset].toInt() and 0xFF)
        result = result or (buf[offset + 1].toInt() and 0xFF shl 8)
        return result
    }

    @Throws(IOException::class)
    private fun fetchChunk(range: ByteRange): ByteArray {
        val key = "${range.start}-${range.end}"
        // The cache lookup and fill happen while holding the range object's monitor; a miss
        // fetches from the data source and stores the bytes under the start-end key.
        synchronized(range) {
            val cached = cache.get(key)
            if (cached != null) {
                return cached
            }
            val bytes = dataSource.fetchChunk(range.start, range.end)
            cache.put(key, bytes)
            return bytes
        }
    }
}
