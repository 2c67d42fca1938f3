/*
 * Carries the renderer's scroll measurements and its scrolling flag as the fields of a JSON
 * object. serialize writes only the four fields, without braces, so the caller must write the
 * object's start and end around it. parse reads the same four keys back from an object node.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewScrollStateData(
    /**
     * The renderers height
     */
    val rendererClientHeight: Double,
    /**
     * The renderers vertical scroll offset
     */
    val scrollTop: Double,
    /**
     * The renderers total scroll height
     */
    val scrollHeight: Double,
    /**
     * Whether the reader view is currently actively scrolling
     */
    val scrolling: Boolean,
) {
    

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("rendererClientHeight")
        generator.writeNumber(this.rendererClientHeight)
        generator.writeFieldName("scrollTop")
        generator.writeNumber(this.scrollTop)
        generator.writeFieldName("scrollHeight")
        generator.writeNumber(this.scrollHeight)
        generator.writeFieldName("scrolling")
        generator.writeBoolean(this.scrolling)
    }

	companion object {
		fun parse(node: ObjectNode): ReaderViewScrollStateData {
			// Every field is required, so a missing key throws IOException naming that key. A key
			// that holds JSON null still counts as present, though, and it yields 0.0 or false
			// instead of an error.
			return ReaderViewScrollStateData(
				rendererClientHeight = node["rendererClientHeight"]?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'rendererClientHeight'"),
				scrollTop = node["scrollTop"]?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollTop'"),
				scrollHeight = node["scrollHeight"]?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollHeight'"),
				scrolling = node["scrolling"]?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrolling'")
			)
		}

    }
}
