/*
 * Encrypts and decrypts a stream in fixed-size chunks, where each chunk is stored on disk as a
 * 16-byte random IV followed by its AES ciphertext. A caller first picks one mode with encryptTo
 * or decryptFrom, which turns the key string into an AES key and stores the stream. It then calls
 * write for each plaintext chunk, or calls read repeatedly until it returns -1. The cipher, the
 * chunk size and the working buffers come from EncryptionConfig and are shared by every call on
 * the instance.
 */
package io.audioengine.mobile

import android.content.Context
import timber.log.Timber
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.Random
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts/decrypts against a stream via the methods [decryptFrom] and [encryptTo]. Each
 * instance can be set to only one of the two modes.
 */
class MrCrypto(private val context: Context, private val encryptionConfig: EncryptionConfig) {

    /**
     * Set by encryptTo or decryptFrom; write and read both use it to initialise the cipher.
     */
    private var key: SecretKey? = null
    /**
     * Starts as MODE_UNSET and changes once; a second encryptTo or decryptFrom call throws.
     */
    private var mode = MODE_UNSET
    private var mIv: IvParameterSpec? = null
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    /**
     * Sized chunkSize + 16 so that read can place ciphertext at the same offsets as on disk; its
     * first 16 bytes are never filled, because the IV goes into a separate array.
     */
    private val buf: ByteArray
    /**
     * Holds the ciphertext produced by write; it is only chunkSize long, so write's len must fit.
     */
    private val out: ByteArray
    val chunkSize: Int
    /**
     * Each stored chunk carries its 16-byte IV, so 1000-byte chunks take 1016 bytes on disk.
     */
    val chunkOnDiskSize: Int
        get() = chunkSize + 16
    /**
     * Set by read when the underlying stream ends; the next read returns -1.
     */
    var done: Boolean = false
    private val cipher: Cipher?

    init {
        chunkSize = encryptionConfig.chunckSize()
        buf = ByteArray(chunkSize + 16)
        out = ByteArray(chunkSize)
        done = false
        cipher = encryptionConfig.cipher()
    }

    /**
     * Adds 16 bytes for each full chunk and for any partial last chunk. With chunkSize 1000, 2500
     * gives 2 * 1016 + 500 + 16 = 2548, and 2000 gives 2032.
     */
    fun encryptedSize(fileSize: Long): Long {
        val chunkSize = this.chunkSize.toLong()
        if (fileSize % chunkSize > 0) {
            return ((fileSize / chunkSize) * (chunkSize + 16)
                    + fileSize % chunkSize
                    + 16)
        }

        return fileSize / chunkSize * (chunkSize + 16)
    }

    /**
     * Inverse of encryptedSize: subtracts 16 for each started on-disk chunk. 2548 gives ceil(2548
     * / 1016) = 3 chunks, so 2548 - 48 = 2500.
     */
    fun originalSize(encryptedSize: Long): Long {
        return encryptedSize - Math.ceil(encryptedSize.toDouble() / chunkOnDiskSize).toLong() * 16
    }

    @Throws(AudioEngineException::class)
    fun stringToKey(key: String): SecretKeySpec {
        // 32-character keys are read as raw bytes when base64 and not flagged for a playback error,
        // otherwise as a hex key string
        try {
            when {
                key.length != 32 -> return SecretKeySpec(KeyMangler.keyToBytes(key), "AES")
                base64Encoded(key) &&
                        !context
                                .getSharedPreferences("PLAYBACK_ERROR", Context.MODE_PRIVATE)
                                .getBoolean(key + "-playback-error", false) -> return SecretKeySpec(KeyMangler.keyToBytes(key), "AES")
                else -> return SecretKeySpec(KeyMangler.keyStringToBytes(key), "AES")
            }
        } catch (e: Exception) {
            // Any parsing failure is logged and rethrown as AudioEngineException, the only
            // exception type callers see.
            Timber.e(e, "Exception: %s", e.message)
            throw AudioEngineException(e.message)
        }

    }

    @Throws(AudioEngineException::class)
    fun encryptTo(output: OutputStream, skey: String) {
        // The key is parsed and stored before the mode check, so a rejected second call still
        // replaces the key.
        key = stringToKey(skey)
        if (mode != MODE_UNSET) {
            throw AudioEngineException("Encryption or decryption mode as already been selected for this instance.")
        }
        outputStream = output
        mode = ENCRYPT_MODE

    }

