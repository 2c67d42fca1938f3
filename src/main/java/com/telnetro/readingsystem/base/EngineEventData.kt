/*
 * The base JSON form of an engine event is an objectType tag plus a type. parse reads this form
 * and serialize writes it, and subclasses extend serialize with their own fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public open class EngineEventData(
    public val objectType: EngineEventDataObjectType = EngineEventDataObjectType.ENGINE_EVENT,
    public val type: EngineEventDataType
) {
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): EngineEventData {
            val objectTypeNode: JsonNode? = node.get("objectType")
            val objectType: EngineEventDataObjectType = when {
                // An absent objectType defaults to ENGINE_EVENT, but type must always be present.
                objectTypeNode == null -> EngineEventDataObjectType.ENGINE_EVENT
                else -> EngineEventDataObjectType.parse(objectTypeNode)
            }
            val typeNode: JsonNode? = node.get("type")
            if (typeNode == null) throw IOException("JsonParser: Property missing when parsing EngineEventData: 'type'")
            val type: EngineEventDataType = EngineEventDataType.parse(typeNode)
            // parse always builds a plain EngineEventData, even when objectType names a subtype,
            // so any other keys in the node are ignored.
            return EngineEventData(
                objectType = objectType,
                type = type
            )
        }
    }

    @Throws(IOException::class)
    public open fun serialize(generator: JsonGenerator): Unit {
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
