package drm.font

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import kotlin.math.min

class IdpfFontObfuscation(private val uniqueIdentifier: String) : EncryptionMethod {

    override fun decrypt(
        encryptedBytes: ByteArray,
        encryptedResourceMetadata: ResourceMetadata,
        xmlEncryptionEntry: XmlEncryptionEntry
    ): ByteArray {
        // Spaces, tabs, CR and LF are stripped before hashing. The key is the 20-byte SHA-1
        // digest, reused every 20 bytes through index modulo key size.
        val key = Sha1Hasher
            .sha1(
                uniqueIdentifier
                    .filterNot { it in listOf(' ', '\t', '\r', '\n') }
                    .toByteArray()
            )

        // Only the first 1040 bytes are obfuscated; the rest is copied unchanged.
        val bytesToDeobfuscate = min(1040, encryptedBytes.size)

        val decryptedBytes = ByteArray(bytesToDeobfuscate) { index ->
            (encryptedBytes[index].toInt() xor key[index % key.size].toInt()).toByte()
        }

        // For a 3000-byte input, bytes 0 to 1039 are XORed and bytes 1040 to 2999 are appended as
        // they are. An input of 1040 bytes or fewer comes back fully XORed.
        return if (bytesToDeobfuscate < encryptedBytes.size) {
            decryptedBytes + encryptedBytes.copyOfRange(bytesToDeobfuscate, encryptedBytes.size)
        } else {
            decryptedBytes
        }
    }

    override val name = ALGORITHM_NAME

    private companion object {

        const val ALGORITHM_NAME = "http://www.idpf.org/2008/embedding"

    }

}
