/*
 * Asks the bridge, on the RESOURCE_PROVIDER channel, for the ZIP archive information of a data
 * source given by id and byte size, and suspends until the reply arrives.
 */
package app.bridge.channel

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest

class ResourceProviderChannel : BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    suspend fun fetchZipArchiveInformation(
        dataSourceId: Int,
        size: Long,
        options: ZipResourceProviderOptions?
    ): ZipArchiveInformation {
        val response =
            bridgeInput.request(
                ResourceProviderOutgoingRequest.FetchZipArchiveInformation(
                    dataSourceId,
                    size,
                    options
                ),
                channelId
            ).await()

        // The reply is cast to FetchZipArchiveInformation, so any other response type throws
        // ClassCastException; a null options value is forwarded unchanged in the request.
        return (response as ResourceProviderIncomingResponse.FetchZipArchiveInformation).zipArchiveInformation
    }
}
