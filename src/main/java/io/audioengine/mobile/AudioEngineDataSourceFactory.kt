/*
 * The factory makes a fresh AudioEngineDataSource each time ExoPlayer asks; each source finds the
 * chapter stored for the file, decrypts it with a MrCrypto from the engine's Koin application, and
 * serves plaintext from a one-chunk buffer. open positions the stream and fills the buffer, read
 * refills it chunk by chunk, and close releases the file.
 */
package io.audioengine.mobile

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import org.koin.core.parameter.parametersOf
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import javax.crypto.Cipher

/**
 * Data sources for downloaded chapters. The files are stored as the service sent them: chunks of
 * [CHUNK_SIZE] bytes, each encrypted behind its own 16-byte IV, with the chapter's key stored
 * beside its path. [MrCrypto] decrypts them chunk by chunk.
 */
class AudioEngineDataSourceFactory(
    private val context: Context,
    private val persistenceEngine: PersistenceEngine
) : DataSource.Factory {

    override fun createDataSource(): DataSource = AudioEngineDataSource(persistenceEngine)

    companion object {
        /** The chunk size asked for in each playlist request. */
        const val CHUNK_SIZE = 20 * 1024
    }
}

internal class AudioEngineDataSource(private val persistenceEngine: PersistenceEngine) :
    BaseDataSource(false) {

    private var uri: Uri? = null
    private var input: InputStream? = null
    private var crypto: MrCrypto? = null
    /**
     * Holds one decrypted chunk, reused across refills; chunkLength counts its valid bytes and
     * chunkOffset is the next one to hand out.
     */
    private val chunk = ByteArray(AudioEngineDataSourceFactory.CHUNK_SIZE)
    private var chunkLength = 0
    private var chunkOffset = 0
    private var bytesRemaining = 0L
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        transferInitializing(dataSpec)
        val file = File(URI(dataSpec.uri.toString()))
        // Blocks until the lookup emits, keyed by the absolute path with a leading %; a null
        // chapter or key fails the open with an IOException.
        val chapter = persistenceEngine.chapterByLocation("%" + file.absolutePath).toBlocking().first()
            ?: throw IOException("No chapter is stored at ${dataSpec.uri}")
        val key = chapter.key ?: throw IOException("No key for ${chapter.friendlyName()} of ${chapter.contentId}")

        val mrCrypto: MrCrypto = AEKoinContext.koinApp.koin.get {
            parametersOf(EncryptionConfig(AudioEngineDataSourceFactory.CHUNK_SIZE, Cipher.getInstance("AES/CTR/NoPadding")))
        }
        val stream = FileInputStream(file)
        try {
            mrCrypto.decryptFrom(stream, key)
            val length = mrCrypto.originalSize(file.length())
            // A position equal to the length is allowed and leaves nothing to read.
            if (dataSpec.position > length) throw IOException("Position ${dataSpec.position} is past the end ($length)")

            // Skip whole chunks on disk, then the start of the chunk that holds the position.
            val chunksToSkip = dataSpec.position / mrCrypto.chunkSize
            // With chunkSize 20480 and position 50000, 2 whole chunks are skipped, which is 2 *
            // chunkOnDiskSize bytes on disk. skip may move less than asked, so it loops, and a
            // zero skip fails rather than spinning.
            var toSkip = chunksToSkip * mrCrypto.chunkOnDiskSize
            while (toSkip > 0) {
                val skipped = stream.skip(toSkip)
                if (skipped <= 0) throw IOException("Unable to skip to ${dataSpec.position}")
                toSkip -= skipped
            }
            bytesRemaining = length - dataSpec.position
            // A set dataSpec.length caps the count: length 100000, position 50000 and
            // dataSpec.length 8192 give 8192.
            if (dataSpec.length != C.LENGTH_UNSET.toLong()) bytesRemaining = minOf(bytesRemaining, dataSpec.length)
            chunkLength = 0
            chunkOffset = 0
            if (bytesRemaining > 0) {
                readChunk(mrCrypto, stream)
                // Set after readChunk, which resets it to zero; for position 50000 this is 50000 %
                // 20480 = 9040 into the third chunk.
                chunkOffset = (dataSpec.position % mrCrypto.chunkSize).toInt()
            }
        } catch (e: AudioEngineException) {
            stream.close()
            throw IOException(e.message, e)
        }
        input = stream
        crypto = mrCrypto
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    private fun readChunk(mrCrypto: MrCrypto, stream: InputStream) {
        val read = mrCrypto.read(chunk, 0)
        // A negative count is treated as no data, and an empty chunk fails instead of being
        // served.
        chunkLength = if (read < 0) 0 else read
        chunkOffset = 0
        if (chunkLength == 0) throw IOException("Unexpected end of ${uri}")
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        try {
            if (chunkOffset >= chunkLength) readChunk(crypto!!, input!!)
        } catch (e: AudioEngineException) {
            throw IOException(e.message, e)
        }
        // Takes the smallest of the request, what is left in the chunk and bytesRemaining: a
        // request of 16384 with 11440 left in the chunk gives 11440.
        val count = minOf(length.toLong(), (chunkLength - chunkOffset).toLong(), bytesRemaining).toInt()
        System.arraycopy(chunk, chunkOffset, buffer, offset, count)
        chunkOffset += count
        bytesRemaining -= count
        bytesTransferred(count)
        return count
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
        try {
            input?.close()
        } finally {
            input = null
            crypto = null
            // opened makes transferEnded pair with the transferStarted of a successful open, so a
            // second close does not call it again.
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }
}
