/*
 * Builds a Publication from PublicationData by copying its fields once at construction, choosing
 * the metadata wrapper by the runtime type of the data.
 */
package app.reader

import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationData
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.pdf.PdfPublicationData
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.PublicationMetadata

class PublicationImpl(publicationData: PublicationData) : Publication {
    override val defaultLayout: ContentDocumentLayout = publicationData.defaultLayout
    /**
     * Only EPUB and PDF data are accepted; the matching metadata class wraps the nested metadata
     * of that data type.
     */
    override val metadata: PublicationMetadata = when (publicationData) {
        is EpubPublicationData -> {
            EpubPublicationMetadata(publicationData.metadata)
        }

        is PdfPublicationData -> {
            PdfPublicationMetadata(publicationData.metadata)
        }

        else -> {
            // Any other PublicationData subtype makes the constructor throw, with the data's
            // string form in the message, so no instance exists for it.
            throw Exception("Unexpected publicationData type: $publicationData")
        }
    }
    /**
     * These properties and defaultLayout are stored when the object is built rather than read from
     * publicationData on each access.
     */
    override val pageProgressionDirection: PageProgressionDirection = publicationData.pageProgressionDirection
    override val preferredFlowMode: ContentDocumentFlowMode = publicationData.preferredFlowMode
    override val preferredOrientation: PublicationOrientation = publicationData.preferredOrientation
    override val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior = publicationData.preferredSyntheticSpreadBehavior
    override val spine: List<ContentDocumentData> = publicationData.spine
}
