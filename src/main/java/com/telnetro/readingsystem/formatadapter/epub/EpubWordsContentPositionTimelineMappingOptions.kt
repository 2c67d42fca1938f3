package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options used to describe the mapping between words and `content position timeline objects`. This also describes the
 * content position weight of audio, iframe, image and video element `content position timeline objects`.
 *
 * @property audioElementWeight Weight of audio element `content position timeline objects`
 * @property iframeElementWeight Weight of iframe element `content position timeline objects`
 * @property imageElementWeight Weight of image element `content position timeline objects`
 * @property videoElementWeight Weight of video element `content position timeline objects`
 */
data class EpubWordsContentPositionTimelineMappingOptions(
    val audioElementWeight: Int = 10,
    val iframeElementWeight: Int = 10,
    val imageElementWeight: Int = 10,
    val videoElementWeight: Int = 10
) {
    /**
     * Writes field pairs only; the caller owns the enclosing object. Field names must match the
     * keys read in parse, or values are lost on a round trip.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("audioElementWeight")
        generator.writeNumber(audioElementWeight)
        generator.writeFieldName("iframeElementWeight")
        generator.writeNumber(iframeElementWeight)
        generator.writeFieldName("imageElementWeight")
        generator.writeNumber(imageElementWeight)
        generator.writeFieldName("videoElementWeight")
        generator.writeNumber(videoElementWeight)
    }
    companion object {
        fun parse(node: ObjectNode): EpubWordsContentPositionTimelineMappingOptions {
            // Each absent weight defaults to 10, matching the constructor. A present but
            // non-numeric value becomes 0 through asInt rather than failing, so a weight of "abc"
            // parses as 0.
            val audioElementWeightValue = node.get("audioElementWeight")?.asInt() ?: 10
            val iframeElementWeightValue = node.get("iframeElementWeight")?.asInt() ?: 10
            val imageElementWeightValue = node.get("imageElementWeight")?.asInt() ?: 10
            val videoElementWeightValue = node.get("videoElementWeight")?.asInt() ?: 10
            return EpubWordsContentPositionTimelineMappingOptions(
                audioElementWeightValue,
                iframeElementWeightValue,
                imageElementWeightValue,
                videoElementWeightValue
            )
        }
    }
}
