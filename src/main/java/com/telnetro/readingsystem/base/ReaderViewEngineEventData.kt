/*
 * Carries the base data of a reader-view engine event and adds no fields of its own. serialize
 * defers entirely to EngineEventData, and parse rebuilds a plain ReaderViewEngineEventData from
 * the objectType and type properties.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class ReaderViewEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,
    type: EngineEventDataType,
) : EngineEventData(objectType, type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
    companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ReaderViewEngineEventData {
                    val objectTypeNode = node.get("objectType")
                    // A missing objectType falls back to READER_VIEW_ENGINE_EVENT, the same
                    // default the constructor uses. A missing type is an error, because type has
                    // no default.
                    val objectType = if (objectTypeNode != null) (
                            EngineEventDataObjectType.parse(objectTypeNode)
                    ) else EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT
                    val typeNode = node.get("type")
                    val type = if (typeNode != null) (
                            EngineEventDataType.parse(typeNode)
                    ) else throw IOException("JsonParser: Property missing when parsing ReaderViewEngineEventData: 'type'")
                return ReaderViewEngineEventData(
                        objectType = objectType,
                        type = type,
    )

            }

    }
}
