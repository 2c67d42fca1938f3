/*
 * Thrown when a request names a resource provider id that is absent from the registry.
 */
package app.webresource

class ProviderNotFoundException(message: String) : RequestException(message)
