/*
 * Answers WebView resource requests for internal resource-provider URLs, either streaming a
 * resource or returning only its headers. handleRequest parses the URL, reads the range and Accept
 * headers, builds ResourceRequestOptions, and looks the provider up in the registry. It then calls
 * fetch for GET or fetchMetadata for HEAD. buildHeaders turns the result into response headers for
 * both methods. Bad input, unknown providers and other methods end in thrown exceptions rather
 * than responses.
 */
package app.webresource

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.reader.ResourceRegistry
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.base.ByteRangeRequest
import com.telnetro.core.io.base.ResourceMetadata

class ResourceInterceptor(val storage: ResourceRegistry) {
    /**
     * Takes the range twice: as request for Content-Length, and inside options for the
     * content-range header. handleRequest passes the same range in both.
     */
    fun buildHeaders(
        metadata: ResourceMetadata,
        resourcePath: String,
        request: ByteRangeRequest?,
        options: ResourceRequestOptions,
    ): Map<String, String> {
        val headers = mutableMapOf("Cache-Control" to "no-store")

        // A null acceptsRanges is reported the same as false.
        val acceptRanges = metadata.acceptsRanges?.let {
            if (it) "bytes" else "none"
        } ?: "none"
        headers["Accept-Ranges"] = acceptRanges

        (metadata.mediaType ?: MimeTypes.mimeTypeByExtension[resourcePath.split(".").last()])?.let {
            // The metadata media type wins; otherwise the text after the path's last dot picks a
            // type, e.g. "ch1.xhtml" looks up "xhtml". With no match, no Content-Type is set.
            headers["Content-Type"] = it
        }

        // An open-ended range runs to the end of the resource; e.g. start 0, end 100 gives 100 bytes.
        val contentLength = request?.let { (it.end ?: metadata.size)?.minus(it.start) } ?: metadata.size
        // With no range end and no known size the length is null, and the header is left out.
        contentLength?.let {
            headers["Content-Length"] = it.toString()
        }

        // Falls back to the total size when the range is open-ended; "*" when the total size is unknown
        options.range?.let { range ->
            (range.end ?: metadata.size)?.let { end ->
                "bytes ${range.start}-${end - 1}/${metadata.size?.toString() ?: "*"}"
            }
        }?.let { headers["X-Telnetro-Content-Range"] = it }

        // For a range from parseRange of start 0 and end 100 on a 500-byte resource, the map now
        // holds Content-Length 100 and X-Telnetro-Content-Range "bytes 0-99/500".
        return headers
    }

    /**
     * A missing header gives null; a value not starting with "bytes" throws BadRequestException.
     */
    fun parseRange(request: WebResourceRequest): ByteRangeRequest? =
        request.requestHeaders["X-Telnetro-Range"]?.let { rangeText ->
            if (rangeText.startsWith("bytes")) {
                rangeText.removePrefix("bytes=").split("-").let {
                    // The header end is inclusive and is made exclusive here: "bytes=10-19" gives
                    // start 10 and end 20, while "bytes=10-" leaves the end null.
                    ByteRangeRequest(it.first().toLong(), it.last().toLongOrNull()?.plus(1))
                }
            } else {
                throw BadRequestException("The request does not contain the correct data")
            }
        }

    fun handleRequest(request: WebResourceRequest): WebResourceResponse {
        return when (request.method) {
            "GET" -> {
                val url = ResourceProviderUrl.parser.parse(request.url)
                    ?: throw BadRequestException("Invalid URL ${request.url}")

                val id = url.resourceProviderId
                val path = url.path

                val range = parseRange(request)
                val acceptType = parseAcceptTypes(request)
                val options = ResourceRequestOptions(acceptType, range)
                Log.d("ResourceProviderInter", "Handle get resource thread: ${Thread.currentThread().name}")

                val resourceProvider = storage.resourceProviders[id]
                    ?: throw ProviderNotFoundException("Resource provider not found")
                val response = resourceProvider.fetch(path, options)

                val headers = buildHeaders(response.metadata, path, range, options)
                // The stream is passed on unclosed as the response body.
                val inputStream = response.asInputStream()

                // The status is 200 even for range requests, because the range is carried in the
                // custom X-Telnetro headers instead of the standard ones.
                WebResourceResponse(null, null, 200, "OK", headers, inputStream)
            }

            "HEAD" -> {
                val url = ResourceProviderUrl.parser.parse(request.url)
                    ?: throw BadRequestException("Invalid URL ${request.url}")

                val id = url.resourceProviderId
                val path = url.path

                val range = parseRange(request)
                val acceptType = parseAcceptTypes(request)
                val options = ResourceRequestOptions(acceptType, range)

                val resourceProvider = storage.resourceProviders[id]
                    ?: throw ProviderNotFoundException("Resource provider not found")
                // Only metadata is fetched, so no body is produced, yet the headers still carry
                // the length when it is known.
                val metadata = resourceProvider.fetchMetadata(path, ResourceRequestOptions(acceptType, range))
                val headers = buildHeaders(metadata, path, range, options)

                WebResourceResponse(null, null, 200, "OK", headers, null)
            }

            else -> throw MethodNotAllowedException("Method was not either get or head")
        }
    }

    fun parseAcceptTypes(request: WebResourceRequest): List<String>? =
        request.requestHeaders["Accept"]?.split(",")?.map { it.trim() }

    /**
     * Status and reason come from the caller; the response has no headers and no body.
     */
    fun buildErrorResponse(status: Int, reason: String): WebResourceResponse {
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            status,
            reason,
            null,
            null
        )
    }
}
