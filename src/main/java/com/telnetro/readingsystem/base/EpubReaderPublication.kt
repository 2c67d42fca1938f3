package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Represents an opened Epub publication.
 *
 * @property sourcePublicationMetadata Provides access to metadata related to the opened publication. (See [EpubPublicationMetadata])
 * @property options Provides access to the current configuration of publication transformations.
 * @property resourceProvider Provides access to Resources (files) that are included in the publication.
 * @property coverImageUrl The URL of the image designated as the cover image of the publication.
 */
public interface EpubReaderPublication : ReaderPublication {
  /**
   * Metadata as read from the source publication, exposed with the EPUB-specific view.
   */
  public val sourcePublicationMetadata: EpubPublicationMetadata

  /**
   * Mutable, so the publication transformations can be reconfigured after the publication has been
   * opened.
   */
  public var options: EpubReaderPublicationOptions

  public val resourceProvider: ResourceProvider?

  /**
   * Null when the publication designates no cover image.
   */
  public val coverImageUrl: String?

  /**
   * Fetches a content location object from a reader publication calculated from the given href.
   * The location object can later on be used reference a position within the publication's content.
   *
   * @param href The href, from where content location is to be calculated.
   * @param baseUrl An optional baseUrl, which is used if href is a relative url.
   * @return A result holding the [ContentLocation] if successful.
   */
  public suspend fun fetchContentLocationFromHref(
    href: String,
    baseUrl: String? = null,
  ): TelnetroResult<ContentLocation>

  /**
   * Fetches a content location object from a reader publication calculated from the given href.
   * The location object can later on be used reference a position within the publication's content.
   *
   * @param href The href, from where content location is to be calculated.
   * @param baseUrl An optional baseUrl, which is used if href is a relative url.
   * @param onSuccess Callback called on success with the result of the operation [ContentLocation].
   * @param onError Callback called on error with the relevant [TelnetroException].
   */
  public fun fetchContentLocationFromHref(
    href: String,
    baseUrl: String? = null,
    onSuccess: (ContentLocation) -> Unit,
    onError: (TelnetroException) -> Unit,
  )

  /**
   * Creates a [ContentPositionTimeline].
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to
   * a construct content position timeline from.
   * @param options The options used for the creation of the timeline.
   * @param progressCallback Called with the progress of the creation.
   * @return A result holding the [ContentPositionTimeline] if successful.
   */
  public suspend fun createContentPositionTimeline(
    readerDocuments: List<ReaderDocument>,
    options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(),
    progressCallback: (Double) -> Unit = {},
  ): TelnetroResult<ContentPositionTimeline>

  /**
   * Creates a [ContentPositionTimeline].
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to
   * a construct content position timeline from.
   * @param options The options used for the creation of the timeline.
   * @param onSuccess Callback called on success with the result of the operation [ContentPositionTimeline]
   * @param onError Callback called on error with the relevant [TelnetroException].
   * @param progressCallback Called with the progress of the creation.
   */
  public fun createContentPositionTimeline(
    readerDocuments: List<ReaderDocument>,
    options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(),
    onSuccess: (ContentPositionTimeline) -> Unit,
    onError: (TelnetroException) -> Unit,
    progressCallback: (Double) -> Unit = {},
  )

  /**
   * Create a timeline for a media overlay. [SyncMediaTimeline]
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to construct a timeline from.
   * @param config Timeline configuration.
   * @param progressCallback Called with the progress of the creation.
   * @return A result holding the [SyncMediaTimeline] if successful.
   */
  public suspend fun createMediaOverlaySyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    config: MediaOverlaySyncMediaTimelineConfiguration,
    progressCallback: (Double) -> Unit = {},
  ): TelnetroResult<SyncMediaTimeline>

  /**
   * Create a timeline for a media overlay. [SyncMediaTimeline]
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to construct a timeline from.
   * @param config Timeline configuration.
   * @param onSuccess Callback called on success with the result of the operation [SyncMediaTimeline]
   * @param onError Callback called on error with the relevant [TelnetroException]
   * @param progressCallback Called with the progress of the creation.
   */
  public fun createMediaOverlaySyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    config: MediaOverlaySyncMediaTimelineConfiguration,
    onSuccess: (SyncMediaTimeline) -> Unit,
    onError: (TelnetroException) -> Unit,
    progressCallback: (Double) -> Unit = {},
  )

  /**
   * Create a timeline for a media overlay. [SyncMediaTimeline]
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to construct a timeline from.
   * @param onSuccess Callback called on success with the result of the operation [SyncMediaTimeline]
   * @param onError Callback called on error with the relevant [TelnetroException]
   * @param progressCallback Called with the progress of the creation.
   */
  public fun createMediaOverlaySyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    onSuccess: (SyncMediaTimeline) -> Unit,
    onError: (TelnetroException) -> Unit,
    progressCallback: (Double) -> Unit = {},
  )

  /**
   * Create a timeline for a media overlay. [SyncMediaTimeline]
   *
   * @param readerDocuments Reader documents that represent the content of the book. These can either be the reader documents already created or reader documents that you would like to construct a timeline from.
   * @param progressCallback Called with the progress of the creation.
   * @return A result holding the [SyncMediaTimeline] if successful.
   */
  public suspend fun createMediaOverlaySyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    progressCallback: (Double) -> Unit = {},
  ): TelnetroResult<SyncMediaTimeline>

  /**
   * Destroy sync media timeline and free up resources.
   */
  public fun destroySyncMediaTimeline(timeline: SyncMediaTimeline)
}
