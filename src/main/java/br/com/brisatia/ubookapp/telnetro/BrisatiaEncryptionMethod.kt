/*
 * Decrypts DRM-protected book resources for the reading system, using the DRM key held in the
 * application's reader data and SecurityHelper.decryptEpubData. Every failure path returns a
 * zero-length array instead of throwing to the caller.
 */
package br.com.brisatia.ubookapp.telnetro

import br.com.brisatia.ubookapp.app.Application
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import com.brisatia.helper.SecurityHelper
import com.brisatia.util.Logger

class BrisatiaEncryptionMethod : EncryptionMethod {
    override val name: String = "http://brisatia.com/2020/algorithmDrm"

    override fun decrypt(
        encryptedBytes: ByteArray,
        encryptedResourceMetadata: ResourceMetadata,
        xmlEncryptionEntry: XmlEncryptionEntry
    ): ByteArray {
        Logger.d("[BrisatiaEncryptionMethod : decrypt] Start decrypt: ${encryptedResourceMetadata.path}")

        // The key is read again on each call, so a key set after this object is constructed is
        // still used.
        val drmKey = Application.instance.readerData.drmKey

        try {
            if (drmKey.isNotEmpty()) {
                val decryptedData = SecurityHelper.decryptEpubData(encryptedBytes, true, drmKey)

                Logger.d("[BrisatiaEncryptionMethod : decrypt] Decrypted file with success: ${encryptedResourceMetadata.path}")

                if (decryptedData.isNotEmpty()) {
                    return SecurityHelper.decryptEpubData(encryptedBytes, true, drmKey)
                } else Logger.e("[BrisatiaEncryptionMethod : decrypt] Decrypted data is empty for file: ${encryptedResourceMetadata.path}")
            } else Logger.e("[BrisatiaEncryptionMethod : decrypt] DRM key is empty")
        } catch (e: Exception) {
            Logger.e("[BrisatiaEncryptionMethod : decrypt] Fail to decrypt file: ${encryptedResourceMetadata.path}. Message: ${e.message}")
        }

        // Reached when the key is empty, the decrypted result is empty, or decryption throws, and
        // each case is logged first.
        return ByteArray(0)
    }
}
