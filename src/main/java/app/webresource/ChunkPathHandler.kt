/*
 * Serves byte ranges of registered data sources to the WebView asset loader. handle splits the
 * path into an id, a start and an end, looks the id up in the registry's dataSources, and wraps
 * the bytes that fetchChunk returns in an octet-stream response. A wrong part count, a non-numeric
 * part, an unknown id or a failed fetch all produce the same 404 response. Every response carries
 * the shared no-cache and CORS headers.
 */
package app.webresource

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import app.reader.ResourceRegistry
import java.io.ByteArrayInputStream

/**
 * Serves chunks of registered data sources.
 *
 * Path format: `{id}/{start}/{end}`.
 */
class ChunkPathHandler(private val storage: ResourceRegistry) : WebViewAssetLoader.PathHandler {

    companion object {
        private val defaultHeaders = mapOf(
            "Cache-Control" to "no-cache",
            "Access-Control-Allow-Methods" to "GET",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Expose-Headers" to "Content-Length"
        )
    }

    fun errorResponse(): WebResourceResponse =
        WebResourceResponse(
            "text/plain",
            "utf-8",
            404,
            "ERROR",
            defaultHeaders,
            null
        )

    override fun handle(path: String): WebResourceResponse? {
        // Path: {id}/{start}/{end}
        val parts = path.split("/")
        if (parts.size != 3) {
            return errorResponse()
        }

        // Example: the path "7/0/1024" yields id 7, start 0 and end 1024, while "7/x/1024" returns
        // the 404 response.
        val id = parts[0].toIntOrNull() ?: return errorResponse()
        val start = parts[1].toLongOrNull() ?: return errorResponse()
        val end = parts[2].toLongOrNull() ?: return errorResponse()
        val dataSource = storage.dataSources[id] ?: return errorResponse()

        return try {
            val chunkArrayBuffer = dataSource.fetchChunk(start, end)
            val stream = ByteArrayInputStream(chunkArrayBuffer)
            WebResourceResponse(
                "application/octet-stream",
                null,
                200,
                "OK",
                defaultHeaders,
                stream
            )
        } catch (e: Exception) {
            // Any exception thrown by fetchChunk is reported as 404, not as a server error.
            errorResponse()
        }
    }
}
