/*
 * Converts each navigation action to and from the string used for it in JSON. serialize writes a
 * constant's value, and parse looks up a node's text in a lazily built table that maps values to
 * constants, throwing IOException when nothing matches.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NavigationAction(val value: String) {
     NEXT_CONTENT_RANGE("NEXT_CONTENT_RANGE"),
     PREVIOUS_CONTENT_RANGE("PREVIOUS_CONTENT_RANGE"),
     NEXT_RENDERABLE_PAGE("NEXT_RENDERABLE_PAGE"),
     PREVIOUS_RENDERABLE_PAGE("PREVIOUS_RENDERABLE_PAGE"),
     CURRENT("CURRENT"),
     GOTO("GOTO");
    

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on the first parse call. Each value matches its constant's name, so keys equal
         * names.
         */
        private val valueMapper: HashMap<String, NavigationAction> by lazy {
            val result = hashMapOf<String, NavigationAction>()
            
            for (key in NavigationAction.values()) {
                result[key.value] = key
            }
            
            result
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NavigationAction {
            val result = valueMapper[node.asText()]
        
            // Text that matches no value, including a difference only in case, throws here, so
            // parse never returns null.
            result ?: throw IOException("JsonParser: Unexpected enum value for NavigationAction: '$node'")
        
            return result
        }
    }
}
