/*
 * Converts an EPUB publication between Jackson JSON and an object that adds a cover image URL and
 * EPUB metadata to the shared publication fields. serialize first writes the base fields through
 * the superclass, then the cover URL, then a nested metadata object, all into a JSON object the
 * caller has already opened. parse reads the same keys back and requires every key to be present.
 * It passes each spine entry and the metadata object to their own parse methods, then builds the
 * instance through the one constructor.
 */
package com.telnetro.core.publication.epub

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
 * Only coverImageUrl and metadata are stored here. Every other parameter goes straight to
 * PublicationData, and the type passed up is fixed to PublicationType.EPUB.
 */
public class EpubPublicationData(defaultLayout: ContentDocumentLayout, hashSignature: String, pageProgressionDirection: PageProgressionDirection, preferredFlowMode: ContentDocumentFlowMode, preferredOrientation: PublicationOrientation, preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior, spine: List<ContentDocumentData>, public val coverImageUrl: String?, public val metadata: EpubPublicationMetadataData) : PublicationData(defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine, PublicationType.EPUB) {
  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // Base fields are written first. This method writes field names only, so the caller owns the
    // enclosing writeStartObject and writeEndObject.
    super.serialize(generator)

    // A missing URL is written as an explicit null rather than left out, because parse throws when
    // the coverImageUrl key is absent.
    if (coverImageUrl != null) {
      generator.writeFieldName("coverImageUrl")
      generator.writeString(coverImageUrl)
    } else {
      generator.writeNullField("coverImageUrl")
    }

    generator.writeFieldName("metadata")
    // metadata.serialize writes only fields, so the braces of the nested object are opened and
    // closed here around that call.
    generator.writeStartObject()
    metadata.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): EpubPublicationData {
      val defaultLayoutNode = node.get("defaultLayout") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'defaultLayout'")
      val defaultLayout = ContentDocumentLayout.parse(defaultLayoutNode)

      val hashSignatureNode = node.get("hashSignature") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'hashSignature'")
      val hashSignature = hashSignatureNode.asText()

      val pageProgressionDirectionNode = node.get("pageProgressionDirection") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'pageProgressionDirection'")
      val pageProgressionDirection = PageProgressionDirection.parse(pageProgressionDirectionNode)

      val preferredFlowModeNode = node.get("preferredFlowMode") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredFlowMode'")
      val preferredFlowMode = ContentDocumentFlowMode.parse(preferredFlowModeNode)

      val preferredOrientationNode = node.get("preferredOrientation") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredOrientation'")
      val preferredOrientation = PublicationOrientation.parse(preferredOrientationNode)

      val preferredSyntheticSpreadBehaviorNode = node.get("preferredSyntheticSpreadBehavior") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredSyntheticSpreadBehavior'")
      val preferredSyntheticSpreadBehavior = SyntheticSpreadBehavior.parse(preferredSyntheticSpreadBehaviorNode)

      // The spine keeps the JSON array order, and an empty array gives an empty spine.
      val spine = mutableListOf<ContentDocumentData>()

      val spineNode = node.get("spine") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'spine'")
      for (element in spineNode) {
        // An element that is not an object stops the whole parse with IOException, so no partial
        // spine is ever returned.
        if (element !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: $element")
        spine.add(ContentDocumentData.parse(element))
      }

      // The key must exist but may hold JSON null, which maps back to a null URL. For example,
      // {"coverImageUrl": null} gives null, while leaving the key out throws.
      val coverImageUrlNode = node.get("coverImageUrl") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'coverImageUrl'")
      val coverImageUrl = if (coverImageUrlNode.isNull) null else coverImageUrlNode.asText()

      val metadataNode = node.get("metadata") ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'metadata'")
      // A string or array here is rejected before EpubPublicationMetadataData.parse is called,
      // because that method accepts only an ObjectNode.
      if (metadataNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EpubPublicationMetadataData. Actual: $metadataNode")
      val metadata = EpubPublicationMetadataData.parse(metadataNode)

      return EpubPublicationData(defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine, coverImageUrl, metadata)
    }
  }
}
