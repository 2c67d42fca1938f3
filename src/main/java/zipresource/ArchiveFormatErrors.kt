/*
 * Defines the exception hierarchy for zip archive information failures. The root is sealed and so
 * is the header subgroup, so a when over either can be exhaustive. Each class fixes its own
 * message, and only the wrapper passes on a cause. The type reference gives Jackson the generic
 * envelope type to deserialize into.
 */
package zipresource

import com.fasterxml.jackson.core.type.TypeReference
import envelope.ZipArchiveInformationEnvelope

/**
 * Failures of reading a serialized zip archive information ("CZAI" header, version byte, JSON
 * envelope) and of serving its entries.
 */
sealed class ArchiveFormatErrors(message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /** The header in front of the JSON envelope is not valid. */
    sealed class InvalidArchiveHeader(message: String) : ArchiveFormatErrors(message) {
        class InvalidHeaderException : InvalidArchiveHeader("Invalid zip archive information header")

        class InvalidMagicException : InvalidArchiveHeader("Invalid zip archive information magic")

        class UnsupportedVersionException : InvalidArchiveHeader("Unsupported zip archive information version")
    }

    /** The data source is not the size the archive information was made for. */
    class ArchiveSizeMismatchException : ArchiveFormatErrors("Zip archive size does not match the data source size")

    /** The SHA-1 of the signed region does not match the archive information. */
    class ChecksumMismatchException : ArchiveFormatErrors("Zip archive signature checksum mismatch")

    /**
     * Raised when a requested entry is absent; its message carries no path.
     */
    class ResourceNotFoundException : ArchiveFormatErrors("Resource was not found")

    /** Carries the message of any failure met while decoding the archive information. */
    class WrappedArchiveException(exception: Exception) : ArchiveFormatErrors(exception.message, exception)
}

/** Jackson type of the JSON envelope. */
internal class ArchiveHeaderTypeRef : TypeReference<ZipArchiveInformationEnvelope>()
