/*
 * Turns a Retrofit error response body into an AudioEngineException by parsing it with the
 * injected Moshi. Any exception raised while parsing, including a missing error body, is logged at
 * debug level and produces null instead of propagating.
 */
package io.audioengine.mobile

import com.squareup.moshi.Moshi
import java.io.IOException
import org.koin.core.component.inject
import retrofit2.Response
import timber.log.Timber

class ErrorUtils : AEKoinComponent() {

    val moshi : Moshi by inject()

    @Throws(IOException::class)
    fun getAudioEngineException(response : Response<*>): AudioEngineException? {
        return try {
            val adapter = moshi.adapter(AudioEngineException::class.java)
            adapter.fromJson(response.errorBody()!!.source())
        } catch (error: Exception) {
            Timber.d("Exception: %s", error.message)
            null
        }
    }
}
