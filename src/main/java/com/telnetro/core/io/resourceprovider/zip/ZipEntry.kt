/*
 * Describes one archive entry's position and sizes across data chunks and converts it to and from
 * JSON. parse looks up each of eight required keys by name, so key order in the input does not
 * matter. serialize writes the keys alphabetically into an object the caller has already opened.
 * The two size fields are Long and the rest Int, read with asLong or asInt to match, so a type
 * change must be made in the constructor, parse and serialize together.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipEntry(
    val compressedSize: Long,
    val compressionMethod: Int,
    val entrySize: Int,
    val numChunks: Int,
    val path: String,
    val startChunkIndex: Int,
    val startOffsetInChunk: Int,
    val uncompressedSize: Long,
) {

    companion object {

        /**
         * Every key is required, and the first absent one in constructor order raises IOException
         * naming it. A present key with a non-numeric value is coerced by asInt or asLong to 0
         * rather than failing.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipEntry {
            return ZipEntry(
                compressedSize = node["compressedSize"]?.asLong() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'compressedSize'"),
                compressionMethod = node["compressionMethod"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'compressionMethod'"),
                entrySize = node["entrySize"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'entrySize'"),
                numChunks = node["numChunks"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'numChunks'"),
                path = node["path"]?.asText() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'path'"),
                startChunkIndex = node["startChunkIndex"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'startChunkIndex'"),
                startOffsetInChunk = node["startOffsetInChunk"]?.asInt() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'startOffsetInChunk'"),
                uncompressedSize = node["uncompressedSize"]?.asLong() ?: throw IOException("JsonParser: " +
                        "Property missing when parsing ZipEntry: 'uncompressedSize'"),
            )
        }
    }

    /**
     * Writes only name–value pairs with no braces, so each call must sit between writeStartObject
     * and writeEndObject, as ZipArchiveInformation does for every entry.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("compressedSize")
        generator.writeNumber(compressedSize)
        generator.writeFieldName("compressionMethod")
        generator.writeNumber(compressionMethod)
        generator.writeFieldName("entrySize")
        generator.writeNumber(entrySize)
        generator.writeFieldName("numChunks")
        generator.writeNumber(numChunks)
        generator.writeFieldName("path")
        generator.writeString(path)
        generator.writeFieldName("startChunkIndex")
        generator.writeNumber(startChunkIndex)
        generator.writeFieldName("startOffsetInChunk")
        generator.writeNumber(startOffsetInChunk)
        generator.writeFieldName("uncompressedSize")
        generator.writeNumber(uncompressedSize)
    }
}
