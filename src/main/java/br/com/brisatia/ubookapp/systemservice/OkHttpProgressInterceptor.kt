/*
 * Wraps each response body so that its reads report progress to the given listener.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

class OkHttpProgressInterceptor(private val progressListener: OkHttpProgressListener): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Added as a network interceptor in DownloadEpub, it proceeds first and then swaps the
        // body, and the !! throws if the response has none.
        val originalResponse: Response = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(OkHttpProgressResponseBody(originalResponse.body!!, progressListener))
            .build()
    }
}
