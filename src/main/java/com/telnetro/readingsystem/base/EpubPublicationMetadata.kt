package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.epub.EpubPublicationMetadataData

/**
 * Metadata of an Epub publication.
 *
 * @property uniqueIdentifier Data about the unique identifier of the publication.
 */
public class EpubPublicationMetadata(epubPublicationMetadataData: EpubPublicationMetadataData) :
  PublicationMetadata(epubPublicationMetadataData) {

  /**
   * Copied once from the data at construction; being a var, later reassignment does not reach the
   * source data.
   */
  public var uniqueIdentifier: PublicationMetadataItem? = epubPublicationMetadataData.uniqueIdentifier
}
