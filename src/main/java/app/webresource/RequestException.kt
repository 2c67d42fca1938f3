/*
 * Base type for request failures that AssetWebViewClient maps to 405 or 400 instead of 500.
 */
package app.webresource

open class RequestException(message: String) : Exception(message)
