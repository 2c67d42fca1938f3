package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem

/**
 * Read-only view over metadata data that resolves the index lists into items.
 */
open class PublicationMetadata (private val data: PublicationMetadataData) {
  /**
   * All metadata items in this publication.
   */
  val all: List<PublicationMetadataItem>

  /**
   * All metadata identifiers in this publication as suggested by the publication metadata.
   */
  val identifiers: List<PublicationMetadataItem>

  /**
   * All metadata languages in this publication as suggested by the publication metadata.
   */
  val languages: List<PublicationMetadataItem>

  /**
   * All metadata titles in this publication as suggested by the publication metadata.
   */
  val titles: List<PublicationMetadataItem>


  /**
   * all must be assigned before the find calls, because each of them indexes into it.
   */
  init {
    this.all = data.all
    this.identifiers = findIdentifiers()
    this.languages = findLanguages()
    this.titles = findTitles()
  }

  /**
   * Each index must be a valid position in all, otherwise an IndexOutOfBoundsException is thrown.
   * For example, identifierIndexes [0, 2] picks the first and third items.
   */
  private fun findIdentifiers(): List<PublicationMetadataItem> {
    return data.identifierIndexes.map { this.all[it] }
  }

  private fun findLanguages(): List<PublicationMetadataItem> {
    return data.languageIndexes.map { this.all[it] }
  }

  private fun findTitles(): List<PublicationMetadataItem> {
    return data.titleIndexes.map { this.all[it] }
  }
}
