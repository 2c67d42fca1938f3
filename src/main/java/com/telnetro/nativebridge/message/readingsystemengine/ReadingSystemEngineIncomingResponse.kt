/*
 * Defines the responses the reading system engine sends over the native bridge after a load: an
 * EPUB, an EPUB with XML encryption entries, or a PDF. Each variant passes a fixed type string to
 * NativeBridgeMessage. It serializes by calling the base first and then writing its own fields,
 * and it rebuilds itself in a companion parse that requires every field to be present. Nested
 * publication data goes through those types' own serialize and parse, and this code writes the
 * object braces around them.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.pdf.PdfPublicationData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class ReadingSystemEngineIncomingResponse(type: String) : NativeBridgeMessage(type) {
  /**
   * Adds nothing to NativeBridgeMessage.serialize. Subclasses still call it so that any base
   * fields come before their own.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }
  
  /**
   * Response for an EPUB load, holding the nested reader and publication data plus a numeric
   * publicationId.
   */
  public class LoadEpub(
    val readerPublication: ReaderPublicationData,
    val publication: EpubPublicationData,
    val publicationId: Int
  ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadEpubResponse") {
    /**
     * Writes readerPublication, publication and publicationId in that order. Like every variant it
     * writes no outer braces, so the caller must open and close the object.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      
      generator.writeFieldName("readerPublication")
      generator.writeStartObject()
      this.readerPublication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publication")
      generator.writeStartObject()
      this.publication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publicationId")
      generator.writeNumber(this.publicationId)
    }
    
    public companion object {
      @Suppress("UNUSED_PARAMETER")
      public fun parse(node: ObjectNode) : LoadEpub {
        // Extract 'readerPublication'
        val readerPublicationNode = node.get("readerPublication") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readerPublication'")
        
        // Presence is checked before shape, so a missing key and a non-object value raise
        // different IOException messages. A JSON null counts as a non-object.
        val readerPublication = if (readerPublicationNode is ObjectNode) {
          ReaderPublicationData.parse(readerPublicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
        }
        
        // Extract 'publication'
        val publicationNode = node.get("publication") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publication'")
        
        val publication = if (publicationNode is ObjectNode) {
          EpubPublicationData.parse(publicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: $publicationNode")
        }
        
        // Extract 'publicationId'
        val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publicationId'")
        // asInt turns a value it can't read as a number into 0, so "abc" becomes publicationId 0.
        val publicationId = publicationIdNode.asInt()
        
        return LoadEpub(
          readerPublication = readerPublication,
          publication = publication,
          publicationId = publicationId
        )
      }
      
    }
  }
  
  /**
   * Same fields as LoadEpub plus a list of XmlEncryptionEntry values. Unlike the manifest in
   * NativeResourceProviderOptions, this list is not nullable.
   */
  public class LoadEpubWithResourceProvider(
    val readerPublication: ReaderPublicationData,
    val publication: EpubPublicationData,
    val publicationId: Int,
    val xmlEncryptionEntries: List<XmlEncryptionEntry>
  ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadEpubWithResourceProviderResponse") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      
      generator.writeFieldName("readerPublication")
      generator.writeStartObject()
      this.readerPublication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publication")
      generator.writeStartObject()
      this.publication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publicationId")
      generator.writeNumber(this.publicationId)
      
      // The array is written even when it is empty, because the property can't be null, so parse
      // always finds the key.
      generator.writeFieldName("xmlEncryptionEntries")
      generator.writeStartArray()
      
      for (value in this.xmlEncryptionEntries) {
        // XmlEncryptionEntry.serialize supplies only the entry's fields, inside these braces.
        generator.writeStartObject()
        value.serialize(generator)
        generator.writeEndObject()
      }
      
      generator.writeEndArray()
    }
    
    public companion object {
      @Suppress("UNUSED_PARAMETER")
      public fun parse(node: ObjectNode) : LoadEpubWithResourceProvider {
        // Extract 'readerPublication'
        val readerPublicationNode = node.get("readerPublication") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readerPublication'")
        
        val readerPublication = if (readerPublicationNode is ObjectNode) {
          ReaderPublicationData.parse(readerPublicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
        }
        
        // Extract 'publication'
        val publicationNode = node.get("publication") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publication'")
        
        val publication = if (publicationNode is ObjectNode) {
          EpubPublicationData.parse(publicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: $publicationNode")
        }
        
        // Extract 'publicationId'
        val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publicationId'")
        val publicationId = publicationIdNode.asInt()
        
        // Extract 'xmlEncryptionEntries'
        val xmlEncryptionEntriesNode = node.get("xmlEncryptionEntries") ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'xmlEncryptionEntries'")
        
        // Jackson iterates the elements of an array node. A JSON null or another scalar has no
        // elements, so it produces an empty list and no error. 10 is only the starting capacity.
        val xmlEncryptionEntries = ArrayList<XmlEncryptionEntry>(10)
        for (value in xmlEncryptionEntriesNode) {
          if (value is ObjectNode) {
            // Each element must be an object, and the first one that isn't aborts the whole parse.
            xmlEncryptionEntries.add(XmlEncryptionEntry.parse(value))
          } else {
            throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $value")
          }
        }
        
        // The entries keep the order they had in the JSON array.
        return LoadEpubWithResourceProvider(
          readerPublication = readerPublication,
          publication = publication,
          publicationId = publicationId,
          xmlEncryptionEntries = xmlEncryptionEntries
        )
      }
      
    }
  }
  
  /**
   * Same layout as LoadEpub, but publication holds PdfPublicationData, and a different type string
   * marks the response.
   */
  public class LoadPdf(
    val readerPublication: ReaderPublicationData,
    val publication: PdfPublicationData,
    val publicationId: Int
  ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadPdfResponse") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      
      generator.writeFieldName("readerPublication")
      generator.writeStartObject()
      this.readerPublication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publication")
      generator.writeStartObject()
      this.publication.serialize(generator)
      generator.writeEndObject()
      
      generator.writeFieldName("publicationId")
      generator.writeNumber(this.publicationId)
    }
    
    public companion object {
      @Suppress("UNUSED_PARAMETER")
      public fun parse(node: ObjectNode) : LoadPdf {
        // Extract 'readerPublication'
        val readerPublicationNode = node.get("readerPublication") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readerPublication'")
        
        val readerPublication = if (readerPublicationNode is ObjectNode) {
          ReaderPublicationData.parse(readerPublicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
        }
        
        // Extract 'publication'
        val publicationNode = node.get("publication") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publication'")
        
        // This is the only step that differs from LoadEpub.parse: the publication object is handed
        // to PdfPublicationData.parse.
        val publication = if (publicationNode is ObjectNode) {
          PdfPublicationData.parse(publicationNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing PdfPublicationData. Actual: $publicationNode")
        }
        
        // Extract 'publicationId'
        val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publicationId'")
        // As in the EPUB variants, a value that can't be read as a number becomes 0 here.
        val publicationId = publicationIdNode.asInt()
        
        return LoadPdf(
          readerPublication = readerPublication,
          publication = publication,
          publicationId = publicationId
        )
      }
      
    }
  }
  
}
