/*
 * Exposes reader-publication queries as suspend calls over a native bridge channel, and answers
 * decryption requests that arrive from the other side. Each outgoing call builds one
 * ReaderPublicationOutgoingRequest tagged with channelId, awaits the reply from the inherited
 * bridgeInput, and casts it to the matching ReaderPublicationIncomingResponse subtype. Resource
 * bytes arrive as a chain of Base64 chunks: one start request, then next requests on the same
 * stream id until a chunk reports done, with every chunk appended to one buffer. The timeline
 * builders store a progress callback in progressListeners under the timeline id before they send
 * the request. Decryption requires setInteractor to have been called first.
 */
package app.bridge.channel

import android.util.Base64

import app.reader.EpubReaderPublicationImpl

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions
import com.telnetro.readingsystem.exception.DecryptionFailException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ReaderPublicationBridge(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : BridgeChannel(),
    CoroutineScope {
    /**
     * Stays null until setInteractor is called. Only decryptResource reads it, and a null value
     * there ends in DecryptionFailException.
     */
    private var interactor: ReaderPublicationProvider? = null
    /**
     * Sent with every request in this class so that the reply is routed back to this channel.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READER_PUBLICATION

    /**
     * Parent job of the scope declared below. No coroutine in this class is launched on it.
     */
    private val job = Job()
    /**
     * The getter builds a new context on every read, combining the main dispatcher with the single
     * job above.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun setInteractor(interactor: ReaderPublicationProvider) {
        this.interactor = interactor
    }

    /**
     * Maps a timeline id to its progress callback. A second registration under the same id
     * replaces the first. This class only adds and removes entries and never invokes them itself.
     */
    internal val progressListeners: MutableMap<Int, (Double) -> Unit> = LinkedHashMap()

    /**
     * Removing an id that has no entry does nothing.
     */
    fun removeProgressListener(timelineId: Int) {
        progressListeners.remove(timelineId)
    }

    /**
     * Each query below follows the same pattern: it sends one request, suspends at await until the
     * reply arrives, and casts the reply. A reply of a different subtype raises ClassCastException
     * at the cast rather than returning a value.
     */
    suspend fun fetchPublicationNavigation(publicationId: Int): ReaderPublicationNavigationData {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.Navigation(publicationId), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.Navigation).publicationNavigation
    }


    /**
     * Sends locator and otherLocator under named fields, so the other side receives them in the
     * order the caller gave.
     */
    suspend fun locationEquals(
        publicationId: Int, locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ): Boolean {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationEquals(
                publicationId, locator = locator, otherLocator = otherLocator
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationEquals).result
    }


    /**
     * Sends both locators in caller order. The Boolean comes straight from the reply, with no
     * local computation.
     */
    suspend fun locationIntersects(
        publicationId: Int, locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ): Boolean {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIntersects(
                publicationId, locator = locator, otherLocator = otherLocator
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationIntersects).result
    }

    /**
     * Returns the document indexes exactly as the reply lists them, in the reply's order.
     */
    suspend fun fetchReaderDocumentIndexes(publicationId: Int, location: SimpleLocatorData): List<Int> {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments(
                publicationId, location
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationFetchReaderDocuments).readerDocumentIndexes
    }

    /**
     * The text is computed on the other side of the bridge. This method only forwards the location
     * and returns the string.
     */
    suspend fun fetchTextContent(publicationId: Int, location: SimpleLocatorData): String {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContent(
                publicationId, location
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationTextContent).result
    }

    /**
     * characterCount is forwarded without any range check, so zero or negative values reach the
     * other side unchanged.
     */
    suspend fun fetchTextContentBefore(
        publicationId: Int, location: SimpleLocatorData, characterCount: Int
    ): String {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContentBefore(
                publicationId, location, characterCount
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationTextContentBefore).result
    }

    /**
     * Mirrors fetchTextContentBefore, with the same unchecked characterCount.
     */
    suspend fun fetchTextContentAfter(
        publicationId: Int, location: SimpleLocatorData, characterCount: Int
    ): String {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContentAfter(
                publicationId, location, characterCount
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationTextContentAfter).result
    }

    /**
     * The options object is passed through whole. This method reads none of its fields.
     */
    suspend fun fetchNavigationItemReferences(
        publicationId: Int, location: SimpleLocatorData, options: FetchNavigationItemReferencesOptions
    ): FetchNavigationItemReferencesResultData {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.FetchNavigationItemReferences(
                publicationId, location, options
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.FetchNavigationItemReferences).result
    }


    /**
     * Returns a new locator from the reply. The location passed in is not modified here.
     */
    suspend fun collapseLocationToStart(publicationId: Int, location: SimpleLocatorData): SimpleLocatorData {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCollapseToStart(
                publicationId, location
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationCollapseToStart).result
    }

    /**
     * Same as collapseLocationToStart, but for the end of the range.
     */
    suspend fun collapseLocationToEnd(publicationId: Int, location: SimpleLocatorData): SimpleLocatorData {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCollapseToEnd(
                publicationId, location
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationCollapseToEnd).result
    }

    /**
     * The argument order matters: locator is sent first and otherLocator second, so swapping them
     * sends a different question.
     */
    suspend fun locationContains(
        publicationId: Int, locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ): Boolean {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationContains(
                publicationId, locator = locator, otherLocator = otherLocator
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationContains).result
    }


    /**
     * Sends locator first and otherLocator second. Calling locationIsBefore with the same order
     * asks the opposite question.
     */
    suspend fun locationIsAfter(
        publicationId: Int, locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ): Boolean {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIsAfter(
                publicationId, locator = locator, otherLocator = otherLocator
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationIsAfter).result
    }


    /**
     * Sends the same pair of fields as locationIsAfter, under a different request type.
     */
    suspend fun locationIsBefore(
        publicationId: Int, locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ): Boolean {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIsBefore(
                publicationId, locator = locator, otherLocator = otherLocator
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationIsBefore).result
    }


    /**
     * start travels as locator and end as otherLocator, reusing the field names of the comparison
     * requests.
     */
    suspend fun createLocationRange(
        publicationId: Int, start: SimpleLocatorData, end: SimpleLocatorData
    ): SimpleLocatorData {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCreateRange(
                publicationId, locator = start, otherLocator = end
            ), channelId
        ).await()
        return (response as ReaderPublicationIncomingResponse.LocationCreateRange).result
    }

    /**
     * Builds the whole resource in memory. For example, a start chunk that decodes to 4 bytes with
     * done false, followed by a 3-byte chunk and then a done chunk with null base64, returns 7
     * bytes.
     */
    suspend fun fetchResourceBytes(
        publicationId: Int, href: String
    ): ByteArray {
        // The start reply is cast immediately, because its streamId and done fields are needed
        // below.
        val firstChunkResponse = bridgeInput.request(
            ReaderPublicationOutgoingRequest.ResourceStreamStart(
                publicationId, href
            ), channelId
        ).await() as ReaderPublicationIncomingResponse.ResourceStreamStart
        val outputStream = ByteArrayOutputStream()
        // Base64 decoding and the buffer write run on ioDispatcher. A malformed Base64 string
        // makes Base64.decode throw IllegalArgumentException, which propagates out of this call.
        withContext(ioDispatcher) {
            val byteArray = Base64.decode(firstChunkResponse.base64, Base64.NO_WRAP)
            outputStream.write(byteArray)
        }

        // When the start chunk already reports done, no next request is sent for the stream.
        if (!firstChunkResponse.done) {
            streamResourceChunks(firstChunkResponse.streamId, outputStream)
        }

        // Returns a copy of everything written to the buffer, in the order the chunks arrived.
        return outputStream.toByteArray()
    }

    /**
     * Requests the following chunk of an open stream. It needs only the stream id, not the
     * publication or the href.
     */
    private suspend fun fetchNextResourceChunk(
        streamId: Int
    ): ReaderPublicationIncomingResponse.ResourceStreamNext {
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.ResourceStreamNext(
                streamId=streamId
            ), channelId
        ).await()
        return response as ReaderPublicationIncomingResponse.ResourceStreamNext
    }

    // Reads the remaining chunks of a resource stream until the response reports it done.
    private suspend fun streamResourceChunks(
        streamId: Int,
        outputStream: ByteArrayOutputStream
    ) {
        // The first next chunk is fetched before the loop, so the loop body always has a response
        // to write.
        var nextResponse = fetchNextResourceChunk(
            streamId = streamId
        )
        while (true) {
            withContext(ioDispatcher) {
                // A null base64 writes nothing, which allows the final reply to carry no data.
                nextResponse.base64?.let {
                    val byteArray = Base64.decode(it, Base64.NO_WRAP)
                    outputStream.write(byteArray)
                }
            }
            // done is checked after the write, so data carried by the final chunk is still
            // appended before the loop stops.
            if (nextResponse.done) {
                break
            }

            nextResponse = fetchNextResourceChunk(
                streamId = streamId
            )
        }
    }


    suspend fun createEpubSyncMediaTimeline(
        sequenceNumber: Int,
        publicationHandle: Int,
        indexesInSpine: List<Int>,
        options: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline {
        // The callback is stored under the timeline's sequence number before the request is sent, so
        // progress reported while the request is pending can reach it. It stays registered until
        // removeProgressListener is called, because nothing here removes it after the response
        // arrives.
        progressListeners[sequenceNumber] = progressCallback
        // Only audioRendererOptions from the configuration is sent. No other field of options is
        // read here.
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline(
                syncMediaTimelineId=sequenceNumber,
                publicationId=publicationHandle,
                readerDocumentIndexes=indexesInSpine,
                defaultAudioRendererOptions=options.audioRendererOptions
            ), channelId
        ).await()

        return response as ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline
    }

    suspend fun createTtsSyncMediaTimeline(
        sequenceNumber: Int,
        publicationId: Int,
        readerDocumentsInSpine: List<Int>,
        highlightLayerId: Int?,
        synthesizerId: Int,
        rendererOptions: SyncMediaTtsContentBlockRendererOptions,
        contentTransformOptions: SyncMediaTtsTimelineContentTransformationOptions,
        progressCallback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline {
        // Same registration as the other timeline builders. A sequence number that is already
        // present replaces that entry's callback.
        progressListeners[sequenceNumber] = progressCallback
        // highlightLayerId is sent even when null.
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline(
                syncMediaTimelineId=sequenceNumber,
                publicationId=publicationId,
                readerDocumentIndexes=readerDocumentsInSpine,
                ttsSynthesizerId=synthesizerId,
                annotationLayerId=highlightLayerId,
                ttsRendererOptions=rendererOptions,
                contentTransformationOptions=contentTransformOptions,
            ), channelId
        ).await()
        return response as ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline
    }

    suspend fun createEpubContentPositionTimeline(
        sequenceNumber: Int,
        publicationHandle: Int,
        indexesInSpine: List<Int>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline {
        // The sequence number serves as both the key in progressListeners and the timelineId of
        // the request.
        progressListeners[sequenceNumber] = progressCallback
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline(
                timelineId=sequenceNumber,
                publicationId=publicationHandle,
                readerDocumentIndexes=indexesInSpine,
                options=options
            ), channelId
        ).await()
        return response as ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline
    }

    suspend fun createPdfContentPositionTimeline(
        progressListenerId: Int,
        publicationHandle: Int,
        contentDocumentIndices: List<Int>,
        onProgress: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline {
        // progressListenerId also becomes the request's timelineId, so progress is keyed by the
        // same number as the timeline.
        progressListeners[progressListenerId] = onProgress
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline(
                timelineId=progressListenerId,
                publicationId=publicationHandle,
                readerDocumentIndexes=contentDocumentIndices,

                ), channelId
        ).await()
        return response as ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline
    }

    suspend fun fetchEpubLocatorFromHref(
        publicationId: Int,
        href: String,
        id: String?
    ): ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref {
        // The request has no fragment field, so the id goes with the href as its fragment.
        val response = bridgeInput.request(
            ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref(
                publicationId = publicationId,
                href = id?.let { "$href#$it" } ?: href,
                baseUrl = null
            ), channelId
        ).await()

        // For example, href "chapter1.xhtml" with id "note3" is sent as "chapter1.xhtml#note3".
        // With a null id, the href is sent unchanged. baseUrl is always null.
        return response as ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref
    }

    /**
     * Either returns a DecryptResource response or throws DecryptionFailException. It throws when
     * no interactor is set, when getReaderPublication returns null, when the content is not an
     * EpubReaderPublicationImpl, when no encryption method matches the name, or when decrypt
     * returns null. Data travels as Base64 in both directions with NO_WRAP, so no line breaks are
     * added.
     */
    fun decryptResource(request: ReaderPublicationIncomingRequest): NativeBridgeMessage {
        // The when is an expression, so its only branch supplies the returned message.
        return when (request) {
            is ReaderPublicationIncomingRequest.DecryptResource -> {
                // Each step of this chain can produce null, and any null falls through to the
                // elvis operator and the throw at its end.
                interactor?.getReaderPublication(request.publicationId)
                    ?.let {
                        when (it) {
                            is EpubReaderPublicationImpl -> {
                                // Looks up the encryption method by the name given in the request.
                                // An unknown name yields null, and no decryption is attempted.
                                val method = it.encryptionMethodsByName[request.encryptionMethodName]
                                // return@let makes this the result of the outer let lambda. A null
                                // from decrypt therefore also reaches the throw.
                                return@let method?.decrypt(
                                    Base64.decode(request.base64, Base64.NO_WRAP),
                                    request.resourceMetadata, request.xmlEncryptionInfo
                                )?.let { decrypted ->
                                    ReaderPublicationOutgoingResponse.DecryptResource(
                                        base64 = Base64.encodeToString(
                                            decrypted,
                                            Base64.NO_WRAP
                                        )
                                    )
                                }
                            }

                            else -> {
                                // A publication of any other type is treated the same as a missing
                                // one and ends in DecryptionFailException.
                                null
                            }
                        }
                    }
                    ?: throw DecryptionFailException()
            }
        }
    }

}
