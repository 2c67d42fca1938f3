/*
 * Converts session options to and from Jackson JSON: serialize writes its fields into an object
 * the caller has already opened, and parse rebuilds the options from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Explains which publication the reading session is for and which user that has opened the reading session.
 */
data class ReadingSessionOptions(
    val publicationToken: String? = null,
    val userToken: String,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null publicationToken is left out of the output entirely rather than written as a JSON
        // null.
        if (publicationToken != null) {
            generator.writeFieldName("publicationToken")
            generator.writeString(publicationToken)
        }
        generator.writeFieldName("userToken")
        generator.writeString(userToken)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSessionOptions {
            // Only an absent property gives null here.
            val publicationToken = node.get("publicationToken")?.asText()

            // userToken is required, so its absence throws IOException.
            val userTokenProp: JsonNode = node.get("userToken")
                ?: throw IOException("JsonParser: Property missing when parsing ReadingSessionOptions: 'userToken'")
            val userToken: String = userTokenProp.asText()

            return ReadingSessionOptions(
                publicationToken = publicationToken,
                userToken = userToken
            )
        }
    }
}
