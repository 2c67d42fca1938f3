package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubRemoteResourceWhitelistDirective(
    /**
     * Controls what remote resources the whitelist rules should apply to. See
     * `EpubRemoteResourceWhitelistDirectiveDirective` for more details.
     */
    val directive: EpubRemoteResourceWhitelistDirectiveDirective,

    /**
     * A list of URLs that define from where the remote resources to include in the whitelist directive.
     */
    val sources: List<String>,
) {
    /**
     * Writes fields only. EpubRemoteResourceOptions wraps each directive in its object braces.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("directive")
        this.directive.serialize(generator)
        generator.writeFieldName("sources")
        generator.writeStartArray()
        this.sources.forEach {
            generator.writeString(it)
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceWhitelistDirective {
            return EpubRemoteResourceWhitelistDirective(
                directive = node.get("directive")?.let {
                    EpubRemoteResourceWhitelistDirectiveDirective.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: 'directive'"),
                sources = node.get("sources")?.map {
                    // Elements are coerced with asText(), so a number such as 5 is kept as "5"
                    // rather than rejected.
                    it.asText()
                } ?: throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: 'sources'"),
            )
        }
    }
}
