/*
 * Checks that the handler resolves a source id through the attached provider and returns the
 * requested bytes as Base64. It also checks that a missing provider or an unknown id fails with a
 * data-fetch error.
 */
package app.bridge.channel

import android.util.Base64
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.readingsystem.exception.DataFetchFailureException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zipresource.ByteArrayDataSource

@RunWith(RobolectricTestRunner::class)
class RandomAccessDataSourceHandlerTest {
    /**
     * Each byte holds its own index truncated to a byte, so any slice shows which range was read.
     */
    private val data = ByteArray(300) { it.toByte() }

    @Test
    fun fetchRequestIsAnsweredWithTheChunkInBase64() {
        val handler = RandomAccessDataSourceHandler()
        handler.attachInteractor(DataSourceProvider { id -> if (id == 3) ByteArrayDataSource(data) else null })
        // Expects bytes 100 through 163, 64 in all; the end is exclusive, as with copyOfRange
        // below.
        val response = runBlocking { handler.fetchChunk(RandomAccessDataSourceIncomingRequest.Fetch(3, 100, 164)) }
        assertArrayEquals(data.copyOfRange(100, 164), Base64.decode(response.base64, Base64.NO_WRAP))
    }

    @Test
    fun unknownSourceOrNoProviderFails() {
        val handler = RandomAccessDataSourceHandler()
        val request = RandomAccessDataSourceIncomingRequest.Fetch(4, 0, 10)
        // The null case comes first, so the handler is checked before any provider is attached.
        for (provider in listOf<DataSourceProvider?>(null, DataSourceProvider { null })) {
            provider?.let { handler.attachInteractor(it) }
            try {
                runBlocking { handler.handleRequest(request) }
                // An AssertionError is not caught below, so reaching this line fails the test.
                throw AssertionError("fetched from a missing source")
            } catch (e: DataFetchFailureException) {
                assertTrue(e.errorType == "DATA_FETCH_FAILURE")
            }
        }
    }
}
