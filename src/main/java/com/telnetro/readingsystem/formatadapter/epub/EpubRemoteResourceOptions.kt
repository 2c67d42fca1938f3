package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An object describing how remote resources should be handled in the publication.
 */
data class EpubRemoteResourceOptions(
    /**
     * Controls which rules the the whitelist policy type should follow. See `EpubRemoteResourcePolicyType` for more
     * details.
     */
    val policyType: EpubRemoteResourcePolicyType = EpubRemoteResourcePolicyType.DENY_ALL,

    /**
     * Should contains a list of whitelist directives if policy type `WHITELIST` is used. See
     * `EpubRemoteResourceWhitelistDirective` for more details on the different directives that can be set.
     */
    val whitelistDirectives: List<EpubRemoteResourceWhitelistDirective> = listOf(),
) {
    /**
     * Writes only field names and values, so the caller must open and close the enclosing JSON
     * object around this call.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("policyType")
        this.policyType.serialize(generator)
        generator.writeFieldName("whitelistDirectives")
        generator.writeStartArray()
        // Each directive writes bare fields, so the object braces are added here for every
        // element.
        this.whitelistDirectives.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceOptions {
            return EpubRemoteResourceOptions(
                policyType = node.get("policyType")?.let {
                    EpubRemoteResourcePolicyType.parse(it)
                } ?: EpubRemoteResourcePolicyType.DENY_ALL,
                whitelistDirectives = node.get("whitelistDirectives")?.map {
                    if (it is ObjectNode) {
                        EpubRemoteResourceWhitelistDirective.parse(it)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceWhitelistDirective. Actual: $it")
                    }
                } ?: listOf(),
            )
        }
    }
}
