package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Used to define the type of a [NavigationCollection].
 */
enum class NavigationCollectionType(val value: String) {
    /**
     * The collection contains the table of contents for the publication.
     */
    TOC("TOC"),

    /**
     * The collection contains page list, providing links from print pages to content ranges.
     */
    PAGE_LIST("PAGE_LIST"),

    /**
     * The collection contains landmarks, important locations in the publication.
     */
    LANDMARKS("LANDMARKS"),

    /**
     * The collection is custom.
     */
    CUSTOM("CUSTOM"),

    /**
     * The collection contains references to audio clips
     */
    LIST_OF_AUDIO_CLIPS("LIST_OF_AUDIO_CLIPS"),

    /**
     * The collection contains references to illustrations
     */
    LIST_OF_ILLUSTRATIONS("LIST_OF_ILLUSTRATIONS"),

    /**
     * The collection contains references to tables
     */
    LIST_OF_TABLES("LIST_OF_TABLES"),

    /**
     * The collection contains references to video clips
     */
    LIST_OF_VIDEO_CLIPS("LIST_OF_VIDEO_CLIPS");

    /**
     * Writes the bare JSON string, so the caller must already have written the field name or be
     * inside an array.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Maps each wire string back to its constant. It is built lazily on the first parse, and
         * the value strings must stay unique for the reverse lookup to be unambiguous.
         */
        private val valueMapper: HashMap<String, NavigationCollectionType> by lazy {
            val result = hashMapOf<String, NavigationCollectionType>()

            for (key in NavigationCollectionType.values()) {
                result[key.value] = key
            }

            result
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NavigationCollectionType {
            // The lookup is exact and case sensitive, so "toc" is rejected and only "TOC" is
            // accepted.
            val result = valueMapper[node.asText()]

            // Any unknown string, or a non-text node, throws an IOException instead of returning a
            // default.
            result
                ?: throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '$node'")

            return result
        }
    }
}
