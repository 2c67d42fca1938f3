/*
 * Answers byte-range fetch requests that arrive over the bridge. A DataSourceProvider must be
 * attached with attachInteractor first. fetchChunk asks it for the source named by the request's
 * sourceId, reads the requested range and returns the bytes Base64-encoded. If no provider is
 * attached, or the provider yields no source, the fetch throws instead of returning a response.
 */
package app.bridge.channel

import android.util.Base64
import app.bridge.channel.BridgeChannel
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.readingsystem.exception.DataFetchFailureException
import kotlinx.coroutines.CompletableDeferred

class RandomAccessDataSourceHandler: BridgeChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE
    private var interactor: DataSourceProvider? = null

    fun attachInteractor(interactor: DataSourceProvider) {
        this.interactor = interactor
    }

    suspend fun handleRequest(request: RandomAccessDataSourceIncomingRequest): RandomAccessDataSourceOutgoingResponse {
        // This when has no else branch, so it compiles only while Fetch is the request type's only
        // case, and each new request kind needs its own branch here.
        return when(request) {
            is RandomAccessDataSourceIncomingRequest.Fetch -> fetchChunk(request)
        }
    }

    suspend fun fetchChunk(data: RandomAccessDataSourceIncomingRequest.Fetch): RandomAccessDataSourceOutgoingResponse.Fetch {

        return interactor?.getDataSource(data.sourceId)?.let { dataSource ->
            CompletableDeferred<ByteArray>().apply {
                complete(dataSource.fetchChunk(data.start, data.end))
            }.await().let {
                RandomAccessDataSourceOutgoingResponse.Fetch(
                    base64 = Base64.encodeToString(it, Base64.NO_WRAP)
                )
            }
        } ?: run {
            throw DataFetchFailureException()
        }
    }

}
