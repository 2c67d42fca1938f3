/*
 * Implements the engine by wiring itself into the bridge channels: the init block makes it the
 * interactor of the publication, data source, sync media and loader channels, which then call its
 * lookup methods. Each load registers its data source in the shared ResourceRegistry and asks the
 * publication loader channel for a response. It wraps that response in an EPUB or PDF publication
 * and registers the publication too. Unloading a publication and destroying a player remove the
 * storage entry first, then notify the page. Every callback overload launches its suspend twin and
 * routes the result to onSuccess or onError.
 */
package app.reader

import app.bridge.channel.DataSourceProvider
import app.bridge.channel.LicenseEventListener
import app.bridge.channel.ReaderPublicationProvider
import app.bridge.channel.ReadingSystemChannels
import app.bridge.channel.SyncMediaPlayerProvider
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import envelope.ZipArchiveInformationEnvelope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import reader.ReaderViewImpl
import search.ReaderDocumentSearchImpl
import zipresource.EnvelopeSerializer
import zipresource.launchWithResultCallbacks

/**
 * The engine behind a TelnetroView. It shares the view's storage and bridge channels: loaded
 * publications, data sources and players are kept in storage, where the channels look them up
 * when the page asks for them.
 */
internal class ReadingSystemEngineImpl(
    private val storage: ResourceRegistry,
    private val readingSystemChannels: ReadingSystemChannels,
) : ReadingSystemEngine, ReaderPublicationProvider, DataSourceProvider, SyncMediaPlayerProvider, LicenseEventListener, CoroutineScope {

    /**
     * Always the main dispatcher, read on every access; the callback overloads launch their
     * suspend twins in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Created once with the engine, so getReaderView always returns this same instance.
     */
    private val readerView = ReaderViewImpl(
        readingSystemChannels.getViewChannel(),
        readingSystemChannels.getAnnotationLayerChannel(),
        this
    )
    /**
     * Also attached in init as the search channel's interactor, so the object returned by
     * getReaderDocumentSearch is the one the channel calls.
     */
    private val readerDocumentSearch = ReaderDocumentSearchImpl(readingSystemChannels.getSearchChannel())
    /**
     * A plain list, so a listener added twice gets every event twice.
     */
    private val licenseListeners = ArrayList<OnLicenseEventListener>()

    /**
     * Kotlin runs property initializers and init blocks in source order, so readerView,
     * readerDocumentSearch and licenseListeners already exist when the channels receive this
     * engine; lookups they make before any load simply return null.
     */
    init {
        readingSystemChannels.getReaderPublicationChannel().setInteractor(this)
        readingSystemChannels.getRandomAccessDataSourceHandler().attachInteractor(this)
        readingSystemChannels.getSyncMediaChannel().setInteractor(this)
        readingSystemChannels.getPublicationLoader().interactor = this
        readingSystemChannels.getSearchChannel().attachInteractor(readerDocumentSearch)
    }

    /**
     * Null for a handle that was never registered or was already removed by unloadPublication.
     */
    override fun getReaderPublication(publicationHandle: Int): ReaderPublicationImpl? = storage.publications[publicationHandle]

    /**
     * Null for an id never added, or for one removed after a zip read or a failed load.
     */
    override fun getDataSource(dataSourceId: Int): RandomAccessDataSource? = storage.dataSources[dataSourceId]

    /**
     * Null for an unknown id, or once destroySyncMediaPlayer has removed the player.
     */
    override fun getSyncMediaPlayer(playerId: Int): SyncMediaPlayerImpl? = storage.syncMediaPlayers[playerId]

    override fun onLicenseEvent(licenseEngineEventData: LicenseEngineEventData) {
        // Iterates a copy, so a listener may add or remove listeners during dispatch without a
        // ConcurrentModificationException; such changes apply from the next event.
        licenseListeners.toList().forEach {
            // Only the two reading-session types reach listeners; every other event type is
            // dropped.
            when (licenseEngineEventData.type) {
                EngineEventDataType.LICENSE_READING_SESSION_STARTED -> it.onLicenseReadingSessionStarted(licenseEngineEventData)
                EngineEventDataType.LICENSE_READING_SESSION_BLOCKED -> it.onLicenseReadingSessionBlocked(licenseEngineEventData)
                else -> {}
            }
        }
    }

    /**
     * A snapshot: later loads and unloads do not change the returned list.
     */
    override fun getReaderPublications(): List<ReaderPublication> = storage.publications.values.toList()

    override fun getReaderView(): ReaderView = readerView

    override fun getReaderDocumentSearch(): ReaderDocumentSearch = readerDocumentSearch

    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.add(listener)
    }

    /**
     * ArrayList.remove drops only the first equal entry; a listener that was never added is
     * ignored.
     */
    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.remove(listener)
    }

    override suspend fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions
    ): TelnetroResult<ZipResourceProvider> {
        // The data source is served to the page only while it reads the archive's directory.
        val dataSourceId = storage.addDataSource(dataSource)
        return try {
            // Only the id, the size and the options go over the channel; the data source itself
            // stays on this side.
            val information = readingSystemChannels.getResourceProviderChannel()
                .fetchZipArchiveInformation(dataSourceId, dataSource.size, zipResourceProviderOptions)
            // The archive information is wrapped with the data source size and serialized, and
            // ZipResourceProvider.create builds the provider from those bytes plus the same data
            // source.
            val serialized = EnvelopeSerializer(ZipArchiveInformationEnvelope(dataSource.size, information)).encoded
            ZipResourceProvider.create(dataSource, serialized)
        } catch (e: Exception) {
            // Any exception from the fetch, the serializer or create becomes an Error result
            // instead of propagating.
            TelnetroResult.Error(e.toTelnetroException())
        } finally {
            // Runs on success as well, so once this returns the id no longer resolves through
            // getDataSource.
            storage.removeDataSource(dataSourceId)
        }
    }

    override fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions,
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The outcome of the suspend overload goes to onSuccess or onError through
        // launchWithResultCallbacks.
        launchWithResultCallbacks({ createZipResourceProvider(dataSource, zipResourceProviderOptions) }, onSuccess, onError)
    }

    /**
     * Runs a load and registers the publication it builds; a failed load gives its data source
     * back.
     */
    private suspend fun <T : ReaderPublicationImpl> load(
        dataSource: Any?,
        block: suspend (dataSourceId: Int) -> T
    ): TelnetroResult<T> {
        // Only a RandomAccessDataSource gets a storage id; null or any other type passes 0 to
        // block. For example, the resource-provider loadEpub calls load(null), so its block
        // receives 0 and does not use it.
        val dataSourceId = (dataSource as? RandomAccessDataSource)?.let { storage.addDataSource(it) } ?: 0
        return try {
            // The publication is registered only after block returns; on success the data source
            // stays registered under its id.
            TelnetroResult.Success(block(dataSourceId).also { storage.registerPublication(it) })
        } catch (e: Exception) {
            if (dataSource != null) storage.removeDataSource(dataSourceId)
            // Every failure in the try, including one thrown by registerPublication, ends up as an
            // Error result.
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    /**
     * Builds the EPUB publication from the loader's response and all the channels;
     * resourceProvider stays null for data-source loads, which pass only three arguments.
     */
    private fun epub(
        response: PublicationLoadedResponse,
        options: com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions,
        encryptionMethods: List<com.telnetro.readingsystem.base.EncryptionMethod>,
        resourceProvider: com.telnetro.core.io.ResourceProvider? = null
    ) = EpubReaderPublicationImpl(
        response = response,
        options = options,
        encryptionMethods = encryptionMethods,
        readerPublicationChannel = readingSystemChannels.getReaderPublicationChannel(),
        readingSystemEngine = this,
        syncMediaChannel = readingSystemChannels.getSyncMediaChannel(),
        ttsChannel = readingSystemChannels.getTtsChannel(),
        contentPositionTimelineChannel = readingSystemChannels.getContentPositionTimelineChannel(),
        resourceProvider = resourceProvider,
    )

    /**
     * Arguments are positional and must follow PdfReaderPublicationImpl's parameter order; here
     * the TTS channel comes before the sync media channel, unlike the named list in epub.
     */
    private fun pdf(
        response: PublicationLoadedResponse,
        options: com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
    ) = PdfReaderPublicationImpl(
        response,
        options,
        readingSystemChannels.getReaderPublicationChannel(),
        readingSystemChannels.getTtsChannel(),
        readingSystemChannels.getSyncMediaChannel(),
        this,
        readingSystemChannels.getContentPositionTimelineChannel()
    )

    override suspend fun loadEpub(config: EpubResourceProviderLoadConfig): TelnetroResult<out EpubReaderPublication> =
        load(null) {
            // The id is the count of stored providers plus one, computed and stored under the
            // storage lock so two loads running here at once do not read the same count; with two
            // providers stored, the new one gets 3.
            val providerId = synchronized(storage) {
                (storage.resourceProviders.size + 1).also { storage.resourceProviders[it] = config.resourceProvider }
            }
            // The loader receives the provider id rather than a data source id, and the provider
            // itself is also handed to the publication.
            epub(
                readingSystemChannels.getPublicationLoader().loadEpubWithResourceProvider(providerId, config),
                config.readerPublicationOptions, config.encryptionMethods, config.resourceProvider
            )
        }

    override fun loadEpub(
        config: EpubResourceProviderLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ loadEpub(config) }, onSuccess, onError)
    }

    /**
     * Goes through load with the config's data source, so the source is registered first and its
     * id reaches the loader as the block's argument.
     */
    override suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<out EpubReaderPublication> =
        load(config.publicationDataSource) {
            epub(
                readingSystemChannels.getPublicationLoader().loadEpub(it, config),
                config.readerPublicationOptions, config.encryptionMethods
            )
        }

    override fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ loadEpub(config) }, onSuccess, onError)
    }

    /**
     * Same flow as the data-source EPUB load, producing a PDF publication instead.
     */
    override suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<out PdfReaderPublication> =
        load(config.publicationDataSource) {
            pdf(readingSystemChannels.getPublicationLoader().loadPdf(it, config), config.readerPublicationOptions)
        }

    override fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ loadPdf(config) }, onSuccess, onError)
    }

    /**
     * Does the same work as loadEpub with a data-source config, taking a
     * PublicationLoadConfiguration.Epub instead; success and failure go to the callbacks.
     */
    @Deprecated("This method will be removed in version 4.0.0 of the framework. Use loadEpub() instead")
    @Suppress("DEPRECATION")
    override fun loadPublication(
        config: PublicationLoadConfiguration.Epub,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({
            load(config.publicationDataSource) {
                epub(
                    readingSystemChannels.getPublicationLoader().loadEpub(it, config),
                    config.readerPublicationOptions, config.encryptionMethods
                )
            }
        }, onSuccess, onError)
    }

    /**
     * PDF counterpart of the overload above, matching loadPdf step for step.
     */
    @Deprecated("This method will be removed in version 4.0.0 of the framework. Use loadPdf() instead")
    @Suppress("DEPRECATION")
    override fun loadPublication(
        config: PublicationLoadConfiguration.Pdf,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({
            load(config.publicationDataSource) {
                pdf(readingSystemChannels.getPublicationLoader().loadPdf(it, config), config.readerPublicationOptions)
            }
        }, onSuccess, onError)
    }

    override fun unloadPublication(readerPublication: ReaderPublication) {
        // Publications of another ReaderPublication implementation are ignored without error.
        val publication = readerPublication as? ReaderPublicationImpl ?: return
        // Removed before the page is notified, so getReaderPublication returns null for this
        // handle from here on.
        storage.publications.remove(publication.publicationHandle)
        readingSystemChannels.getPublicationLoader().send(
            ReadingSystemEngineOutgoingNotification.UnloadPublication(publication.publicationHandle)
        )
    }

    /**
     * A snapshot, like getReaderPublications.
     */
    override fun getSyncMediaPlayers(): List<SyncMediaPlayer> = storage.syncMediaPlayers.values.toList()

    override fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer {
        // An unchecked cast: a SyncMediaTimeline that is not a SyncMediaTimelineImpl throws
        // ClassCastException here.
        val channelTimeline = timeline as SyncMediaTimelineImpl
        val player = SyncMediaPlayerImpl(channelTimeline, options, readingSystemChannels.getSyncMediaChannel())
        // Stored before the page hears of it, so getSyncMediaPlayer can already resolve any
        // message about this player id.
        storage.syncMediaPlayers[player.playerId] = player
        readingSystemChannels.getPublicationLoader().send(
            ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer(options, player.playerId, channelTimeline.timelineId)
        )
        return player
    }

    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
        // Players of another implementation are ignored; storage loses the entry before the page
        // is told to destroy it.
        val playerImpl = player as? SyncMediaPlayerImpl ?: return
        storage.syncMediaPlayers.remove(playerImpl.playerId)
        readingSystemChannels.getPublicationLoader().send(
            ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer(playerImpl.playerId)
        )
    }
}
