package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentData

/**
 * A document within the reader's spine.
 */
interface ReaderDocument {

  /**
   * A list of available synchronized media formats for the document.
   */
  val availableSyncMediaFormats: List<SyncMediaFormat>

  /**
   * The index of the document within the spine.
   */
  val indexInSpine: Int

  /**
   * A locator pointing to the document.
   */
  val locator: SimpleLocatorData

  /**
   * The ReaderPublication that this ReaderDocument belongs to.
   */
  val readerPublication: ReaderPublication

  /**
   * Indicates whether the document is reflowable.
   */
  val reflowable: Boolean

  /**
   * The source content document within the publication.
   */
  val sourceContentDocument: ContentDocumentData
}
