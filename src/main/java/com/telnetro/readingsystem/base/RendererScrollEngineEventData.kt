/*
 * Holds a scroll event's distance, top offset and whether a user caused it, and converts it to and
 * from JSON with Jackson. serialize writes these three fields after the base-class fields, and
 * parse reads the same names back from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public class RendererScrollEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
    type: EngineEventDataType,
    public val scrollDistance: Double,
    public val scrollTop: Double,
    public val userGenerated: Boolean,
) :
    ReaderViewEngineEventData(
        objectType,
        type,
    ) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Base fields go first. This method opens and closes no JSON object, so the caller must
        // already be inside one.
        super.serialize(generator)
        generator.writeFieldName("scrollDistance")
        generator.writeNumber(this.scrollDistance)
        generator.writeFieldName("scrollTop")
        generator.writeNumber(this.scrollTop)
        generator.writeFieldName("userGenerated")
        generator.writeBoolean(this.userGenerated)
    }
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): RendererScrollEngineEventData {
            // Arguments follow constructor order. objectType falls back to the renderer-scroll
            // default when absent; every other field is required, and a missing one throws an
            // IOException naming it.
            return RendererScrollEngineEventData(
                node.get("objectType")?.let<JsonNode, EngineEventDataObjectType> {
                    EngineEventDataObjectType.parse(
                        it,
                    )
                } ?: EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
                node.get("type")?.let<JsonNode, EngineEventDataType> {
                    EngineEventDataType.parse(
                        it,
                    )
                } ?: throw IOException(
                    "JsonParser: Property missing when parsing RendererScrollEngineEventData: " +
                        "'type'",
                ),
                node.get("scrollDistance")?.asDouble() ?: throw IOException(
                    "JsonParser: Property missing when parsing RendererScrollEngineEventData: " +
                        "'scrollDistance'",
                ),
                node.get("scrollTop")?.asDouble() ?: throw IOException(
                    "JsonParser: Property missing when parsing RendererScrollEngineEventData: " +
                        "'scrollTop'",
                ),
                node.get("userGenerated")?.asBoolean() ?: throw IOException(
                    "JsonParser: Property missing when parsing RendererScrollEngineEventData: " +
                        "'userGenerated'",
                ),
            )
        }
    }
}
