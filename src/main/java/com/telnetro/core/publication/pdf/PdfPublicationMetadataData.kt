/*
 * Holds PDF publication metadata as a list of items plus three lists of integer indexes, all
 * passed to PublicationMetadataData with the PDF metadata type. serialize only delegates to the
 * base class. parse requires all four properties and turns each array into its list.
 */
package com.telnetro.core.publication.pdf

import com.telnetro.core.publication.base.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class PdfPublicationMetadataData internal constructor(
    all: List<PublicationMetadataItem>,
    identifierIndexes: List<Int>,
    languageIndexes: List<Int>,
    titleIndexes: List<Int>
): PublicationMetadataData(
    all,
    identifierIndexes,
    languageIndexes,
    titleIndexes,
    PublicationMetadataType.PDF_PUBLICATION_METADATA
) {
    /**
     * This override adds no fields of its own, so the output is exactly what the base class
     * writes.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    companion object {
        /**
         * A missing property throws an IOException naming it. Index values are not range-checked
         * against "all" here.
         */
        fun parse(node: ObjectNode): PdfPublicationMetadataData {
            return PdfPublicationMetadataData(
                (node.get("all") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'all'")).map {
                    // Every entry of "all" must be a JSON object, or parsing stops with an
                    // IOException that shows the offending node.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $it")
                    }

                    PublicationMetadataItem.parse(it)
                },
                (node.get("identifierIndexes") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'identifierIndexes'")).map {
                    // asInt is lenient: 3 and "3" both give 3, 2.9 gives 2, and "x" or null gives
                    // 0, with no error.
                    it.asInt()
                },
                (node.get("languageIndexes") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'languageIndexes'")).map {
                    it.asInt()
                },
                (node.get("titleIndexes") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'titleIndexes'")).map {
                    it.asInt()
                }
            )
        }
    }
}
