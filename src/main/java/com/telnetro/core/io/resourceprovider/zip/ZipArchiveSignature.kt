/*
 * Holds a signature record and converts it to and from JSON. parse reads dataChunkIndex,
 * rangeWithinDataChunk and sha1Hash from an ObjectNode, and serialize writes the same keys into an
 * object the caller has already opened.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.telnetro.core.io.base.ByteRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipArchiveSignature(
    val dataChunkIndex: Int,
    val rangeWithinDataChunk: ByteRange,
    val sha1Hash: String
) {

    companion object {

        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipArchiveSignature {
            // Only an absent key raises IOException. asInt and asText coerce instead of
            // validating, so a dataChunkIndex that is present but not numeric becomes 0.
            return ZipArchiveSignature(
                dataChunkIndex = node["dataChunkIndex"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipArchiveSignature: 'dataChunkIndex'"),
                rangeWithinDataChunk = node["rangeWithinDataChunk"]?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ByteRange. " +
                                "Actual: $it")
                    }
                    ByteRange.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing " +
                        "ZipArchiveSignature: 'rangeWithinDataChunk'"),
                sha1Hash = node["sha1Hash"]?.asText() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipArchiveSignature: 'sha1Hash'")
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("dataChunkIndex")
        generator.writeNumber(dataChunkIndex)
        generator.writeFieldName("rangeWithinDataChunk")
        // The nested range gets its braces here, just as callers wrap this class's own serialize.
        generator.writeStartObject()
        rangeWithinDataChunk.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("sha1Hash")
        generator.writeString(sha1Hash)
    }
}
