/*
 * Lists node types by integer code, written as a JSON number and looked up by that number when
 * parsed.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NodeType(val value: Int) {
     XML_ELEMENT(1),
     TEXT(3);

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeNumber(this.value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): NodeType {
            // asInt gives 0 for non-numeric nodes, and 0 maps to no constant, so such input
            // throws; 2 also throws because only 1 and 3 are defined.
            return valueMapper[node.asInt()] as? NodeType ?: throw IOException("JsonParser: Unexpected enum value for NodeType: '$node'")
        }

        private val valueMapper by lazy {
            val valueMap = HashMap<Int, NodeType>()
            for (value in NodeType.values()) {
                valueMap[value.value] = value
            }
            valueMap
        }
    }
}
