package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A VisibleContentRectsOptions is a data class containing parameters when requesting visible
 * content rects.
 *
 * The data class defines if [NodeData][com.telnetro.readingsystem.base.EngineEventTargetNodeData]
 * should be included for the VisibleContentRectData's that will be returned.
 *
 * @property includeNodeData if set to `true`, the data that can be used to identify nodes inside
 * the content will be included.
 */

data class VisibleContentRectsOptions(
    /**
     * If set to `true`, the engine will include the data that can be used to identify nodes
     * inside the content.
     */
    val includeNodeData: Boolean = false,
) {
    companion object {
        fun parse(node: ObjectNode): VisibleContentRectsOptions {
            return VisibleContentRectsOptions(
                includeNodeData = node.get("includeNodeData")?.asBoolean() ?: false,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // includeNodeData
        generator.writeFieldName("includeNodeData")
        // Always written, even when false, so a reader never depends on the default.
        generator.writeBoolean(includeNodeData)
    }
}
