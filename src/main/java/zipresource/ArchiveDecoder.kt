/*
 * Validates a serialized archive header and turns it into a verified provider. The bytes are
 * checked for length, the CZAI magic and version 1, and the rest is read as a JSON envelope whose
 * archive size must equal the data source size. The signature chunk named in the information is
 * then fetched from the source and handed to ZipResourceProviderBase.createVerifiedProvider for
 * the hash check.
 */
package zipresource

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.readingsystem.exception.toTelnetroException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import envelope.ZipArchiveInformationEnvelope

class ArchiveDecoder(
    private val rawValue: ByteArray,
    private val dataSource: RandomAccessDataSource
) {

    fun decode(): TelnetroResult<ZipResourceProvider> {
        return try {
            // Layout: 4-byte magic, 1-byte version, then the JSON-encoded envelope.
            if (rawValue.size <= 5) {
                throw ArchiveFormatErrors.InvalidArchiveHeader.InvalidHeaderException()
            }

            val magic = rawValue.copyOfRange(0, 4)
            if (String(magic, Charsets.UTF_8) != "CZAI") {
                throw ArchiveFormatErrors.InvalidArchiveHeader.InvalidMagicException()
            }

            val version = rawValue[4]
            if (version != 1.toByte()) {
                throw ArchiveFormatErrors.InvalidArchiveHeader.UnsupportedVersionException()
            }

            val json = rawValue.copyOfRange(5, rawValue.size)
            val objectMapper = jacksonObjectMapper()
            val headerEnvelope: ZipArchiveInformationEnvelope =
                objectMapper.readValue(json, ArchiveHeaderTypeRef())

            val zipArchiveInformation = headerEnvelope.zipArchiveInformation

            // Pairs the header with its archive; a source that differs in size by even one byte
            // fails here.
            if (dataSource.size != headerEnvelope.zipArchiveSize) {
                throw ArchiveFormatErrors.ArchiveSizeMismatchException()
            }

            // An out-of-range signature chunk index throws at this lookup and is handled by the
            // catch below like any other failure.
            val signatureDataChunk =
                zipArchiveInformation.dataChunkDescriptors[
                    zipArchiveInformation.signature.dataChunkIndex
                ]

            val signatureBytes = dataSource.fetchChunk(
                signatureDataChunk.start,
                signatureDataChunk.end
            )

            val provider = ZipResourceProviderBase.createVerifiedProvider(
                signatureBytes,
                zipArchiveInformation,
                dataSource
            )

            TelnetroResult.Success(provider)
        } catch (exception: Exception) {
            return TelnetroResult.Error(ArchiveFormatErrors.WrappedArchiveException(exception).toTelnetroException())
        }
    }
}
