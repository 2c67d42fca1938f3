/*
 * Lists the console log levels with their lowercase wire strings. serialize writes a constant's
 * string, and parse maps a node's text back through a lookup built once on first use.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ConsoleNotificationLogType(val value: String) {
    LOG("log"),
    ERROR("error"),
    WARN("warn"),
    INFO("info"),
    DEBUG("debug"),
    ONERROR("onerror");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on the first parse, under lazy's default synchronized mode, and keyed by wire
         * string, for example "warn" to WARN.
         */
        private val valueMapper = lazy {
            val values = HashMap<String, ConsoleNotificationLogType>()
            for (value in ConsoleNotificationLogType.values()) {
                values[value.value] = value
            }
            values
        }

        fun parse(node: JsonNode): ConsoleNotificationLogType {
            // Matching is exact and case-sensitive, so "WARN" or any unknown text throws
            // IOException quoting the node's JSON.
            return valueMapper.value[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '$node'")
        }
    }
}
