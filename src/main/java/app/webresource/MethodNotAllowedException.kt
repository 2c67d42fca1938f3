/*
 * Signals a disallowed HTTP method; AssetWebViewClient answers it with HTTP 405.
 */
package app.webresource

class MethodNotAllowedException(message: String) : RequestException(message)
