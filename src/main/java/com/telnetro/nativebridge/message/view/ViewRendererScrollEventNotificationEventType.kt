/*
 * Maps the two scroll event kinds a renderer notification can report to and from their JSON string
 * values, writing the string on serialize and looking it up in a lazily built table on parse.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ViewRendererScrollEventNotificationEventType(val value: String) {
    RENDERER_SCROLL_CANCELED("rendererScrollCanceled"),
    RENDERER_SCROLL_STARTED("rendererScrollStarted"),
    ;

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once on first parse from enumValues, so a new constant with a distinct value is
         * picked up automatically.
         */
        private val valueMapper: HashMap<String, ViewRendererScrollEventNotificationEventType> by lazy {
            val mapper = HashMap<String, ViewRendererScrollEventNotificationEventType>()

            for (type in enumValues<ViewRendererScrollEventNotificationEventType>()) {
                mapper[type.value] = type
            }

            mapper
        }

        fun parse(node: JsonNode): ViewRendererScrollEventNotificationEventType {
            // asText matches a non-string node by its text form. Any value not in the table,
            // including a case variant such as "RendererScrollStarted", throws.
            val type = valueMapper[node.asText()]
            return type ?: throw IOException("JsonParser: Unexpected enum value for ViewRendererScrollEventNotificationEventType: '$node'")
        }
    }
}
