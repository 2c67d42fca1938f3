package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch

/**
 * The Reading System Engine application module contains functionality for loading and managing publications.
 */
interface ReadingSystemEngine {

    /**
     * All open reader publications.
     */
    fun getReaderPublications(): List<ReaderPublication>

    /**
     * Reader view controller.
     */
    fun getReaderView(): ReaderView

    /**
     * The module contains functionality for managing a document search and consists of a collection of objects
     * that are used for finding, highlighting, and navigating search results, both for an entire publication as well
     * as within opened resources.
     */
    fun getReaderDocumentSearch(): ReaderDocumentSearch

    /**
     * @suppress
     */
    fun addOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * @suppress
     */
    fun removeOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Create a ZipResourceProvider using the specified `dataSource` and `zipResourceProviderOptions`.
     *
     * @suppress
     */
    suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()): TelnetroResult<ZipResourceProvider>

    /**
     * Create a ZipResourceProvider using the specified `dataSource`, `zipResourceProviderOptions`, and callbacks.
     *
     * @suppress
     */
    fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(), onSuccess: (ZipResourceProvider) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Load an EPUB publication. The `config` parameter specifies how to load an EPUB publication and represents the
     * available options.
     */
    suspend fun loadEpub(
        config: EpubResourceProviderLoadConfig
    ): TelnetroResult<out EpubReaderPublication>

    /**
     * Load an EPUB publication. The `config` parameter specifies how to load an EPUB publication and represents the
     * available options. The `onSuccess` callback is called when the publication has loaded and `onError` if any
     * errors occurred while loading.
     */
    fun loadEpub(
        config: EpubResourceProviderLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    )

    /**
     * Load an EPUB publication. The `config` parameter specifies how to load an EPUB publication and represents the
     * available options.
     */
    suspend fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig
    ): TelnetroResult<out EpubReaderPublication>

    /**
     * Load an EPUB publication. The `config` parameter specifies how to load an EPUB publication and represents the
     * available options. The `onSuccess` callback is called when the publication has loaded and `onError` if any
     * errors occurred while loading.
     */
    fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    )

    /**
     * Load a PDF publication. The `config` parameter specifies how to load a PDF publication and represents the
     * available options.
     */
    suspend fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig
    ): TelnetroResult<out PdfReaderPublication>

    /**
     * Load a PDF publication. The `config` parameter specifies how to load a PDF publication and represents the
     * available options. The `onSuccess` callback is called when the publication has loaded and `onError` if any
     * errors occurred while loading.
     */
    fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    )

    /**
     * Load an EPUB publication based on the `config` parameter.
     *
     * The `onSuccess` callback is called when the publication was loaded and `onError` if errors occurred while loading.
     *
     * @suppress
     */
    @Deprecated(
        message = "This method will be removed in version 4.0.0 of the framework. Use loadEpub() instead"
    )
    /**
     * The EPUB and PDF overloads here take sealed subtypes of PublicationLoadConfiguration, so the
     * argument's static type picks the overload. Each one reports its outcome through exactly one
     * of the two callbacks. New callers should use loadEpub instead.
     */
    fun loadPublication(
        config: PublicationLoadConfiguration.Epub,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    )

    /**
     * Load a PDF publication based on the `config` parameter.
     *
     * The `onSuccess` callback is called when the publication was loaded and `onError` if errors occurred while loading.
     *
     * @suppress
     */
    @Deprecated(
        message = "This method will be removed in version 4.0.0 of the framework. Use loadPdf() instead"
    )
    /**
     * The PDF counterpart of the deprecated EPUB overload above. It gives the same result through
     * onSuccess or onError, and new callers should use loadPdf instead. Both deprecated overloads
     * are marked for removal in version 4.0.0 of the framework, so code that still calls them will
     * stop compiling then.
     */
    fun loadPublication(
        config: PublicationLoadConfiguration.Pdf,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    )

    /**
     * Unload a previously loaded publication and release its associated resources.
     */
    fun unloadPublication(readerPublication: ReaderPublication)

    /**
     * @suppress
     */
    fun getSyncMediaPlayers(): List<SyncMediaPlayer>

    /**
     * @suppress
     */
    fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions = SyncMediaPlayerInitOptions()): SyncMediaPlayer

    /**
     * @suppress
     */
    fun destroySyncMediaPlayer(player: SyncMediaPlayer)
}
