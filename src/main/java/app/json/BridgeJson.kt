/*
 * Both methods go through the factory of one shared ObjectMapper, so all generators and parsers
 * share its configuration; generators write to the caller's Writer, and parsers read one whole
 * string.
 */
package app.json

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.Writer

/**
 * Creates the JSON writers and readers of the bridge messages. Parsers carry an ObjectMapper as
 * codec, so a message can be read as a tree.
 */
object BridgeJson {
    private val objectMapper = ObjectMapper()

    fun createJsonGenerator(writer: Writer): JsonGenerator = objectMapper.factory.createGenerator(writer)

    fun createJsonParser(json: String): JsonParser = objectMapper.factory.createParser(json)
}
