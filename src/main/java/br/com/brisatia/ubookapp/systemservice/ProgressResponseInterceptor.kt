/*
 * Replaces every network response's body with a progress-reporting wrapper around it, so reads of
 * the body report to the given listener.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

class ProgressResponseInterceptor constructor(private val progressListener: OkHttpProgressListener): Interceptor  {

    override fun intercept(chain: Interceptor.Chain): Response {

        // The response is copied with only its body swapped; the !! throws if a response has no
        // body.
        return chain.proceed(chain.request()).let { response ->
            val body = response.body!!
            val progressResponseBody = OkHttpProgressResponseBody(body, progressListener)

            response.newBuilder()
                    .body(progressResponseBody)
                    .build()
        }

    }
}
