/*
 * Carries one console log event across the native bridge as JSON. serialize appends its fields to
 * an object the caller has already opened, and the companion parse rebuilds an instance from an
 * ObjectNode. logType and message are required in both directions, while stack and url are
 * optional.
 */
package com.telnetro.nativebridge.message.console

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class ConsoleNotification(
    val logType: ConsoleNotificationLogType,
    val message: String,
    val stack: String? = null,
    val url: String? = null
) : NativeBridgeMessage("IConsoleNotification") {
    /**
     * Writes field names without opening or closing an object, so it must run between the caller's
     * writeStartObject and writeEndObject, after whatever super.serialize emits.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("logType")
        logType.serialize(generator)
        generator.writeFieldName("message")
        generator.writeString(message)
        // A null stack or url is left out entirely rather than written as JSON null, and parse
        // turns the missing key back into null.
        stack?.let {
            generator.writeFieldName("stack")
            generator.writeString(it)
        }
        url?.let {
            generator.writeFieldName("url")
            generator.writeString(it)
        }
    }

    companion object {
        fun parse(node: ObjectNode): ConsoleNotification {
            // Only a missing required key throws IOException; values are not type-checked, so
            // message becomes the asText of whatever node is present.
            val logTypeNode = node["logType"] ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'logType'")
            val logTypeParsed = ConsoleNotificationLogType.parse(logTypeNode)
            val messageNode = node["message"] ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'message'")
            val messageParsed = messageNode.asText()
            val stackNode = node["stack"]
            // Only an absent key gives null; a present node, even a JSON null, is kept as its
            // asText string.
            val stackParsed = if (stackNode != null) {
                stackNode.asText()
            } else {
                null
            }
            val urlNode = node["url"]
            val urlParsed = if (urlNode != null) {
                urlNode.asText()
            } else {
                null
            }
            return ConsoleNotification(logTypeParsed, messageParsed, stackParsed, urlParsed)
        }
    }
}
