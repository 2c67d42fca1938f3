/*
 * Puts a decrypting layer in front of one package's resource provider. Construction builds three
 * things. Encryption entries are indexed by the path their cipher reference resolves to within
 * this provider, and methods are indexed by name. The backing manifest is copied with encrypted
 * paths stripped of range support and size. Each fetch or metadata request goes to the backing
 * provider first and then checks the path index. A hit with a known method yields a wrapping
 * response or reduced metadata; a miss returns the backing result as is.
 */
package zipresource

import app.webresource.ResourceProviderUrl
import app.webresource.WebViewLogger
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod

/**
 * Wraps one package's resource provider and decrypts the paths listed in encryption.xml. All other
 * paths pass through unchanged.
 */
internal class DecryptingResourceProvider(
    xmlEncryptionEntries: List<XmlEncryptionEntry>,
    encryptionMethods: List<EncryptionMethod>,
    private val backingResourceProvider: ResourceProvider,
    private val resourceProviderId: Int
) : ResourceProvider {

    /**
     * Keyed by path inside this package. If two entries name the same path, the later one replaces
     * the earlier.
     */
    private val entriesByPath = mutableMapOf<String, XmlEncryptionEntry>()

    /**
     * This block must run before the manifest initializer below, because Kotlin runs initializers
     * and init blocks in declaration order. If it ran after, the manifest would be built from an
     * empty map and would list every encrypted path with its size.
     */
    init {
        for (entry in xmlEncryptionEntries) {
            val resourceProviderUrl = ResourceProviderUrl.parser.parseUrl(entry.cipherRefUrl)
            // An entry whose URL does not parse, or that points at another provider id, is logged
            // and skipped. That path is then served without decryption.
            if (resourceProviderUrl == null || resourceProviderUrl.resourceProviderId != resourceProviderId) {
                WebViewLogger.warn(
                    "The encryption.xml entry with URI '${entry.cipherRefUrlRaw}' refers to a resource outside the EPUB package."
                )
                continue
            }

            // Keyed by the parsed path rather than the raw URL, so lookups use the path within
            // this provider.
            entriesByPath[resourceProviderUrl.path] = entry
        }
    }

    /**
     * If two methods share a name, the last one listed wins.
     */
    private val methodsByName = encryptionMethods.associateBy { it.name }
    /**
     * Encrypted entries are listed without range support or size, the same as fetchMetadata
     * reports for them.
     */
    private val manifest =
        backingResourceProvider.resourceManifest.map { metadata ->
            if (entriesByPath.containsKey(metadata.path)) metadata.copy(acceptsRanges = false, size = null)
            else metadata
        }

    /**
     * The backing fetch happens before the encryption check, so its failures surface before any
     * encryption error.
     */
    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        val backingResponse = backingResourceProvider.fetch(path, options)
        val encryptionEntry = entriesByPath[path]
        return when {
            encryptionEntry != null -> {
                if (options.range != null) {
                    // Range requests are not supported for encrypted content
                    throw ResourceException.RangeNotSupportedException()
                }
                // An unknown algorithm fails the request instead of returning the still-encrypted
                // bytes.
                val method =
                    methodsByName[encryptionEntry.algorithmName]
                        ?: throw ResourceException.EncryptionMethodNotFoundException(
                            encryptionEntry.algorithmName
                        )
                // The backing response, the method and the entry are all handed to the wrapper; no
                // bytes are read here.
                DecryptingResourceResponse(backingResponse, method, encryptionEntry)
            }
            else -> backingResponse
        }
    }

    @Throws(
        ResourceException.EncryptionMethodNotFoundException::class,
        ResourceException.ResourceNotFoundException::class
    )
    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata {
        val backingMetadata = backingResourceProvider.fetchMetadata(path, options)
        val encryptionEntry = entriesByPath[path] ?: return backingMetadata
        // The result is unused. This lookup only makes metadata fail for an unknown algorithm, as
        // fetch does.
        methodsByName[encryptionEntry.algorithmName]
            ?: throw ResourceException.EncryptionMethodNotFoundException(
                encryptionEntry.algorithmName
            )
        // Same shape as the manifest entries built above.
        return backingMetadata.copy(acceptsRanges = false, size = null)
    }

    /**
     * Returns the list captured at construction, so later changes in the backing manifest do not
     * show here.
     */
    override val resourceManifest: List<ResourceMetadata>
        get() = manifest
}
