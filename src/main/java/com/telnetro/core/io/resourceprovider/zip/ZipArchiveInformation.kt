/*
 * Converts an archive description to and from JSON. The companion's parse builds it from a Jackson
 * ObjectNode with three required properties, and serialize writes the same three keys back. Each
 * nested element is handled by the parse and serialize of ByteRange, ZipArchiveSignature and
 * ZipEntry, so a round trip works only while the keys here and in those types match. serialize
 * writes fields only, so the caller must open and close the enclosing object around it, as this
 * class does for its own nested objects.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.telnetro.core.io.base.ByteRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipArchiveInformation(
    val dataChunkDescriptors: List<ByteRange>,
    val signature: ZipArchiveSignature,
    val zipEntries: List<ZipEntry>
) {

    companion object {

        /**
         * Throws IOException when a property is absent or when an element is not a JSON object.
         * Arguments are evaluated in the order written, so checks run dataChunkDescriptors, then
         * signature, then zipEntries, and the first failure stops the parse.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipArchiveInformation {
            return ZipArchiveInformation(
                dataChunkDescriptors = node["dataChunkDescriptors"]?.map {
                    // The check lets ByteRange.parse receive an ObjectNode; an element such as a
                    // bare number is rejected here instead.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ByteRange. " +
                                "Actual: $it")
                    }
                    ByteRange.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing " +
                        "ZipArchiveInformation: 'dataChunkDescriptors'"),
                signature = node["signature"]?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ZipArchiveSignature. " +
                                "Actual: $it")
                    }
                    ZipArchiveSignature.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing " +
                        "ZipArchiveInformation: 'signature'"),
                zipEntries = node["zipEntries"]?.map {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ZipEntry. " +
                                "Actual: $it")
                    }
                    ZipEntry.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing " +
                        "ZipArchiveInformation: 'zipEntries'"),
            )
        }
    }

    /**
     * Writes dataChunkDescriptors, signature and zipEntries in that order without surrounding
     * braces. An empty list still produces an empty array.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("dataChunkDescriptors")
        generator.writeStartArray()
        for (dataChunkDescriptor in dataChunkDescriptors) {
            generator.writeStartObject()
            dataChunkDescriptor.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("signature")
        generator.writeStartObject()
        signature.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("zipEntries")
        generator.writeStartArray()
        for (zipEntry in zipEntries) {
            generator.writeStartObject()
            zipEntry.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
}
