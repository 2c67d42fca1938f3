/*
 * Holds four integer weights for audio, iframe, image and video elements, each defaulting to 50,
 * and converts them to and from JSON. serialize writes them as bare fields into an object the
 * caller has already opened, and parse rebuilds them from an ObjectNode.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class EpubCharacterPageCountEstimationOptions(
    val audioElementWeight: Int = 50,
    val iframeElementWeight: Int = 50,
    val imageElementWeight: Int = 50,
    val videoElementWeight: Int = 50,
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("audioElementWeight")
        generator.writeNumber(this.audioElementWeight)
        generator.writeFieldName("iframeElementWeight")
        generator.writeNumber(this.iframeElementWeight)
        generator.writeFieldName("imageElementWeight")
        generator.writeNumber(this.imageElementWeight)
        generator.writeFieldName("videoElementWeight")
        generator.writeNumber(this.videoElementWeight)
    }

    companion object {
        /**
         * A missing key gives Kotlin null and so 50. A key that is present but holds JSON null or
         * non-numeric text gives Jackson's asInt result of 0, not 50.
         */
        fun parse(node: ObjectNode): EpubCharacterPageCountEstimationOptions {
            return EpubCharacterPageCountEstimationOptions(
                audioElementWeight = node.get("audioElementWeight")?.asInt() ?: 50,
                iframeElementWeight = node.get("iframeElementWeight")?.asInt() ?: 50,
                imageElementWeight = node.get("imageElementWeight")?.asInt() ?: 50,
                videoElementWeight = node.get("videoElementWeight")?.asInt() ?: 50
            )
        }
    }
}
