/*
 * Gathers the failures the resource layer can report under one sealed hierarchy, so a when over
 * ResourceException can be exhaustive. Most subclasses carry a fixed message or none, and problems
 * with the provider's state form their own sealed branch.
 */
package zipresource

public sealed class ResourceException(message: String?) : Exception(message) {

    public class InvalidResourceException : ResourceException(null)

    public class ResourceAccessException : ResourceException(null)

    /**
     * Keeps only the wrapped exception's message; the exception itself is not attached as the
     * cause.
     */
    public class ResourceIOException(e: Exception) : ResourceException(e.message)

    public class ResourceNotFoundException :
            ResourceException(message = "Resource was not found")

    public class RangeNotSupportedException :
            ResourceException(message = "Range not supported for encrypted content.")

    /**
     * No EncryptionMethod implementation could be found for [algorithmName]
     */
    public class EncryptionMethodNotFoundException(algorithmName: String) :
            ResourceException(
                    message = "No EncryptionMethod implementation found for " + "algorithmName: $algorithmName."
            )

    /**
     * Closed, busy and limit states can be caught together through this branch.
     */
    public sealed class ResourceProviderException : ResourceException(null) {

        public class ResourceProviderClosedException :
                ResourceProviderException()

        public class ResourceProviderBusyException :
                ResourceProviderException()

        public class ResourceProviderLimitException : ResourceProviderException()
    }
}
