/*
 * An immutable holder: chunckSize and cipher return exactly what was passed in, and the cipher may
 * be null.
 */
package io.audioengine.mobile

import javax.crypto.Cipher

/**
 * Chunk size and cipher for [MrCrypto]. Each chunk is stored behind its own 16-byte IV.
 */
class EncryptionConfig(private val chunkSize: Int, private val cipher: Cipher?) {
    fun chunckSize(): Int = chunkSize

    fun cipher(): Cipher? = cipher
}
