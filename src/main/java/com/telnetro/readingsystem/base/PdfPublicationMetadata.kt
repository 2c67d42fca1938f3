package com.telnetro.readingsystem.base

import com.telnetro.core.publication.pdf.PdfPublicationMetadataData

/**
 * Class representing the publication metadata for a PDF publication.
 */
public class PdfPublicationMetadata internal constructor (
    pdfPublicationMetadataData: PdfPublicationMetadataData
): PublicationMetadata(data = pdfPublicationMetadataData)
