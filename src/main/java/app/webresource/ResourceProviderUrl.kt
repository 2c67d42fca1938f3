/*
 * Splits an internal URL whose path is resourceprovider/<id>/<rest> into the integer provider id
 * and the remaining path. For example, "/resourceprovider/3/OEBPS/ch1.xhtml" gives id 3 and path
 * "OEBPS/ch1.xhtml". A wrong host, prefix or id, or any thrown error, yields null.
 */
package app.webresource

import android.net.Uri

data class ResourceProviderUrl(val path: String, val resourceProviderId: Int) {
    class Parser {
        fun parse(uri: Uri): ResourceProviderUrl? { return try {
            if (uri.host != "appinternal.telnetro.com") return null
            if (uri.pathSegments.first() != "resourceprovider") return null
            val id = uri.pathSegments[1].toIntOrNull() ?: return null
            val path = uri.pathSegments.drop(2).joinToString("/")
            ResourceProviderUrl(path, id)
        } catch (_: Exception) { null } }

        fun parseUrl(url: String): ResourceProviderUrl? = try {
            parse(Uri.parse(url))
        } catch (_: Exception) { null }
    }

    companion object {
        val parser = Parser()
    }
}
