/*
 * Represents a PDF publication: the base publication fields are handed to PublicationData with the
 * type fixed to PDF, and a PDF metadata object is added on top. serialize writes whatever the base
 * class writes, then nests the metadata under "metadata". parse reads the same property names from
 * a Jackson ObjectNode and builds the spine entries and metadata through their own parse methods.
 * Malformed input is reported as an IOException naming the missing property or the node that is
 * not an object.
 */
package com.telnetro.core.publication.pdf

import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationData
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.PublicationType
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The constructor is internal and the type is always PublicationType.PDF, so code outside the
 * module builds instances through parse.
 */
class PdfPublicationData internal constructor(
    defaultLayout: ContentDocumentLayout,
    hashSignature: String,
    pageProgressionDirection: PageProgressionDirection,
    preferredFlowMode: ContentDocumentFlowMode,
    preferredOrientation: PublicationOrientation,
    preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    spine: List<ContentDocumentData>,
    val metadata: PdfPublicationMetadataData
): PublicationData(
    defaultLayout,
    hashSignature,
    pageProgressionDirection,
    preferredFlowMode,
    preferredOrientation,
    preferredSyntheticSpreadBehavior,
    spine,
    PublicationType.PDF
) {
    /**
     * Only field names and values are written here, so the caller must already have an object
     * open. The metadata gets its own start and end object because metadata.serialize writes only
     * fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("metadata")
        generator.writeStartObject()
        metadata.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Every property is required. Arguments are evaluated in order, so the first missing one
         * in that order is the one reported. Only an absent key fails the check: an explicit JSON
         * null arrives as a NullNode, so "hashSignature": null becomes the text "null".
         */
        fun parse(node: ObjectNode): PdfPublicationData {
            return PdfPublicationData(
                ContentDocumentLayout.parse(node.get("defaultLayout") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'defaultLayout'")),
                (node.get("hashSignature") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'hashSignature'")).asText(),
                PageProgressionDirection.parse(node.get("pageProgressionDirection") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'pageProgressionDirection'")),
                ContentDocumentFlowMode.parse(node.get("preferredFlowMode") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'preferredFlowMode'")),
                PublicationOrientation.parse(node.get("preferredOrientation") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'preferredOrientation'")),
                SyntheticSpreadBehavior.parse(node.get("preferredSyntheticSpreadBehavior") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'preferredSyntheticSpreadBehavior'")),
                (node.get("spine") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'spine'")).map {
                    // Each spine element must be an object. Mapping a JsonNode walks its elements,
                    // so a scalar "spine" yields an empty list instead of an error.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: $it")
                    }

                    ContentDocumentData.parse(it)
                },
                (node.get("metadata") ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: 'metadata'")).let {
                    // The metadata is passed to PdfPublicationMetadataData.parse, which requires
                    // an ObjectNode.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PdfPublicationMetadataData. Actual: $it")
                    }

                    PdfPublicationMetadataData.parse(it)
                },
            )
        }
    }
}
