/*
 * Carries the same four element weights, each defaulting to 50, plus a whitespace behaviour
 * defaulting to COLLAPSE, and converts them to and from JSON. serialize appends five fields to an
 * object the caller has opened, and the whitespace value is written by the enum's own serialize.
 * parse rebuilds the options from an ObjectNode and uses the defaults for missing keys.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class EpubCharactersContentPositionTimelineMappingOptions(
    val audioElementWeight: Int = 50,
    val iframeElementWeight: Int = 50,
    val imageElementWeight: Int = 50,
    val videoElementWeight: Int = 50,
    val whitespaceBehaviour: EpubContentPositionTimelineWhitespaceBehavior = EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE,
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
        generator.writeFieldName("whitespaceBehaviour")
        this.whitespaceBehaviour.serialize(generator)
    }

    companion object {
        /**
         * Only a missing whitespaceBehaviour key falls back to COLLAPSE. Any present node, JSON
         * null included, goes to the enum's parse. For the weights, a present null or non-numeric
         * value gives 0 through asInt, not 50.
         */
        fun parse(node: ObjectNode): EpubCharactersContentPositionTimelineMappingOptions {
            return EpubCharactersContentPositionTimelineMappingOptions(
                audioElementWeight = node.get("audioElementWeight")?.asInt() ?: 50,
                iframeElementWeight = node.get("iframeElementWeight")?.asInt() ?: 50,
                imageElementWeight = node.get("imageElementWeight")?.asInt() ?: 50,
                videoElementWeight = node.get("videoElementWeight")?.asInt() ?: 50,
                whitespaceBehaviour = node.get("whitespaceBehaviour")?.let { n -> EpubContentPositionTimelineWhitespaceBehavior.parse(n) } ?: EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE
            )
        }
    }
}
