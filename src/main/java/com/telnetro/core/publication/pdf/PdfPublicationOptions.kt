/*
 * Loading options for a PDF publication, each with a default. serialize always writes all four
 * keys. parse falls back to the same defaults for keys that are absent.
 */
package com.telnetro.core.publication.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * These defaults are repeated as the fallbacks in parse, so a change here must be made there too.
 */
data class PdfPublicationOptions(
    val chunkSize: Int = 128_000,
    val disableFontFace: Boolean = false,
    val enableDeterministicChunkRequests: Boolean = false,
    val password: String? = null
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("chunkSize")
        generator.writeNumber(chunkSize)
        generator.writeFieldName("disableFontFace")
        generator.writeBoolean(disableFontFace)
        generator.writeFieldName("enableDeterministicChunkRequests")
        generator.writeBoolean(enableDeterministicChunkRequests)
        // When there is no password an explicit null is written, so the output always contains the
        // key.
        if (password != null) {
            generator.writeFieldName("password")
            generator.writeString(password)
        } else {
            generator.writeNullField("password")
        }
    }

    companion object {
        fun parse(node: ObjectNode): PdfPublicationOptions {
            // The fallbacks apply only to absent keys. An explicit null chunkSize reads as 0, not
            // 128000, while password checks isNull and stays null.
            return PdfPublicationOptions(
                node.get("chunkSize")?.asInt() ?: 128_000,
                node.get("disableFontFace")?.asBoolean() ?: false,
                node.get("enableDeterministicChunkRequests")?.asBoolean() ?: false,
                node.get("password")?.let { if (it.isNull) null else it.asText() }
            )
        }
    }
}
