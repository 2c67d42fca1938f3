/*
 * Reads and writes the JSON form of an event reporting a change between two gesture types, either
 * of which may be null. parse pulls objectType, type, newGestureType and oldGestureType from an
 * ObjectNode and builds the instance. serialize lets the base class write its fields and then
 * appends the two gesture fields. objectType may be absent, but the other three keys must be
 * present, even when their value is JSON null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class ActiveGestureTypeChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    val newGestureType: ReaderViewGestureType?,
    val oldGestureType: ReaderViewGestureType?
) : ReaderViewEngineEventData(objectType, type) {

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ActiveGestureTypeChangedEngineEventData {
            val objectTypeNode: JsonNode? = node.get("objectType")
            val objectType: EngineEventDataObjectType = when (objectTypeNode) {
                // An absent objectType key falls back to ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
                // so input that leaves it out still parses.
                null -> EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT
                else -> EngineEventDataObjectType.parse(objectTypeNode)
            }
            val typeNode: JsonNode? = node.get("type")
            if (typeNode == null) throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'type'")
            val type: EngineEventDataType = EngineEventDataType.parse(typeNode)
            val newGestureTypeNode: JsonNode? = node.get("newGestureType")
            // A missing key and an explicit null are treated differently: {"newGestureType": null}
            // yields a null property, while leaving the key out throws IOException here.
            if (newGestureTypeNode == null) throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'newGestureType'")
            val newGestureType: ReaderViewGestureType? = when {
                // The isNull check runs first, so ReaderViewGestureType.parse is only handed nodes
                // that hold a value.
                newGestureTypeNode.isNull -> null
                else -> ReaderViewGestureType.parse(newGestureTypeNode)
            }
            val oldGestureTypeNode: JsonNode? = node.get("oldGestureType")
            if (oldGestureTypeNode == null) throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'oldGestureType'")
            val oldGestureType: ReaderViewGestureType? = when {
                oldGestureTypeNode.isNull -> null
                else -> ReaderViewGestureType.parse(oldGestureTypeNode)
            }
            return ActiveGestureTypeChangedEngineEventData(
                objectType = objectType,
                type = type,
                newGestureType = newGestureType,
                oldGestureType = oldGestureType
            )
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator): Unit {
        // Base fields are written first, so they come before the gesture fields. Only field names
        // and values are written here, so the caller must already have opened the JSON object.
        super.serialize(generator)
        when (newGestureType) {
            // Null is written as an explicit null field instead of being left out, because parse
            // rejects a missing newGestureType key.
            null -> generator.writeNullField("newGestureType")
            else -> {
                generator.writeFieldName("newGestureType")
                newGestureType.serialize(generator)
            }
        }
        when (oldGestureType) {
            // The same rule applies here: parse needs the oldGestureType key to exist.
            null -> generator.writeNullField("oldGestureType")
            else -> {
                generator.writeFieldName("oldGestureType")
                oldGestureType.serialize(generator)
            }
        }
    }
}
