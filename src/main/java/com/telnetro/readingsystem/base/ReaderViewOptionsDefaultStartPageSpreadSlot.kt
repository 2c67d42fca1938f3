/*
 * Converts a start-page spread slot to and from its JSON string form. serialize writes the
 * constant's text, and parse looks that text up in a table built once, on first use, from all
 * constants.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderViewOptionsDefaultStartPageSpreadSlot (val value: String) {
    LEFT("LEFT"),
	RIGHT("RIGHT"),
	AUTO("AUTO");

	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}

	companion object {
		private val valueMapper by lazy {
			val map = HashMap<String, ReaderViewOptionsDefaultStartPageSpreadSlot>()
			values().forEach { map[it.value] = it }
			map
		}

		fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot {
			// The lookup is exact and case-sensitive, so "left" or "Auto" throws IOException with
			// the raw node in the message.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '$node'")
		}
	}
}
