/*
 * Represents a media-object reference of kind TTS_CONTENT_BLOCK, holding localizable text and its
 * list of sources, and converts it to and from JSON with Jackson. Writing extends the base class's
 * serialize with the sources array and the text object. Reading builds the instance from those two
 * properties alone.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The kind string is fixed by the constructor, so parse never reads it from the node.
 */
class SyncMediaTtsContentBlockRef(
        val sources: List<SyncMediaTtsContentBlockRefSource>,
        val text: LocalizableString
) : SyncMediaObjectRef("TTS_CONTENT_BLOCK") {
	override fun serialize(generator: JsonGenerator) {
		// Base-class fields are written first, inside the same object the caller opened.
		super.serialize(generator)

		generator.writeFieldName("sources")
		generator.writeStartArray()
		for (element in this.sources) {
			generator.writeStartObject()
			element.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()

		generator.writeFieldName("text")
		generator.writeStartObject()
		this.text.serialize(generator)
		generator.writeEndObject()
	}

	companion object {
		fun parse(node: ObjectNode): SyncMediaTtsContentBlockRef {
			// Every source must be an object; the first one that is not aborts the parse.
			val sources = node.get("sources")?.map { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRefSource. Actual: $element")
				SyncMediaTtsContentBlockRefSource.parse(objectNode)
			}
			if (sources == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRef: 'sources'")
			}

			val text = node.get("text")?.let { element ->
				val objectNode = element as? ObjectNode
					?: throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $element")
				LocalizableString.parse(objectNode)
			}
			if (text == null) {
				throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRef: 'text'")
			}

			return SyncMediaTtsContentBlockRef(
					sources = sources,
					text = text
			)
		}
	}
}
