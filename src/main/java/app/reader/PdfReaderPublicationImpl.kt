/*
 * Adapts a loaded PDF publication to PdfReaderPublication on top of ReaderPublicationImpl. Option
 * assignments are normalised and pushed to the native side as SetPdfOptions notifications. The
 * callback form of timeline creation delegates to the suspending form, which asks the bridge for a
 * PDF timeline, removes its progress listener in both outcomes and wraps the answer in a
 * ContentPositionTimelineImpl.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import app.bridge.channel.ContentPositionTimelineChannel
import app.bridge.channel.ReaderPublicationBridge
import app.bridge.channel.SyncMediaChannel
import app.bridge.channel.TtsChannel
import zipresource.launchWithResultCallbacks

internal class PdfReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: PdfReaderPublicationOptions,
    publicationChannel: ReaderPublicationBridge,
    ttsChannel: TtsChannel,
    syncMediaChannel: SyncMediaChannel,
    engine: ReadingSystemEngine,
    contentPositionTimelineChannel: ContentPositionTimelineChannel
) : ReaderPublicationImpl(
    response,
    publicationChannel,
    ttsChannel,
    syncMediaChannel,
    engine,
    contentPositionTimelineChannel
), PdfReaderPublication {

    /**
     * Read once from the load response at construction; the getter below returns this same list on
     * every call.
     */
    private val contentPositionTimelineUnits = response.readerPublicationData.availableContentPositionTimelineUnits

    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>
        get() = contentPositionTimelineUnits

    /**
     * The cast throws ClassCastException at construction if the source publication's metadata is
     * not PdfPublicationMetadata, so this class needs a PDF source.
     */
    override val sourcePublicationMetadata = sourcePublication.metadata as PdfPublicationMetadata

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (ContentPositionTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // Hands the suspending overload below, with progressCallback as its onProgress, to
        // launchWithResultCallbacks together with both result callbacks.
        launchWithResultCallbacks(
            { createContentPositionTimeline(readerDocuments, progressCallback) },
            onSuccess,
            onError
        )
    }

    /**
     * The constructor value is stored directly in the backing field, so the setter logic below,
     * including the notification, runs only on later assignments.
     */
    override var options: PdfReaderPublicationOptions = options
        set(value) {
            // The default locator URL of the publication cannot be changed through the options.
            field = if (value.defaultLocatorUrl != defaultLocatorUrl) {
                // copy keeps every other option of value and only swaps in the publication's own
                // defaultLocatorUrl.
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                value
            }

            // Sends the stored field rather than value, so the native side receives the corrected
            // URL; a notification goes out on every assignment, even when nothing changed.
            publicationChannel.send(ReaderPublicationOutgoingNotification.SetPdfOptions(publicationHandle, field))
        }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onProgress: (Double) -> Unit
    ): TelnetroResult<ContentPositionTimeline> {
        // One id serves as the progress listener id for the bridge call and as the id of the
        // resulting timeline.
        val timelineId = nextTimelineId()

        // Any failure from the bridge call, including a thrown Throwable, is turned into a
        // TelnetroResult.Error instead of propagating.
        val result: TelnetroResult<ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline> = try {
            // Documents are passed as their spine indices in list order; for example, documents at
            // spine positions 2 and 5 become [2, 5].
            TelnetroResult.Success(
                publicationChannel.createPdfContentPositionTimeline(
                    progressListenerId = timelineId,
                    publicationHandle = publicationHandle,
                    contentDocumentIndices = readerDocuments.map { it.indexInSpine },
                    onProgress = onProgress
                )
            )
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }

        return when (result) {
            is TelnetroResult.Success -> {
                // Removed here on success and in the error branch on failure, so no listener stays
                // registered under timelineId.
                publicationChannel.removeProgressListener(timelineId)
                val response = result.data
                TelnetroResult.Success(
                    ContentPositionTimelineImpl(
                        timelineId = timelineId,
                        length = response.timelineLength,
                        readerDocuments = readerDocuments,
                        serializedData = response.serializedData,
                        unit = response.unit,
                        channel = contentPositionTimelineChannel,
                    )
                )
            }

            is TelnetroResult.Error -> {
                // The exception was already converted to a TelnetroException in the catch block
                // and is passed on unchanged.
                publicationChannel.removeProgressListener(timelineId)
                TelnetroResult.Error(result.exception)
            }
        }
    }
}
