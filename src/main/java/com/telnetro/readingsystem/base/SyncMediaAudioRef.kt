/*
 * Holds an audio reference in sync media, with a start time, an optional end time and an object
 * index, and converts it to and from JSON. The base SyncMediaObjectRef is built with the fixed
 * value "AUDIO", and the base serialize output comes before these three fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class SyncMediaAudioRef(
    val endMs: Int?,
    val objectIndex: Int,
    val startMs: Int
) : SyncMediaObjectRef(
    "AUDIO"
) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // A null endMs is written as an explicit JSON null, because parse requires the key to be
        // present.
        if (this.endMs != null) {
            generator.writeFieldName("endMs")
            generator.writeNumber(endMs)
        } else {
            generator.writeNullField("endMs")
        }
        generator.writeFieldName("objectIndex")
        generator.writeNumber(objectIndex)
        generator.writeFieldName("startMs")
        generator.writeNumber(startMs)
    }
    
    companion object {
        /**
         * Only endMs, objectIndex and startMs are read here; the fixed base value comes from the
         * constructor, not from the node.
         */
        fun parse(node: ObjectNode): SyncMediaAudioRef {
            val endMsRaw = node.get("endMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'endMs'")
            val endMs: Int?
            if (endMsRaw.isNull) {
                endMs = null
            } else {
                endMs = endMsRaw.asInt()
            }
            
            val objectIndexRaw = node.get("objectIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'objectIndex'")
            val objectIndex = objectIndexRaw.asInt()
            
            val startMsRaw = node.get("startMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'startMs'")
            val startMs = startMsRaw.asInt()
            
            return SyncMediaAudioRef(endMs = endMs, objectIndex = objectIndex, startMs = startMs)
        }
    }
}
