/*
 * Signals an invalid request; AssetWebViewClient answers it with HTTP 400.
 */
package app.webresource

class BadRequestException(message: String) : RequestException(message)
