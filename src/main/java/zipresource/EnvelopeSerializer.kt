/*
 * Builds, once in the constructor, a byte array made of a five-byte header (four tag bytes and a
 * version byte) followed by the envelope written as JSON by Jackson.
 */
package zipresource

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import envelope.ZipArchiveInformationEnvelope

internal class EnvelopeSerializer @Throws(Exception::class) constructor(
    envelope: ZipArchiveInformationEnvelope
) {
    val encoded: ByteArray

    init {
        // CZAI magic bytes and version
        val magic = ((byteArrayOf()
                + "CZAI".toByteArray()
                + 1.toByte()))

        // JSON document
        val objMapper = jacksonObjectMapper()
        val json = try {
            objMapper.writeValueAsBytes(envelope)
        } catch (e: Exception) {
            // Any Jackson failure is replaced by a generic exception, and the original cause is
            // dropped.
            throw Exception("Unexpected encoding error")
        }
        encoded = magic + json
    }
}
