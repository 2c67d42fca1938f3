package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The wire strings equal the constant names, so renaming a constant without keeping its value
 * would break parsing of stored JSON.
 */
enum class EpubRemoteResourcePolicyType (val value: String) {
    /**
     * Blocks all remote resources from being fetched in the publication.
     */
    DENY_ALL("DENY_ALL"),

    /**
     * Controls which remote resources that can be fetched in the publication based on a set of whitelist rules. See
     * `EpubRemoteResourceWhitelistDirective` for more details.
     */
    WHITELIST("WHITELIST"),

    /**
     * Allows all remote resources to be fetched from the publication.
     */
    ALLOW_ALL("ALLOW_ALL");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once on first parse. Keys are the wire strings in `value`, not the enum names.
         */
        private val valueMapper: HashMap<String, EpubRemoteResourcePolicyType> by lazy {
            val map = HashMap<String, EpubRemoteResourcePolicyType>()

            EpubRemoteResourcePolicyType.values().forEach {
                map[it.value] = it
            }

            map
        }

        fun parse(node: JsonNode): EpubRemoteResourcePolicyType {
            // asText() on a non-text node yields "" or its number text, which has no mapping and
            // so throws.
            return this.valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourcePolicyType: '$node'")
        }
    }
}
