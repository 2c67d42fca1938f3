/*
 * Exposes a zip archive as a ResourceProvider by wrapping ZipResourceProviderBase. Both companion
 * create functions hand construction to the base, one reporting through callbacks and one as a
 * suspending call that returns a TelnetroResult. The constructor keeps the archive information and
 * cache size it is given, and fetches of resources and their metadata are forwarded to the base's
 * internal methods.
 */
package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.readingsystem.exception.TelnetroException
import zipresource.ZipResourceProviderBase

class ZipResourceProvider : ZipResourceProviderBase {
    companion object {
        /**
         * Returns Unit, so the created provider or the failure reaches the caller through
         * onSuccess or onError.
         */
        fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            onSuccess: (ZipResourceProvider) -> Unit,
            onError: (TelnetroException) -> Unit
        ): Unit {
            ZipResourceProviderBase.Companion.create(
                dataSource = dataSource,
                serializedZipArchiveInformation = serializedZipArchiveInformation,
                onSuccess = onSuccess,
                onError = onError,
            )
        }

        /**
         * Suspending form of creation. Failures come back as TelnetroResult.Error instead of
         * through a callback.
         */
        suspend fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray
        ): TelnetroResult<ZipResourceProvider> {
            return ZipResourceProviderBase.Companion.create(
                dataSource = dataSource,
                serializedZipArchiveInformation = serializedZipArchiveInformation,
            )

        }
    }

    val zipArchiveInformation: ZipArchiveInformation
    val cacheSize: Int
    override val resourceManifest: List<ResourceMetadata>
    val serializedZipArchiveInformation: ByteArray
        /**
         * This property has no backing field, so each read calls the base again and may throw. A
         * caller that needs the bytes more than once can keep them.
         */
        @Throws(Exception::class)
        get() = super.getSerializedZipArchiveInformationInternal()

    constructor(
        dataSource: RandomAccessDataSource,
        zipArchiveInformation: ZipArchiveInformation,
        cacheSize: Int = ZipResourceProviderBase.DEFAULT_CACHE_SIZE
    ) : super(dataSource, zipArchiveInformation, cacheSize) {
        this.zipArchiveInformation = zipArchiveInformation
        this.cacheSize = cacheSize
        // Read once, after the base constructor has run. The property keeps the list reference
        // taken here instead of asking the base on each read.
        resourceManifest = super.resourceManifestInternal
    }

    /**
     * options has no default here, but Kotlin carries the interface's default
     * ResourceRequestOptions() over to this override, so fetch(path) still compiles.
     */
    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        return super.fetchInternal(path, options)
    }

    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata {
        return super.fetchMetadataInternal(path, options)
    }
}
