/*
 * Implements an EPUB reader publication that sends its requests through the publication bridge
 * channel and wraps the replies in timeline, location and resource results. Each callback-style
 * method hands its suspend overload to launchWithResultCallbacks, which reports the outcome to
 * onSuccess or onError. Both timeline builders take a sequence number from nextTimelineId. That
 * number keys the channel request and its progress listener, and it becomes the new timeline's id.
 * The listener is removed whether the request succeeds or fails. Resource bytes come from the
 * optional ResourceProvider when one is set, and otherwise from the base class's
 * requestResourceData.
 */
package app.reader

import android.net.Uri
import app.bridge.channel.ContentPositionTimelineChannel
import app.bridge.channel.ReaderPublicationBridge
import app.bridge.channel.SyncMediaChannel
import app.bridge.channel.TtsChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zipresource.launchWithResultCallbacks

/**
 * Most constructor arguments go straight to ReaderPublicationImpl. Only encryptionMethods,
 * options, resourceProvider and ioDispatcher are used here.
 */
class EpubReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: EpubReaderPublicationOptions,
    encryptionMethods: List<EncryptionMethod> = emptyList(),
    readerPublicationChannel: ReaderPublicationBridge,
    readingSystemEngine: ReadingSystemEngine,
    syncMediaChannel: SyncMediaChannel,
    ttsChannel: TtsChannel,
    contentPositionTimelineChannel: ContentPositionTimelineChannel,
    override val resourceProvider: ResourceProvider? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) :
    ReaderPublicationImpl(
        response,
        readerPublicationChannel,
        ttsChannel,
        syncMediaChannel,
        readingSystemEngine,
        contentPositionTimelineChannel
    ), EpubReaderPublication {

    /**
     * associateBy keeps the last method for each name, so if two methods share a name, only the
     * later one in the list can be looked up.
     */
    internal val encryptionMethodsByName: Map<String, EncryptionMethod> =
        encryptionMethods.associateBy { it.name }

    /**
     * This is null when the loaded publication data is not EpubPublicationData, or when that data
     * has no cover url.
     */
    override val coverImageUrl: String? =
        (response.publicationData as? EpubPublicationData)?.coverImageUrl
    /**
     * The cast runs during construction, so metadata of another type throws ClassCastException
     * there.
     */
    override val sourcePublicationMetadata =
        sourcePublication.metadata as EpubPublicationMetadata

    /**
     * The constructor value is assigned straight to the backing field, so no SetEpubOptions
     * notification is sent at construction. After that, every assignment sends one, even when the
     * value is unchanged.
     */
    override var options: EpubReaderPublicationOptions = options
        set(value) {
            // The publication's default locator url is always kept.
            val newOptions = if (value.defaultLocatorUrl == defaultLocatorUrl) {
                value
            } else {
                // Only defaultLocatorUrl is replaced. Every other option from the assigned value
                // is kept as given.
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            }
            // The field is stored before the notification is sent, so the getter returns the new
            // options even if send throws.
            field = newOptions
            publicationChannel.send(
                ReaderPublicationOutgoingNotification.SetEpubOptions(publicationHandle, newOptions)
            )
        }

    /**
     * This delegates to the suspend overload of the same name, which is chosen because it takes no
     * callbacks. The progress callback passes through to the channel request.
     */
    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        onSuccess: (result: ContentPositionTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit
    ) = launchWithResultCallbacks(
        block = { createContentPositionTimeline(readerDocuments, options, progressCallback) },
        onSuccess = onSuccess,
        onError = onError
    )


    /**
     * Same callback wrapping as above, for sync media timelines built from media overlays.
     */
    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        onSuccess: (result: SyncMediaTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit
    ) = launchWithResultCallbacks(
        block = { createMediaOverlaySyncMediaTimeline(readerDocuments, configuration, progressCallback) },
        onSuccess = onSuccess,
        onError = onError
    )

    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (result: SyncMediaTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit
    ) {
        // A default MediaOverlaySyncMediaTimelineConfiguration is used when the caller gives none.
        createMediaOverlaySyncMediaTimeline(
            readerDocuments,
            MediaOverlaySyncMediaTimelineConfiguration(),
            onSuccess,
            onError,
            progressCallback
        )
    }


    override fun destroySyncMediaTimeline(timeline: SyncMediaTimeline) {
        // Only SyncMediaTimelineImpl instances have a timeline id; any other SyncMediaTimeline
        // implementation is rejected with IllegalArgumentException and nothing is sent.
        if (timeline !is SyncMediaTimelineImpl) {
            throw IllegalArgumentException("This timeline was not created using the ReadingSystem")
        }
        // Only the timeline id crosses the channel. This publication keeps no record of the
        // timeline, so nothing local is cleared.
        publicationChannel.send(ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline(timeline.timelineId))
    }

    override fun fetchContentLocationFromHref(
        href: String,
        fragment: String?,
        onSuccess: (result: ContentLocation) -> Unit,
        onError: (exception: TelnetroException) -> Unit
    ) = launchWithResultCallbacks(
        block = { fetchContentLocationFromHref(href, fragment) },
        onSuccess = onSuccess,
        onError = onError
    )

    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (result: ByteArray) -> Unit,
        onError: (exception: TelnetroException) -> Unit
    ) = launchWithResultCallbacks(
        block = { fetchResourceData(resourceUrl) },
        onSuccess = onSuccess,
        onError = onError
    )

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: (progress: Double) -> Unit
    ): TelnetroResult<out ContentPositionTimeline> {
        // The same counter feeds sync media timelines, so the two kinds of timeline never receive
        // the same number from one publication.
        val sequenceNumber = nextTimelineId()
        // Any exception thrown by the channel call is captured in result instead of escaping, so
        // the progress listener can be removed on both paths below.
        val result = runCatching {
            // Only each document's indexInSpine is sent. The documents themselves are kept for the
            // returned timeline.
            val response = publicationChannel.createEpubContentPositionTimeline(
                sequenceNumber = sequenceNumber,
                publicationHandle = publicationHandle,
                indexesInSpine = readerDocuments.map { it.indexInSpine },
                options = options,
                progressCallback = progressCallback
            )

            return@runCatching response
        }
        return if (result.isSuccess) {
            // The listener is removed before the timeline is built, so progressCallback gets no
            // calls after success is reported.
            publicationChannel.removeProgressListener(sequenceNumber)
            val response = result.getOrThrow()
            // The timeline id is the sequence number of the request. Its length, serialized data
            // and unit come from the channel response.
            TelnetroResult.Success(
                ContentPositionTimelineImpl(
                    timelineId = sequenceNumber,
                    length = response.timelineLength,
                    readerDocuments = readerDocuments,
                    serializedData = response.serializedData,
                    unit = response.unit,
                    channel = contentPositionTimelineChannel
                )
            )
        } else {
            // exceptionOrNull is non-null on the failure path, so the later !! holds. The
            // exception is converted to TelnetroException before the listener is removed.
            val exception = result.exceptionOrNull()?.toTelnetroException()
            publicationChannel.removeProgressListener(sequenceNumber)
            TelnetroResult.Error(exception!!)
        }
    }


    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: (progress: Double) -> Unit
    ): TelnetroResult<out SyncMediaTimeline> {

        // Each document is checked before any request is made. The first document that belongs to
        // another publication returns InvalidReaderPublicationException. In that case no sequence
        // number is used and nothing is sent. An empty list passes the check and sends an empty
        // index list.
        val indexesInSpine = mutableListOf<Int>()
        readerDocuments.forEach { readerDocument ->
            if (readerDocument.readerPublication == this) {
                indexesInSpine += readerDocument.indexInSpine
            } else {
                return TelnetroResult.Error(
                    InvalidReaderPublicationException()
                )
            }
        }

        // The id is taken only after validation passes, so rejected calls do not advance the
        // counter.
        val sequenceNumber = nextTimelineId()

        val result = runCatching {
            val response = publicationChannel.createEpubSyncMediaTimeline(
                sequenceNumber = sequenceNumber,
                publicationHandle = publicationHandle,
                indexesInSpine = indexesInSpine,
                options = configuration,
                progressCallback = progressCallback
            )

            return@runCatching response
        }
        return if (result.isSuccess) {
            publicationChannel.removeProgressListener(sequenceNumber)
            // The sequence number becomes SyncMediaTimelineImpl's timelineId, which
            // destroySyncMediaTimeline later sends back through the channel.
            TelnetroResult.Success(
                SyncMediaTimelineImpl(
                    sequenceNumber,
                    result.getOrNull()!!.syncMediaTimelineData,
                    syncMediaChannel
                )
            )

        } else {
            // This mirrors the failure path of the content position timeline: the exception is
            // converted, the listener is removed, and an Error is returned.
            val exception = result.exceptionOrNull()?.toTelnetroException()
            publicationChannel.removeProgressListener(sequenceNumber)

            TelnetroResult.Error(exception!!)
        }
    }

    /**
     * The suspend form also falls back to a default configuration.
     */
    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (progress: Double) -> Unit
    ): TelnetroResult<out SyncMediaTimeline> =
        createMediaOverlaySyncMediaTimeline(
            readerDocuments,
            MediaOverlaySyncMediaTimelineConfiguration(),
            progressCallback
        )

    /**
     * The fragment is sent as the locator id. No progress listener or sequence number is involved
     * here.
     */
    override suspend fun fetchContentLocationFromHref(
        href: String,
        fragment: String?
    ): TelnetroResult<out ContentLocation> {
        val result = runCatching {
            publicationChannel.fetchEpubLocatorFromHref(
                publicationId = publicationHandle,
                href = href,
                id = fragment
            )
        }
        return if (result.isSuccess) {
            val locator = result.getOrThrow()
            // The location keeps the channel and this publication so it can make further requests
            // itself.
            TelnetroResult.Success(
                PublicationContentLocation(
                    locator.result,
                    publicationChannel,
                    this
                )
            )
        } else {
            // A failed fetch returns its exception as a TelnetroException instead of throwing it.
            TelnetroResult.Error(result.exceptionOrNull()!!.toTelnetroException())
        }
    }

    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        // Copying the property into a local val means the null check and the fetch below use the
        // same provider.
        val resourceProvider = resourceProvider
        return if (resourceProvider != null) {
            try {
                // We have a resource provider. Fetch the resource data from there.
                val uri = Uri.parse(resourceUrl)

                // The first two path segments of the resource url are dropped to get the path
                // within the resource provider.
                val path = uri.pathSegments.drop(2).joinToString("/")
                // The fetch runs on ioDispatcher, which is Dispatchers.IO by default, so the read
                // and the byte conversion stay off the caller's dispatcher.
                val data = withContext(ioDispatcher) {
                    resourceProvider.fetch(path).asBytes()
                }

                TelnetroResult.Success(data)
            } catch (e: Exception) {
                TelnetroResult.Error(e.toTelnetroException())
            }
        } else {
            // Without a provider, the request goes through the base class and keeps the full
            // resource url, with no segments dropped.
            requestResourceData(resourceUrl)
        }
    }

}
