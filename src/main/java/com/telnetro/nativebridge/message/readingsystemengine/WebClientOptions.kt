/*
 * Holds two boolean flags and converts them to and from JSON with the same rules as the request
 * messages: serialize writes into an object the caller has opened, and parse requires both
 * properties.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class WebClientOptions(
    val enableNativeDataSourceRequests: Boolean,
    val useCustomProtocolsForRequestInterception: Boolean,
) {
    /**
     * Writes only the two fields, so the caller has to wrap this call in
     * writeStartObject/writeEndObject.
     */
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        generator.writeFieldName("enableNativeDataSourceRequests")
        generator.writeBoolean(enableNativeDataSourceRequests)
        generator.writeFieldName("useCustomProtocolsForRequestInterception")
        generator.writeBoolean(useCustomProtocolsForRequestInterception)
    }

    companion object {
        fun parse(node: ObjectNode): WebClientOptions {
            // Both flags are required, so a missing one throws IOException, while a present
            // non-boolean value is coerced by asBoolean rather than rejected.
            val enableNativeDataSourceRequests =
                (node.get("enableNativeDataSourceRequests")
                    ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'enableNativeDataSourceRequests'")).asBoolean()
            val useCustomProtocolsForRequestInterception =
                (node.get("useCustomProtocolsForRequestInterception")
                    ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'useCustomProtocolsForRequestInterception'")).asBoolean()
            return WebClientOptions(
                enableNativeDataSourceRequests,
                useCustomProtocolsForRequestInterception,
            )
        }
    }
}
