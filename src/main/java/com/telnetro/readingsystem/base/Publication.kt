package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior

/**
 * Represents a read publication
 */
public interface Publication {
    /**
     * The default page layout for the whole publication.
     */
    public val defaultLayout: ContentDocumentLayout

    /**
     * Publication metadata
     */
    public val metadata: PublicationMetadata

    /**
     * The default page progression direction for the publication.
     */
    public val pageProgressionDirection: PageProgressionDirection

    /**
     * The preferred flow mode for the publication.
     */
    public val preferredFlowMode: ContentDocumentFlowMode

    /**
     * The preferred orientation mode for the publication.
     */
    public val preferredOrientation: PublicationOrientation

    /**
     * The preferred synthetic spread behavior for the publication.
     */
    public val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior

    /**
     * The publication's spine documents
     */
    public val spine: List<ContentDocumentData>
}
