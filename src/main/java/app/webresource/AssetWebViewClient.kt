package app.webresource

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

/**
 * Routes WebView requests to the asset loader and, for the internal host, to the [ResourceInterceptor].
 *
 * Failures are mapped to HTTP status codes:
 * - Invalid requests → 400 Bad Request
 * - Wrong HTTP method → 405 Method Not Allowed
 * - Unexpected errors → 500 with the error message
 */
class AssetWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val interceptor: ResourceInterceptor
) : WebViewClientCompat() {
    /**
     * When set, a crashed render process is reported as handled so the app is not killed.
     */
    var renderProcessGoneHandler: (() -> Unit)? = null

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        renderProcessGoneHandler?.let {
            it()
            return true
        }
        return super.onRenderProcessGone(view, detail)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        if (request == null) {
            return null
        }

        // Asset paths take precedence; the internal host is consulted only when the asset loader
        // declines.
        val asset = assetLoader.shouldInterceptRequest(request.url)
        if (asset != null) {
            return asset
        }

        try {
            // Route based on hostname
            return when (request.url.host) {
                "appinternal.telnetro.com" -> {
                    interceptor.handleRequest(request)
                }
                else -> {
                    // No custom endpoint matches, let Android handle the request
                    null
                }
            }
        } catch (e: Exception) {
            // Subclasses must be tested before the RequestException fallback, which also answers
            // 400.
            return when (e) {
                is RequestException -> {
                    when (e) {
                        is MethodNotAllowedException -> {
                            interceptor.buildErrorResponse(405, "Method Not Allowed")
                        }
                        is BadRequestException -> {
                            interceptor.buildErrorResponse(400, "Bad request")
                        }
                        else -> {
                            interceptor.buildErrorResponse(400, "Bad request")
                        }
                    }
                }
                else -> {
                    // Any non-request failure becomes a 500 whose body carries the exception
                    // message.
                    interceptor.buildErrorResponse(500, e.message ?: "Internal Error")
                }
            }
        }
    }


    /**
     * Cancels loading of every URL except `blob:` and `data:` URLs, which the WebView loads itself.
     *
     * @return `false` to let the WebView load the URL, `true` to cancel the load.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // A null URL is left to the WebView rather than cancelled.
        url ?: return false

        return !url.startsWith("blob:") && !url.startsWith("data:")
    }
}
