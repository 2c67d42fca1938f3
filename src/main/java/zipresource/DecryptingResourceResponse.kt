/*
 * Wraps another resource response so callers receive decrypted content. The encrypted body is read
 * in full from the backing response, then passed with its XML encryption entry to the encryption
 * method, and the result is returned as bytes or as an in-memory stream. Abort is forwarded to the
 * backing response, and the reported metadata turns range support off and drops the size.
 */
package zipresource

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class DecryptingResourceResponse(
    private val backingResourceResponse: ResourceResponse,
    private val encryptionMethod: EncryptionMethod,
    private val xmlEncryptionEntry: XmlEncryptionEntry
) : ResourceResponse, CoroutineScope {
    /**
     * Each read of the context returns the Default dispatcher; no job of its own is created for
     * this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    @Throws(IOException::class)
    override fun abort() {
        backingResourceResponse.abort()
    }

    override fun asBytes(): ByteArray {
        val encryptedData = backingResourceResponse.asBytes()
        return encryptionMethod.decrypt(
            encryptedData,
            backingResourceResponse.metadata.copy(acceptsRanges = false),
            xmlEncryptionEntry
        )
    }

    /**
     * The whole entry is decrypted before this returns, so no byte is readable until asBytes has
     * finished.
     */
    override fun asInputStream(): InputStream {
        val data = asBytes()
        return ByteArrayInputStream(data)
    }

    override val metadata: ResourceMetadata
        get() {
            // The decrypted size is known only after decrypting, so no size is reported, as for the
            // provider's encrypted entries, and acceptsRanges is forced off.
            return backingResourceResponse.metadata.copy(
                acceptsRanges = false,
                size = null
            )
        }
}
