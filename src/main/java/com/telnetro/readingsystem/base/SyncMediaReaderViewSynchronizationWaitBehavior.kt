/*
 * Lists three wait behaviours, each serialized as a JSON string equal to its constant name, and
 * maps such a string back to its constant. parse throws IOException for any text that is not one
 * of those three names.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class SyncMediaReaderViewSynchronizationWaitBehavior(val value: String) {
    WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),
    WAIT_OUTSIDE_VISIBLE("WAIT_OUTSIDE_VISIBLE"),
    DONT_WAIT("DONT_WAIT");
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes a bare string value, so a field name (or an enclosing array) must already be open
        // on the generator.
        generator.writeString(value)
    }
    companion object {
        // Maps each serialized value to its enum constant, built on first use.
        private val valueMapper: HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior> by lazy {
            // By default, by lazy is synchronized, so the map is built only once even if parse is
            // first called from several threads.
            val map = HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior>()
            for (behavior in SyncMediaReaderViewSynchronizationWaitBehavior.values()) {
                map[behavior.value] = behavior
            }
            map
        }
        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior {
            // Matching is exact and case-sensitive, so "dont_wait" throws. A number node's asText
            // gives its text form, e.g. 5 gives "5", which is not a key and also throws.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '$node'")
        }
    }
}
