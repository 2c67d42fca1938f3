package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

interface ReaderPublication {
  /**
   * Retrieve the source publication used
   *
   * @return the source publication
   */
  val sourcePublication: Publication

  /**
   * The available content position timeline units for this publication
   */
  val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>

  /**
   * The available sync media formats for this publication
   */
  val availableSyncMediaFormats: List<SyncMediaFormat>

  /**
   * Locator URL that the getContentLocation results and the spine documents are resolved against,
   * as exposed by this publication.
   */
  val defaultLocatorUrl: String

  val spine: List<ReaderDocument>

  /**
   * Returns the content location for a specific locator
   *
   * @returns a ContentLocation object corresponding to the provided locator
   */
  fun getContentLocation(locator: SimpleLocatorData): ContentLocation

  /**
   * Fetch the navigation for the reader publication
   */
  suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData>
  /**
   * Callback form of the suspend overload above; exactly one of onSuccess or onError is expected
   * per call.
   */
  fun fetchPublicationNavigation(
    onSuccess: (ReaderPublicationNavigationData) -> Unit,
    onError: (TelnetroException) -> Unit
  )

  /**
   * Fetch the resource data for a given resource URL
   *
   * @param resourceUrl The resource URL that identifies the resource that is to be fetched
   */
  suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray>
  /**
   * Callback form of the suspend fetch; the resource bytes arrive through onSuccess and failures
   * through onError as TelnetroException.
   */
  fun fetchResourceData(
    resourceUrl: String,
    onSuccess: (ByteArray) -> Unit,
    onError: (TelnetroException) -> Unit
  )

  /**
   * Create a TTS sync media timeline for this publication
   */
  suspend fun createTtsSyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    config: TtsSyncMediaTimelineConfiguration,
    progressCallback: (progressPercentage: Double) -> Unit = {}
  ): TelnetroResult<SyncMediaTimeline>

  /**
   * Callback form of the suspend timeline builder. progressCallback reports a percentage while
   * building and defaults to a no-op, so callers may omit it.
   */
  fun createTtsSyncMediaTimeline(
    readerDocuments: List<ReaderDocument>,
    config: TtsSyncMediaTimelineConfiguration,
    onSuccess: (SyncMediaTimeline) -> Unit,
    onError: (TelnetroException) -> Unit,
    progressCallback: (progressPercentage: Double) -> Unit = {}
  )
}
