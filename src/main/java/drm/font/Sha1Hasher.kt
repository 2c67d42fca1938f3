/*
 * Computes the 20-byte SHA-1 digest of a whole byte array, using a new MessageDigest on each call.
 */
package drm.font

import java.security.MessageDigest

object Sha1Hasher {

    fun sha1(data: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-1")

        digest.update(data, 0, data.size)

        return digest.digest()
    }

}
