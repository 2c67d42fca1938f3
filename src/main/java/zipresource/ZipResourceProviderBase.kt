/*
 * Builds path-keyed lookup tables from archive information and serves resources and metadata from
 * them. Each found entry gets its slice of chunk descriptors, the data source and a shared chunk
 * cache. Construction goes through the companion: create parses the serialized information off the
 * main thread, and createVerifiedProvider checks the signed region's hash before any provider is
 * returned. getSerializedZipArchiveInformationInternal wraps the source's current size and the
 * same information in an envelope and encodes it with EnvelopeSerializer.
 */
package zipresource

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import drm.font.HexByteFormatter
import drm.font.Sha1Hasher
import com.telnetro.readingsystem.exception.TelnetroException
import envelope.ZipArchiveInformationEnvelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class ZipResourceProviderBase(
    private val dataSource: RandomAccessDataSource,
    private val zipArchiveInformation: ZipArchiveInformation,
    private val cacheSize: Int = DEFAULT_CACHE_SIZE
) : ResourceProvider {
    /**
     * One instance is passed to every ZipResourceResponse this provider creates; its capacity is
     * in bytes, per ChunkCache.sizeOf, so the default is 16384 bytes.
     */
    private val cache = ChunkCache(cacheSize)
    private val entries: Map<String, ZipEntry>
    val resourceManifestInternal: List<ResourceMetadata>
    private val metadataMap: Map<String, ResourceMetadata>

    init {
        // If two entries share a path, toMap keeps the last one, so lookups return that entry.
        entries = zipArchiveInformation.zipEntries
            .map { it.path to it }
            .toMap()

        // The first metadata flag is true only for entries with compression method 0.
        resourceManifestInternal = zipArchiveInformation.zipEntries
            .map { entry ->
                ResourceMetadata(
                    entry.compressionMethod == 0,
                    null,
                    entry.path,
                    entry.uncompressedSize
                )
            }

        metadataMap = resourceManifestInternal.map { it.path to it }
            .toMap()
    }

    /**
     * Range rules apply only when a range is given, and only entries with compression method 0
     * accept one; a null end means open-ended. For a 100-byte entry, start 10 and end 20 pass, end
     * 101 fails the bound check, and start 100 with no end fails because start must be below the
     * size. An empty entry therefore rejects every range. Failures throw IllegalArgumentException
     * from require.
     */
    private fun verifyResourceOptions(options: ResourceRequestOptions, entry: ZipEntry) {
        val range = options.range
        if (range != null) {
            require(entry.compressionMethod == 0) {
                "range requests are not supported for compressed resources"
            }
            require(entry.uncompressedSize >= (range.end ?: Long.MIN_VALUE)) {
                "range end is out of the bound of the file"
            }
            require((range.end ?: Long.MAX_VALUE) > range.start) {
                "end of range must be greater than start of range: ${range.end} is not greater than ${range.start}"
            }
            require(range.start >= 0) {
                "start of range must not be lower than 0"
            }
            require(range.start < entry.uncompressedSize) {
                "range start is out of the bound of the file"
            }
        }
    }

    fun fetchInternal(path: String, options: ResourceRequestOptions): ResourceResponse {
        val entry = entries[path]
        val result = entry?.let {
            verifyResourceOptions(options, entry)
            // An entry's chunks are a contiguous run of numChunks descriptors starting at
            // startChunkIndex; an index past the end of the list throws IndexOutOfBoundsException.
            val descriptors = zipArchiveInformation.dataChunkDescriptors
                .subList(entry.startChunkIndex, entry.startChunkIndex + entry.numChunks)
            ZipResourceResponse(
                entry,
                options,
                dataSource,
                descriptors,
                fetchMetadata(path, options),
                cache
            )
        }
        // An unknown path throws ResourceNotFoundException. For a known path with bad options,
        // verifyResourceOptions throws first.
        return result ?: throw ArchiveFormatErrors.ResourceNotFoundException()
    }

    fun fetchMetadataInternal(
        path: String,
        options: ResourceRequestOptions
    ): ResourceMetadata {
        return metadataMap[path] ?: throw ArchiveFormatErrors.ResourceNotFoundException()
    }

    fun getSerializedZipArchiveInformationInternal(): ByteArray {
        val envelope = ZipArchiveInformationEnvelope(dataSource.size, zipArchiveInformation)

        return EnvelopeSerializer(envelope).encoded
    }

    companion object {
        const val DEFAULT_CACHE_SIZE = 16 * 1024

        /**
         * This is the suspending form; the decode runs on Dispatchers.IO inside ArchiveParser.
         */
        suspend fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray
        ): TelnetroResult<ZipResourceProvider> =
            ArchiveParser(dataSource, serializedZipArchiveInformation).parse()

        fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            onSuccess: (ZipResourceProvider) -> Unit,
            onError: (TelnetroException) -> Unit
        ) {
            // Each call starts a new scope on the main dispatcher, so onSuccess and onError run on
            // the main thread while decoding moves to IO.
            CoroutineScope(Dispatchers.Main).launchWithResultCallbacks(
                { create(dataSource, serializedZipArchiveInformation) }, onSuccess, onError
            )
        }

        // Checks the SHA-1 of the signed region against the hash stored in the archive information.
        fun createVerifiedProvider(
            bytes: ByteArray,
            information: ZipArchiveInformation,
            source: RandomAccessDataSource
        ): ZipResourceProvider {
            // rangeWithinDataChunk is relative to the fetched signature chunk, not the whole
            // archive. Its bounds are narrowed to Int, and copyOfRange throws if they fall outside
            // bytes or end precedes start.
            val sha1 = information.signature.let {
                Sha1Hasher.sha1(
                    bytes.copyOfRange(
                        it.rangeWithinDataChunk.start.toInt(),
                        it.rangeWithinDataChunk.end.toInt()
                    )
                )
            }
            // Each byte is formatted by HexByteFormatter and the results are concatenated. The
            // comparison is exact string equality, so the stored hash must match that formatting,
            // including letter case.
            val stringifiedSha1 = sha1.joinToString("", transform = HexByteFormatter)
            if (stringifiedSha1 != information.signature.sha1Hash) {
                throw ArchiveFormatErrors.ChecksumMismatchException()
            }
            return ZipResourceProvider(source, information)
        }
    }
}
