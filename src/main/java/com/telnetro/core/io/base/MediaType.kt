/*
 * Lists the media type strings the program recognizes and converts between them and JSON text.
 * Each constant carries its string. parse finds the constant through a lookup map built once on
 * first use, and serialize writes the string back. Matching is exact, so a difference in case or
 * an added parameter makes parse throw.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaType(val value: String) {
    APPLICATION_EPUB_ZIP("application/epub+zip"),
    APPLICATION_HTML("application/html"),
    APPLICATION_LPF_ZIP("application/lpf+zip"),
    APPLICATION_NCX("application/x-dtbncx+xml"),
    APPLICATION_OPF_PACKAGE("application/oebps-package+xml"),
    APPLICATION_PDF("application/pdf"),
    APPLICATION_SMIL("application/smil+xml"),
    APPLICATION_XHTML("application/xhtml+xml"),
    APPLICATION_VND_MS_OPENTYPE("application/vnd.ms-opentype"),
    APPLICATION_XML("application/xml"),
    APPLICATION_ZIP("application/zip"),
    AUDIO_AAC("audio/aac"),
    AUDIO_MPEG("audio/mpeg"),
    AUDIO_MP4("audio/mp4"),
    AUDIO_OGG("audio/ogg"),
    AUDIO_WEBM("audio/webm"),
    AUDIO_WAV("audio/wav"),
    AUDIO_WAVE("audio/wave"),
    FONT_OTF("font/opentype"),
    FONT_TTF("font/truetype"),
    FONT_WOFF("font/woff"),
    FONT_WOFF2("font/woff2"),
    IMAGE_BMP("image/bmp"),
    IMAGE_PNG("image/png"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_SVG("image/svg+xml"),
    IMAGE_GIF("image/gif"),
    TEXT_CSS("text/css"),
    TEXT_JAVASCRIPT("text/javascript"),
    TEXT_HTML("text/html"),
    VIDEO_MP4("video/mp4"),
    VIDEO_WEBM("video/webm");

    companion object {
        /**
         * Keyed by each constant's string, and no two constants share a string, so every constant
         * gets an entry. The lazy delegate builds the map on the first parse call and is
         * synchronized by default.
         */
        private val valueMapper: HashMap<String, MediaType> by lazy {
            val valueMap = hashMapOf<String, MediaType>()
            
            for (item in values()) {
                valueMap[item.value] = item
            }

            valueMap
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): MediaType {
            // A value with no matching string throws, and the message embeds the node's JSON form.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for MediaType: '${node}'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
