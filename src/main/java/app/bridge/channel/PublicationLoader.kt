/*
 * Sends reading system engine messages over the native bridge to configure the engine and to open
 * EPUB and PDF publications. Each load method turns a load config into an outgoing request,
 * suspends until the reply arrives, casts the reply to the matching response type and wraps it as
 * a PublicationLoadedResponse that carries the caller's dataSourceId. sendConfiguration uses send
 * rather than a request, so nothing waits for a reply. The deprecated overloads differ from their
 * replacements only in where the data source size is read.
 */
package app.bridge.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.NativeResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.WebClientOptions
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import app.reader.PublicationLoadedResponse

class PublicationLoader : BridgeChannel() {
    /**
     * Routing key for this channel; the load requests name READING_SYSTEM_ENGINE directly instead
     * of reading this property.
     */
    override val channelId = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    /**
     * Being lateinit, reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interactor: LicenseEventListener

    /**
     * Only the license options come from the caller: touch events for iOS are fixed off and the
     * WebClientOptions flags are always true, false.
     */
    fun sendConfiguration(licenseOptions: ReadingSystemEngineLicenseOptions) {
        send(
            ReadingSystemEngineOutgoingNotification.Configuration(
                licenseOptions = licenseOptions,
                useTouchEventsOnIos = false,
                webClientOptions = WebClientOptions(true, false)
            )
        )
    }

    @Deprecated(message = "Use loadEpub with EpubLoadConfig.RandomAccessDataSource config")
    suspend fun loadEpub(
        dataSourceId: Int,
        epub: PublicationLoadConfiguration.Epub
    ): PublicationLoadedResponse {
        // Suspends until the engine replies; the unchecked cast throws ClassCastException if any
        // other response type comes back. Encryption methods cross the bridge as their names only,
        // so an empty list sends an empty list.
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId = dataSourceId,
                dataSourceSize = epub.size,
                encryptionMethodNames = epub.encryptionMethods.map { it.name },
                epubReaderPublicationOptions = epub.readerPublicationOptions,
                readingSessionOptions = epub.readingSessionOptions,
                zipResourceProviderOptions = epub.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpub

        // Arguments are positional, so their order must match the PublicationLoadedResponse
        // constructor; dataSourceId is echoed from the input, not taken from the reply.
        return PublicationLoadedResponse(response.publicationId, dataSourceId, response.readerPublication, response.publication)
    }

    /**
     * Builds the same LoadEpub request as the deprecated overload, but reads the size from the
     * config's publicationDataSource.
     */
    suspend fun loadEpub(
        dataSourceId: Int,
        config: EpubRandomAccessDataSourceLoadConfig
    ): PublicationLoadedResponse {
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId = dataSourceId,
                dataSourceSize = config.publicationDataSource.size,
                encryptionMethodNames = config.encryptionMethods.map { it.name },
                epubReaderPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                zipResourceProviderOptions = config.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE,
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpub

        return PublicationLoadedResponse(response.publicationId, dataSourceId, response.readerPublication, response.publication)
    }

    suspend fun loadEpubWithResourceProvider(
        dataSourceId: Int,
        config: EpubResourceProviderLoadConfig
    ): PublicationLoadedResponse {
        // The dataSourceId doubles as the resource provider id, the manifest comes from the config
        // and both flags are always true. Unlike loadEpub, no data source size is sent.
        val resourceProviderOptions = NativeResourceProviderOptions(
            id = dataSourceId,
            resourceManifest = config.resourceProvider.resourceManifest,
            useXTelnetroRangeHeader = true,
            allowRequestsFromHtmlElements = true
        )

        // Built-in encryption methods are turned off for every resource provider load, whatever the config holds.
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider(
                epubReaderPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                resourceProviderOptions = resourceProviderOptions,
                ocfHashSignature = config.hashSignature,
                enableBuiltinEncryptionMethods = false,
            ), NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider

        // Named arguments here; of the load methods, only this one also passes the reply's XML
        // encryption entries into the response.
        return PublicationLoadedResponse(
            publicationId = response.publicationId,
            dataSourceId = dataSourceId,
            readerPublicationData = response.readerPublication,
            publicationData = response.publication,
            encryptionEntries = response.xmlEncryptionEntries
        )
    }

    @Deprecated(message = "Use loadPdf with PdfLoadConfig.RandomAccessDataSource config")
    suspend fun loadPdf(
        dataSourceId: Int,
        pdf: PublicationLoadConfiguration.Pdf
    ): PublicationLoadedResponse {
        // Same shape as the EPUB request minus encryption names and zip options; publication
        // options and reader publication options go as separate fields.
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId,
                dataSourceSize = pdf.size,
                readingSessionOptions = pdf.readingSessionOptions,
                pdfPublicationOptions = pdf.publicationOptions,
                pdfReaderPublicationOptions = pdf.readerPublicationOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadPdf

        return PublicationLoadedResponse(response.publicationId, dataSourceId, response.readerPublication, response.publication)
    }

    suspend fun loadPdf(
        dataSourceId: Int,
        config: PdfRandomAccessDataSourceLoadConfig
    ): PublicationLoadedResponse {
        // Matches the deprecated PDF load except that the size comes from
        // config.publicationDataSource; a reply of any type other than LoadPdf makes the cast
        // throw.
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId,
                dataSourceSize = config.publicationDataSource.size,
                readingSessionOptions = config.readingSessionOptions,
                pdfPublicationOptions = config.publicationOptions,
                pdfReaderPublicationOptions = config.readerPublicationOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadPdf

        return PublicationLoadedResponse(response.publicationId, dataSourceId, response.readerPublication, response.publication)
    }
}
