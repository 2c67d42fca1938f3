/*
 * Wraps a loaded publication handle as a ReaderPublication. It builds document and source-spine
 * objects from the load data and sends navigation, resource and TTS timeline requests over the
 * bridge channels. Each request has a suspend form that returns a TelnetroResult, turning any
 * Throwable into an Error. Each also has a callback form that passes that suspend call to
 * launchWithResultCallbacks in this scope, whose context is Dispatchers.Main. TTS timeline
 * creation registers the synthesizer, asks the bridge for the timeline, then starts the
 * synthesizer. It wraps the returned data under an id taken from a counter shared by every
 * instance.
 */
package app.reader

import app.bridge.channel.ContentPositionTimelineChannel
import app.bridge.channel.ReaderPublicationBridge
import app.bridge.channel.SyncMediaChannel
import app.bridge.channel.TtsChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.PublicationData
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import zipresource.launchWithResultCallbacks

/**
 * The handle is sent as publicationId on every bridge request.
 */
open class ReaderPublicationImpl internal constructor(
    val publicationHandle: Int,
    private val dataSourceId: Int,
    private val engine: ReadingSystemEngine,
    publicationData: PublicationData,
    internal val publicationChannel: ReaderPublicationBridge,
    internal val syncMediaChannel: SyncMediaChannel,
    private val ttsChannel: TtsChannel,
    readerPublicationData: ReaderPublicationData,
    internal val contentPositionTimelineChannel: ContentPositionTimelineChannel,
) : ReaderPublication, CoroutineScope {

    /**
     * This must be declared before _spine, because Kotlin runs property initializers in order and
     * _spine reads this spine during construction.
     */
    private val _sourcePublication = PublicationImpl(publicationData)
    /**
     * Each reader document is paired with the source spine entry at its
     * sourceContentDocumentIndexInSpine; an index out of range throws during construction.
     */
    private val _spine = readerPublicationData.spine.map {
        ReaderDocumentImpl(
            readerPublicationImpl = this,
            readerDocumentData = it,
            sourceContentDocument = _sourcePublication.spine[it.sourceContentDocumentIndexInSpine]
        )
    }
    /**
     * These three values are copied once at construction, and the matching getters below return
     * them unchanged.
     */
    private val _availableSyncMediaFormats = readerPublicationData.availableSyncMediaFormats
    private val _defaultLocatorUrl = readerPublicationData.defaultLocatorUrl
    private val _availableContentPositionTimelineUnits = readerPublicationData.availableContentPositionTimelineUnits

    /**
     * Builds the publication from a load response; the data source id is kept as dataSourceId.
     */
    constructor(
        response: PublicationLoadedResponse,
        readerPublicationChannel: ReaderPublicationBridge,
        ttsChannel: TtsChannel,
        syncMediaChannel: SyncMediaChannel,
        engine: ReadingSystemEngine,
        contentPositionTimelineChannel: ContentPositionTimelineChannel
    ) : this(
        response.publicationId,
        response.dataSourceId,
        engine,
        response.publicationData,
        readerPublicationChannel,
        syncMediaChannel,
        ttsChannel,
        response.readerPublicationData,
        contentPositionTimelineChannel
    )

    override val sourcePublication: Publication
        get() = _sourcePublication
    override val spine: List<ReaderDocument>
        get() = _spine

    override val availableSyncMediaFormats: List<SyncMediaFormat>
        get() = _availableSyncMediaFormats

    override val defaultLocatorUrl: String
        get() = _defaultLocatorUrl

    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>
        get() = _availableContentPositionTimelineUnits

    override fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // The callback form reuses the same progressCallback, so progress reports reach the caller
        // the same way as in the suspend form.
        launchWithResultCallbacks(
            { createTtsSyncMediaTimeline(readerDocuments, config, progressCallback) },
            onSuccess,
            onError
        )
    }

    override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigationData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The reference picks the no-argument suspend overload, which matches the lambdas passed
        // by the two sibling methods.
        launchWithResultCallbacks(::fetchPublicationNavigation, onSuccess, onError)
    }

    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithResultCallbacks({ fetchResourceData(resourceUrl) }, onSuccess, onError)
    }

    override fun getContentLocation(locator: SimpleLocatorData): ContentLocation {
        // A new PublicationContentLocation is built on each call, and nothing is sent over the
        // bridge here.
        return PublicationContentLocation(locator, publicationChannel, this)
    }

    /**
     * Coroutines started in this scope, including any started through launchWithResultCallbacks,
     * are dispatched on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    // The counter is shared by all reader publications.
    fun nextTimelineId(): Int {
        // Post-increment returns the current value and then advances it, so if value is 5 this
        // returns 5 and leaves 6.
        return TimelineIdSequence.value++
    }

    private suspend fun requestTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // The return inside map leaves the whole function. One document from another publication
        // rejects the request before a timeline id is taken or a synthesizer is added. Otherwise
        // the spine indexes keep the caller's order.
        val idsInReaderDocuments = readerDocuments.map {
            if (it.readerPublication != this@ReaderPublicationImpl) {
                return TelnetroResult.Error(InvalidReaderPublicationException())
            }
            it.indexInSpine
        }

        // This one number is the bridge request's sequence number, the key for removing its
        // progress listener, and the id of the resulting timeline.
        val sequenceNumber = nextTimelineId()

        val timelineResult = try {
            // Only an AnnotationLayerImpl supplies a layer id, so a null or any other layer type
            // sends null as highlightLayerId.
            val highlightLayerId = (configuration.highlightLayer as? AnnotationLayerImpl)?.layerId
            // The synthesizer is registered first, because the bridge request needs its id.
            val synthesizerId = ttsChannel.addSynthesizer(
                synthesizer = configuration.ttsSynthesizer
            )

            val createSyncMediaTimelineResult = publicationChannel.createTtsSyncMediaTimeline(
                sequenceNumber = sequenceNumber,
                publicationId = publicationHandle,
                readerDocumentsInSpine = idsInReaderDocuments,
                highlightLayerId = highlightLayerId,
                synthesizerId = synthesizerId,
                rendererOptions = configuration.rendererOptions,
                contentTransformOptions = configuration.contentTransformOptions,
                progressCallback = progressCallback
            )
            // The synthesizer is given its forwarder only after the bridge returns a timeline, so
            // it is not initialized if that request throws.
            configuration.ttsSynthesizer.init(
                TtsCallbackForwarder(
                    synthesizerId = synthesizerId,
                    ttsChannel = ttsChannel
                )
            )
            TelnetroResult.Success(createSyncMediaTimelineResult)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }

        // Progress updates are no longer needed once the request has finished, whatever its outcome.
        publicationChannel.removeProgressListener(sequenceNumber)

        // An Error is rebuilt around the same exception. A Success keeps only
        // syncMediaTimelineData from the bridge response and wraps it with the sync media channel
        // under sequenceNumber.
        return when (timelineResult) {
            is TelnetroResult.Error -> TelnetroResult.Error(timelineResult.exception)
            is TelnetroResult.Success -> TelnetroResult.Success(
                SyncMediaTimelineImpl(
                    timelineId = sequenceNumber,
                    timelineData = timelineResult.data.syncMediaTimelineData,
                    channel = syncMediaChannel
                )
            )
        }
    }

    override suspend fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // The public suspend entry point delegates without adding any checks of its own.
        return requestTtsSyncMediaTimeline(
            readerDocuments,
            configuration,
            progressCallback
        )
    }

    private suspend fun requestPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        return try {
            // The bridge is asked only by handle, and any exception it throws becomes an Error
            // result.
            TelnetroResult.Success(publicationChannel.fetchPublicationNavigation(publicationHandle))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        return requestPublicationNavigation()
    }

    /**
     * Because this is internal, other classes in the module can fetch bytes here without going
     * through the public override. Failures come back as an Error result.
     */
    internal suspend fun requestResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return try {
            TelnetroResult.Success(
                publicationChannel.fetchResourceBytes(publicationHandle, resourceUrl)
            )
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    /**
     * The URL is passed through unchecked, so the bridge decides whether it names a resource in
     * this publication.
     */
    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return requestResourceData(resourceUrl)
    }
}
