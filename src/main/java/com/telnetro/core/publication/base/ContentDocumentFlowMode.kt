/*
 * Names the four flow modes and maps each one to and from its JSON string, which equals the
 * constant's name. serialize writes that string, and parse looks it up in a map that is built once
 * on first use.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Represents the flow mode in which the content document is represented.
 */
public enum class ContentDocumentFlowMode(public val value: String) {
    PAGINATED("PAGINATED"),

    SCROLLED_CONTINUOUS("SCROLLED_CONTINUOUS"),

    SCROLLED_DOC("SCROLLED_DOC"),

    AUTO("AUTO");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        private val valueMapper: HashMap<String, ContentDocumentFlowMode> by lazy {
            val map = HashMap<String, ContentDocumentFlowMode>()
            values().forEach { ContentDocumentFlowMode -> map[ContentDocumentFlowMode.value] = ContentDocumentFlowMode }
            map
        }

        @Throws(IOException::class)
        public fun parse(node: JsonNode): ContentDocumentFlowMode {
            // Non-text nodes are read through asText, so a number such as 1 becomes "1", finds no
            // match, and throws with the node's JSON in the message.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentFlowMode: '${node}'")
        }
    }
}
