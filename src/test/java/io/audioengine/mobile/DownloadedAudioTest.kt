/*
 * Checks playback of downloaded audio. A chapter is encrypted chunk by chunk with MrCrypto in
 * AES/CTR, written where a download leaves it and recorded with its key. It is then read through
 * the ExoPlayer data source from AudioEngineDataSourceFactory. readAll opens that source at a
 * position, drains it to end of input and checks the length reported at open against the bytes
 * actually read. A MrCrypto instance keeps the mode it was given: after encryptTo it refuses to
 * decrypt.
 */
package io.audioengine.mobile

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import javax.crypto.Cipher
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadedAudioTest {

    private val chunkSize = AudioEngineDataSourceFactory.CHUNK_SIZE
    private lateinit var persistence: PersistenceEngine
    private lateinit var storage: StorageManager
    /**
     * 2 * 20 * 1024 + 5000 = 45960 bytes from a fixed seed, so every run uses the same data.
     */
    private val plain = Random(7).nextBytes(2 * 20 * 1024 + 5000)
    private val key = MrCrypto.randomKey()

    @Before
    fun setUp() {
        startTestEngine()
        persistence = AEKoinContext.koinApp.koin.get()
        storage = AEKoinContext.koinApp.koin.get()
    }

    private fun crypto() = MrCrypto(RuntimeEnvironment.getApplication(),
        EncryptionConfig(chunkSize, Cipher.getInstance("AES/CTR/NoPadding")))

    /** Stores the chapter as a download leaves it: encrypted chunk by chunk, with its key and path. */
    private fun downloadedChapter(): File {
        val out = ByteArrayOutputStream()
        // encryptTo puts this instance into encrypt mode towards out. write is then given at most
        // chunkSize bytes per call, and the last call gets whatever is left.
        crypto().apply { encryptTo(out, key) }.let { mrCrypto ->
            var offset = 0
            while (offset < plain.size) {
                val length = minOf(chunkSize, plain.size - offset)
                mrCrypto.write(plain, offset, length)
                offset += length
            }
        }
        val file = storage.getAudioFile("book", Chapter("book", 1, 1))
        file.writeBytes(out.toByteArray())
        // The record carries the encrypted file's length, the key and the file's URI. Without such
        // a record, the data source refuses the file.
        persistence.put("book", Chapter("book", 1, 1, 1000, DownloadStatus.DOWNLOADED, file.length(), key, file.toURI().toString()))
        return file
    }

    private fun readAll(file: File, position: Long): ByteArray {
        val source = AudioEngineDataSourceFactory(RuntimeEnvironment.getApplication(), persistence).createDataSource()
        // C.LENGTH_UNSET asks for everything from position to the end. open returns the number of
        // bytes it will give.
        val length = source.open(DataSpec(Uri.parse(file.toURI().toString()), position, C.LENGTH_UNSET.toLong()))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val read = source.read(buffer, 0, buffer.size)
            if (read == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, read)
        }
        source.close()
        assertEquals(length, out.size().toLong())
        return out.toByteArray()
    }

    @Test
    fun playsADownloadedChapterFromAnyPosition() {
        val file = downloadedChapter()
        // The file size must match what encryptedSize predicts for the plain length.
        assertEquals(crypto().encryptedSize(plain.size.toLong()), file.length())

        assertArrayEquals(plain, readAll(file, 0))
        // The read starts 100 bytes into the second chunk, so the data source must decrypt from
        // the middle of a chunk.
        assertArrayEquals(plain.copyOfRange(chunkSize + 100, plain.size), readAll(file, chunkSize + 100L))
    }

    @Test
    fun aFileWithoutAStoredChapterOrCutShortIsNotPlayed() {
        // No chapter record points to this file, so opening it must throw.
        val stray = File(RuntimeEnvironment.getApplication().filesDir, "stray.mp3").apply { writeBytes(ByteArray(64)) }
        assertThrows(IOException::class.java) { readAll(stray, 0) }

        val file = downloadedChapter()
        // Keeps only chunkSize + 24 bytes of the encrypted file, so it ends partway and reading
        // from chunkSize must throw.
        file.writeBytes(file.readBytes().copyOf(chunkSize + 16 + 8))
        assertThrows(IOException::class.java) { readAll(file, chunkSize.toLong()) }
    }

    @Test
    fun anInstanceKeepsTheModeItWasGiven() {
        val mrCrypto = crypto()
        mrCrypto.encryptTo(ByteArrayOutputStream(), key)

        // An instance in encrypt mode refuses both read and decryptFrom with AudioEngineException.
        assertThrows(AudioEngineException::class.java) { mrCrypto.read(ByteArray(chunkSize), 0) }
        assertThrows(AudioEngineException::class.java) { mrCrypto.decryptFrom(ByteArrayInputStream(ByteArray(0)), key) }
        // Needs no cipher. With chunks of 1000, an encrypted size of 2548 maps back to 2500
        // original bytes.
        assertEquals(2500L, MrCrypto(RuntimeEnvironment.getApplication(), EncryptionConfig(1000, null)).originalSize(2548))
    }
}
