package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for the ZipResourceProvider
 *
 * @property chunkCacheSize Number of bytes of zip file chunks to keep in memory.
 * Default value is 16 MB.
 *
 * @property maxChunkSize Max number of bytes of a zip file chunk.
 * Default value is 400 kB.
 *
 * @property preferredChunkSize Preferred number of bytes of a zip file chunk.
 * Default value is 100 kB.
 */
public data class ZipResourceProviderOptions(
    public val chunkCacheSize: Int = 16_000_000.toInt(),
    public val maxChunkSize: Int = 400_000.toInt(),
    public val preferredChunkSize: Int = 100_000.toInt(),
) {

    /**
     * Writes the three sizes as fields into an object that the caller has already opened and must
     * close; no start or end object is written here.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("chunkCacheSize")
        generator.writeNumber(chunkCacheSize.toInt())
        generator.writeFieldName("maxChunkSize")
        generator.writeNumber(maxChunkSize.toInt())
        generator.writeFieldName("preferredChunkSize")
        generator.writeNumber(preferredChunkSize.toInt())
    }

    public companion object {
        public fun parse(node: ObjectNode): ZipResourceProviderOptions {
            val nodeChunkCacheSize = node["chunkCacheSize"]
            // A missing key falls back to the same defaults as the constructor, so an empty object
            // parses to the default options. A present but non-numeric value becomes 0 through
            // asInt().
            val parsedChunkCacheSize = nodeChunkCacheSize?.asInt() ?: 16_000_000

            val nodeMaxChunkSize = node["maxChunkSize"]
            val parsedMaxChunkSize = nodeMaxChunkSize?.asInt() ?: 400_000

            val nodePreferredChunkSize = node["preferredChunkSize"]
            val parsedPreferredChunkSize = nodePreferredChunkSize?.asInt() ?: 100_000

            // No relation between the sizes is checked, so a preferred size above the max size or
            // a cache smaller than one chunk passes through unchanged.
            return ZipResourceProviderOptions(chunkCacheSize = parsedChunkCacheSize, maxChunkSize = parsedMaxChunkSize, preferredChunkSize = parsedPreferredChunkSize,)
        }
    }
}
