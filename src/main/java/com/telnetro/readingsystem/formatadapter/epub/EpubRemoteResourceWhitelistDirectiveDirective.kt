/*
 * Converts each whitelist directive constant to and from its hyphenated JSON string. serialize
 * writes that string, and parse turns it back into a constant by exact lookup in a lazily built
 * map. Any unknown text makes parse throw an IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EpubRemoteResourceWhitelistDirectiveDirective (val value: String) {
    DEFAULT_SRC("default-src"),
    SCRIPT_SRC("script-src"),
    STYLE_SRC("style-src"),
    IMG_SRC("img-src"),
    CONNECT_SRC("connect-src"),
    FONT_SRC("font-src"),
    OBJECT_SRC("object-src"),
    MEDIA_SRC("media-src"),
    CHILD_SRC("child-src"),
    FRAME_SRC("frame-src");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * This map is built once, on the first parse, and is keyed by each constant's value
         * string.
         */
        private val valueMapper: HashMap<String, EpubRemoteResourceWhitelistDirectiveDirective> by lazy {
            val map = HashMap<String, EpubRemoteResourceWhitelistDirectiveDirective>()

            EpubRemoteResourceWhitelistDirectiveDirective.values().forEach {
                map[it.value] = it
            }

            map
        }

        /**
         * Lookup is exact and case-sensitive, so "default-src" matches but "DEFAULT_SRC" fails.
         */
        fun parse(node: JsonNode): EpubRemoteResourceWhitelistDirectiveDirective {
            return this.valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourceWhitelistDirectiveDirective: '$node'")
        }
    }
}