    /**
     * Produces a fresh IV for each chunk; read takes it back from the first 16 bytes of that
     * chunk.
     */
    fun randomIVBytes(): ByteArray {
        val bytes = ByteArray(16)
        val r = SecureRandom()
        for (i in bytes.indices) {
            bytes[i] = r.nextInt(255).toByte()
        }
        return bytes
    }

    /**
     * Takes an InputStream and, using the given key, decrypts the data.
     *
     * @param in
     * The InputStream to read the encrypted data from
     * @param skey
     * The key to decrypt the data.
     */
    @Throws(AudioEngineException::class)
    fun decryptFrom(`in`: InputStream, skey: String) {
        key = stringToKey(skey)

        if (mode != MODE_UNSET) {
            throw AudioEngineException("Encryption or decryption mode as already been selected for this instance.")
        }
        inputStream = `in`
        mode = DECRYPT_MODE
    }

    /**
     * Encrypts one chunk with a new IV and writes the IV followed by len bytes of output. It does
     * not check the mode, so encryptTo must have set the key and stream first.
     */
    @Throws(AudioEngineException::class)
    fun write(buf: ByteArray, off: Int, len: Int) {
        try {
            val ivb = randomIVBytes()
            mIv = IvParameterSpec(ivb)
            if (cipher == null) {
                throw AudioEngineException("Cipher not initialized.")
            }

            cipher.init(Cipher.ENCRYPT_MODE, key, mIv)
            cipher.doFinal(buf, off, len, out)
            // The IV goes first because read expects the 16-byte header before the ciphertext.
            outputStream!!.write(ivb, 0, ivb.size)
            outputStream!!.write(out, 0, len)

        } catch (e: Exception) {
            println("EXCEPTION writing to output: " + e.message)
            throw AudioEngineException(e.toString())
        }

    }

    @Throws(AudioEngineException::class)
    fun read(bytes: ByteArray, off: Int): Int {
        if (mode != DECRYPT_MODE) {
            throw AudioEngineException("This MrCrypto instance is not in decrypt mode. Did you rememeber to call decryptFrom ()?")
        }

        if (done) {
            return -1
        }

        try {

            val ivb = ByteArray(16)
            var total = 0

            val expectedBufSize = chunkSize + 16
            // Reads the IV header one byte at a time; end of stream inside these 16 bytes throws.
            while (total < 16) {
                val `val` = inputStream!!.read()

                if (`val` == -1) {
                    throw AudioEngineException("end of file during header")
                }
                ivb[total] = `val`.toByte()
                total++
            }

            // total already counts the 16 header bytes, so the ciphertext lands in buf from index
            // 16 up to chunkSize + 16.
            while (total < expectedBufSize) {
                val br = inputStream!!.read(buf, total, expectedBufSize - total)
                if (br == -1) {
                    println("received -1 from underlying input stream")
                    done = true
                    break
                }
                total += br
            }

            mIv = IvParameterSpec(ivb)

            if (cipher == null) {
                throw AudioEngineException("Cipher not initialized.")
            }

            cipher.init(Cipher.DECRYPT_MODE, key, mIv)

            val r: Int
            // A full chunk decrypts chunkSize bytes. A short last chunk decrypts total - 16, so
            // 516 bytes read give 500 ciphertext bytes.
            if (total == expectedBufSize) {
                r = cipher.doFinal(buf, 16, chunkSize, bytes, off)
            } else {
                r = cipher.doFinal(buf, 16, total - 16, bytes, off)
            }
            return r
        } catch (e: Exception) {
            throw AudioEngineException(e.toString())
        }


    }

    /**
     * Does nothing and leaves both streams open.
     */
    @Throws(AudioEngineException::class)
    fun close() {
    }

    /**
     * Matches strings made of 4-character Base64 groups, where the last group may end in one or
     * two '=' signs.
     */
    private fun base64Encoded(key: String): Boolean {
        val regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(key)
        return matcher.matches()
    }

    companion object {

        /**
         * Plain markers for the mode field, separate from the Cipher mode constants passed to
         * cipher.init.
         */
        private val ENCRYPT_MODE: Short = 1
        private val DECRYPT_MODE: Short = 2
        private val MODE_UNSET: Short = 3

        /**
         * Builds a 16-byte random key and returns it in the string form made by
         * KeyMangler.bytesToKeyString.
         */
        @JvmStatic
        fun randomKey(): String {
            val bytes = ByteArray(16)
            val r = SecureRandom()
            for (i in bytes.indices) {
                bytes[i] = r.nextInt(255).toByte()
            }

            return KeyMangler.bytesToKeyString(bytes)
        }
    }

}
