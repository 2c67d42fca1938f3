/*
 * Pairs an optional duration in milliseconds with the metadata of a web resource and maps both to
 * and from a JSON object. serialize always writes both keys, using an explicit null for a missing
 * duration, and parse requires both keys to be present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.WebResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaObjectData (
    val durationMs: Int?,
    val resourceMetadata: WebResourceMetadata
) {
    /**
     * The caller opens and closes the enclosing object. A null duration is written as
     * "durationMs": null rather than left out, because parse throws when the key is absent.
     */
    fun serialize(generator: JsonGenerator) {
        if (durationMs != null) {
            generator.writeFieldName("durationMs")
            generator.writeNumber(durationMs)
        } else {
            generator.writeNullField("durationMs")
        }
            // The metadata goes into its own nested object, and its fields are filled in by
            // resourceMetadata.serialize.
            generator.writeFieldName("resourceMetadata")
            generator.writeStartObject()
            resourceMetadata.serialize(generator)
            generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaObjectData {
            val durationMsProp = node.get("durationMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'durationMs'")
            // An explicit JSON null becomes a null duration, while a missing key has already
            // thrown above.
            val durationMs = if (durationMsProp.isNull) null else durationMsProp.asInt()
            // Any value that is not a JSON object, including null, throws here before
            // WebResourceMetadata.parse runs.
            val resourceMetadata = node.get("resourceMetadata")?.let { o -> if (o !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing WebResourceMetadata. Actual: $o");WebResourceMetadata.parse(o) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'resourceMetadata'")
            return SyncMediaObjectData(durationMs, resourceMetadata)
        }
    }
}
