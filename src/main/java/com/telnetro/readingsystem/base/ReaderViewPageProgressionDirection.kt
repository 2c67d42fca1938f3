/*
 * Converts the page progression direction, LTR or RTL, to and from a JSON string. It uses the same
 * lazily built lookup table as the spread-slot enum.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderViewPageProgressionDirection (val value: String) {
    LTR("LTR"),
	RTL("RTL");

	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}

	companion object {
		private val valueMapper by lazy {
			val map = HashMap<String, ReaderViewPageProgressionDirection>()
			values().forEach { map[it.value] = it }
			map
		}

		fun parse(node: JsonNode): ReaderViewPageProgressionDirection {
			// Any text other than exactly LTR or RTL, including lowercase, throws IOException
			// naming the node.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '$node'")
		}
	}
}
