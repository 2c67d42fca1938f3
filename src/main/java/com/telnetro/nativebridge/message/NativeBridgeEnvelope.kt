/*
 * Converts each message passing over the native bridge to and from Jackson JSON. A message is a
 * numeric id, an envelope type, an optional channel and a payload. The companion's parse reads the
 * required fields from an ObjectNode and picks a concrete payload parser by the string in the
 * payload's own "type" field, using one large branch table. serialize does the reverse, writing
 * the same keys into a JsonGenerator. The caller must already have opened an object on that
 * generator and must close it afterwards. Each field is decoded or encoded by its own type's parse
 * or serialize, so this class only sets field names, order and presence.
 */
package com.telnetro.nativebridge.message

import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Holds one payload with its routing fields. As a data class, equality, hashCode and copy cover
 * all four properties, so two envelopes with the same id, type and payload but different channels
 * are not equal. channel defaults to null, so callers can build an envelope from three values.
 * serialize then leaves the channel key out, and parse turns an absent key back into null, so such
 * an envelope comes back from a round trip with channel still null. Neither parse nor serialize
 * checks the id for range or uniqueness; it passes through unchanged.
 */
data class NativeBridgeEnvelope(
  val id: Int,
  val type: NativeEnvelopeType,
  val data: NativeBridgeMessage,
  val channel: NativeBridgeChannelId? = null,
) {
  /**
   * Holds the decoding side, so an envelope can be built from JSON without an existing instance;
   * parse is the counterpart of the instance method serialize further down.
   */
  companion object {
    /**
     * Reads the fields in a fixed order: id, type, data, then channel. When several required keys
     * are missing, the IOException names the first one in that order; an object lacking both id
     * and data fails with the 'id' message. Exceptions thrown inside NativeEnvelopeType.parse or a
     * payload parser pass through unchanged. The constructor is reached only after every field has
     * decoded, so the caller gets either a whole envelope or an exception, never a partly filled
     * one.
     */
    fun parse(node: ObjectNode): NativeBridgeEnvelope {
      // node.get returns null only when the key is absent, and only that case reaches the
      // IOException. Any present value goes to asInt, which does not throw. A number such as 7
      // gives 7, and text holding digits such as "12" gives 12. Non-numeric text, an explicit JSON
      // null, an array or an object all give 0. An id of 0 can therefore mean the sender wrote 0
      // or wrote something that is not a number.
      val id: Int = (node.get("id") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'id'")).asInt()
      // Only the presence of the key is checked here. The raw node, whatever its JSON kind, goes
      // straight to NativeEnvelopeType.parse, which decides what it accepts. This envelope-level
      // type is separate from the "type" string inside data: the branch table below looks only at
      // the inner one, never at this value.
      val type: NativeEnvelopeType = NativeEnvelopeType.parse(
        node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'type'")
      )
      // run keeps the intermediate objectNode local to this block, so only the decoded payload
      // leaves it; the value of the when expression becomes the block's result and is typed as the
      // common NativeBridgeMessage.
      val data: NativeBridgeMessage = run {
        // Two checks run in turn. A missing data key throws the 'data' missing message. A present
        // key holding an array, string, number or JSON null throws the 'Expected an object'
        // message with the node's text appended, for example Actual: [1,2]. Only an ObjectNode
        // gets through, which every payload parser in the table below requires as its argument.
        val objectNode = (node.get("data") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'data'"))
          .let { if (it is ObjectNode) it else throw IOException("JsonParser: Expected an object when parsing NativeBridgeMessage. Actual: $it") }
        // Dispatches on the payload's "type" text using exact, case-sensitive string equality, and
        // the whole data object, including that "type" field, goes to the chosen parser. asText
        // turns a non-text discriminator into its printed form, so 5 becomes "5". That value, like
        // any spelling not listed such as "iViewNextRequest", reaches else and raises an
        // IOException that quotes it. This one table serves every payload family, whatever
        // direction its class name suggests. A message kind without a line here is always rejected
        // by the else branch.
        when (val typeDiscriminator = objectNode.get("type").asText()) {
          "IViewSetAllowedGestureTypesNotification" -> ViewOutgoingNotification.SetAllowedGestureTypes.parse(objectNode)
          "IReaderPublicationNavigationRequest" -> ReaderPublicationOutgoingRequest.Navigation.parse(objectNode)
          "IViewSetActiveRendererNotification" -> ViewOutgoingNotification.SetActiveRenderer.parse(objectNode)
          "IReaderPublicationLocationCollapseToEndRequest" -> ReaderPublicationOutgoingRequest.LocationCollapseToEnd.parse(objectNode)
          "IReaderPublicationCreateTtsSyncMediaTimelineResponse" -> ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline.parse(objectNode)
          "IReaderPublicationLocationCollapseToStartRequest" -> ReaderPublicationOutgoingRequest.LocationCollapseToStart.parse(objectNode)
          "ISyncMediaFetchTimelineRangeRequest" -> SyncMediaOutgoingRequest.FetchTimelineRange.parse(objectNode)
          "IReaderPublicationLocationIsAfterRequest" -> ReaderPublicationOutgoingRequest.LocationIsAfter.parse(objectNode)
          "IContentPositionTimelineFetchLocatorResponse" -> ContentPositionTimelineIncomingResponse.FetchLocator.parse(objectNode)
          "IContentPositionTimelineIntersectsLocatorRequest" -> ContentPositionTimelineOutgoingRequest.IntersectsLocator.parse(objectNode)
          "ISyncMediaReaderViewSynchronizationStateChangedNotification" -> SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged.parse(objectNode)
          "ITtsSetPlaybackRateNotification" -> TtsIncomingNotification.SetPlaybackRate.parse(objectNode)
          "IViewZoomToClientRectRequest" -> ViewOutgoingRequest.ZoomToClientRect.parse(objectNode)
          "ISearchIteratorNextResponse" -> SearchIncomingResponse.IteratorNext.parse(objectNode)
          "IReadingSystemEngineCreateSyncMediaPlayerNotification" -> ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer.parse(objectNode)
          "ITtsDestroyNotification" -> TtsIncomingNotification.Destroy.parse(objectNode)
          "ITtsOnUtteranceEndNotification" -> TtsOutgoingNotification.OnUtteranceEnd.parse(objectNode)
          "ISearchAgentRemoveAnnotationsNotification" -> SearchIncomingNotification.AgentRemoveAnnotations.parse(objectNode)
          "IReaderPublicationResourceStreamNextRequest" -> ReaderPublicationOutgoingRequest.ResourceStreamNext.parse(objectNode)
          "IReaderPublicationDecryptResourceRequest" -> ReaderPublicationIncomingRequest.DecryptResource.parse(objectNode)
          "ITtsPauseNotification" -> TtsIncomingNotification.Pause.parse(objectNode)
          "IRandomAccessDataSourceFetchResponse" -> RandomAccessDataSourceOutgoingResponse.Fetch.parse(objectNode)
          "IContentPositionTimelineFetchTimelineRangeResponse" -> ContentPositionTimelineIncomingResponse.FetchTimelineRange.parse(objectNode)
          "IViewCreateAnnotationLayerNotification" -> ViewOutgoingNotification.CreateAnnotationLayer.parse(objectNode)
          "ISearchDestroyTextQueryNotification" -> SearchOutgoingNotification.DestroyQuery.parse(objectNode)
          "IViewRendererScrollEventNotification" -> ViewIncomingNotification.RendererScrollEvent.parse(objectNode)
          "IReaderPublicationContentPositionTimelineCreateProgressNotification" -> ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress.parse(objectNode)
          "IViewRefreshNotification" -> ViewOutgoingNotification.Refresh.parse(objectNode)
          "ISearchAgentReplaceAnnotationsNotification" -> SearchIncomingNotification.AgentReplaceAnnotations.parse(objectNode)
          "ISyncMediaSegmentFinishedNotification" -> SyncMediaIncomingNotification.SegmentFinished.parse(objectNode)
          "IViewPageProgressionTimelineRecalculatingNotification" -> ViewIncomingNotification.PageProgressionTimelineRecalculating.parse(objectNode)
          "IConsoleNotification" -> ConsoleNotification.parse(objectNode)
          "IViewFocusOnReadingPositionRequest" -> ViewOutgoingRequest.FocusOnReadingPosition.parse(objectNode)
          "IViewSetContentDocumentEventHandlersEnabledNotification" -> ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled.parse(objectNode)
          "ISyncMediaPauseNotification" -> SyncMediaOutgoingNotification.Pause.parse(objectNode)
          "IViewFetchRectsForVisibleContentRequest" -> ViewOutgoingRequest.FetchRectsForVisibleContent.parse(objectNode)
          "IReaderPublicationLocationFetchReaderDocumentsRequest" -> ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments.parse(objectNode)
          "IReaderPublicationLocationTextContentAfterRequest" -> ReaderPublicationOutgoingRequest.LocationTextContentAfter.parse(objectNode)
          "ITtsSetMutedNotification" -> TtsIncomingNotification.SetMuted.parse(objectNode)
          "IAnnotationLayerSetDefaultViewAnnotationOptionsNotification" -> AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions.parse(objectNode)
          "IReadingSystemEngineLoadPdfRequest" -> ReadingSystemEngineOutgoingRequest.LoadPdf.parse(objectNode)
          "ISyncMediaSegmentActiveNotification" -> SyncMediaIncomingNotification.SegmentActive.parse(objectNode)
          "ISearchIteratorTakeRemainingRequest" -> SearchOutgoingRequest.IteratorTakeRemaining.parse(objectNode)
          "ISyncMediaErrorNotification" -> SyncMediaIncomingNotification.Error.parse(objectNode)
          "IReaderPublicationLocationContainsRequest" -> ReaderPublicationOutgoingRequest.LocationContains.parse(objectNode)
          "IViewZoomToClientPositionResponse" -> ViewIncomingResponse.ZoomToClientPosition.parse(objectNode)
          "IViewFetchRectsForVisibleContentResponse" -> ViewIncomingResponse.FetchRectsForVisibleContent.parse(objectNode)
          "IReaderPublicationNavigationResponse" -> ReaderPublicationIncomingResponse.Navigation.parse(objectNode)
          "ISearchCreateTextQueryNotification" -> SearchOutgoingNotification.CreateTextQuery.parse(objectNode)
          "ISyncMediaSetMutedNotification" -> SyncMediaOutgoingNotification.SetMuted.parse(objectNode)
          "IReaderPublicationLocationIntersectsRequest" -> ReaderPublicationOutgoingRequest.LocationIntersects.parse(objectNode)
          "IViewZoomToPublicationViewportRectRequest" -> ViewOutgoingRequest.ZoomToPublicationViewportRect.parse(objectNode)
          "IReaderPublicationLocationEqualsRequest" -> ReaderPublicationOutgoingRequest.LocationEquals.parse(objectNode)
          "ITtsAddUtteranceNotification" -> TtsIncomingNotification.AddUtterance.parse(objectNode)
          "IReadingSystemEngineLoadPdfResponse" -> ReadingSystemEngineIncomingResponse.LoadPdf.parse(objectNode)
          "ITtsPlayNotification" -> TtsIncomingNotification.Play.parse(objectNode)
          "IViewSwipeNavigationGestureProgressNotification" -> ViewIncomingNotification.SwipeNavigationGestureProgress.parse(objectNode)
          "IViewScrollByResponse" -> ViewIncomingResponse.ScrollBy.parse(objectNode)
          "IViewSetContentOnLoadingNotification" -> ViewOutgoingNotification.SetContentOnLoading.parse(objectNode)
          "IViewMediaElementEventNotification" -> ViewIncomingNotification.MediaElementEvent.parse(objectNode)
          "IViewSetResponsiveNotification" -> ViewOutgoingNotification.SetResponsive.parse(objectNode)
          "IReaderPublicationEpubFetchLocatorFromHrefRequest" -> ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref.parse(objectNode)
          "IViewFetchPositionFromLocatorRequest" -> ViewOutgoingRequest.FetchPositionFromLocator.parse(objectNode)
          "ISyncMediaAttemptReaderViewSynchronizationNotification" -> SyncMediaOutgoingNotification.AttemptReaderViewSynchronization.parse(objectNode)
          "ISyncMediaSetPlaybackRangeNotification" -> SyncMediaOutgoingNotification.SetPlaybackRange.parse(objectNode)
          "IReaderPublicationResourceStreamNextResponse" -> ReaderPublicationIncomingResponse.ResourceStreamNext.parse(objectNode)
          "ITtsSetVolumeNotification" -> TtsIncomingNotification.SetVolume.parse(objectNode)
          "IContentPositionTimelineFetchTimelinePositionRequest" -> ContentPositionTimelineOutgoingRequest.FetchTimelinePosition.parse(objectNode)
          "IViewNextRequest" -> ViewOutgoingRequest.Next.parse(objectNode)
          "IAnnotationLayerSetVisibleNotification" -> AnnotationLayerOutgoingNotification.SetVisible.parse(objectNode)
          "IReaderPublicationDecryptResourceResponse" -> ReaderPublicationOutgoingResponse.DecryptResource.parse(objectNode)
          "IViewClearContentSelectionNotification" -> ViewOutgoingNotification.ClearContentSelection.parse(objectNode)
          "IChannelReadyNotification" -> BridgeReadyNotification.parse(objectNode)
          "IViewRemoveRendererNotification" -> ViewOutgoingNotification.RemoveRenderer.parse(objectNode)
          "IViewModelStateDataChangedNotification" -> ViewIncomingNotification.ModelStateDataChanged.parse(objectNode)
          "IViewFetchLocatorFromPageIndexResponse" -> ViewIncomingResponse.FetchLocatorFromPageIndex.parse(objectNode)
          "IViewPageProgressionTimelineRecalculatedNotification" -> ViewIncomingNotification.PageProgressionTimelineRecalculated.parse(objectNode)
          "IViewZoomToEventPositionResponse" -> ViewIncomingResponse.ZoomToEventPosition.parse(objectNode)
          "ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification" -> SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions.parse(objectNode)
          "ISyncMediaSeekingNotification" -> SyncMediaIncomingNotification.Seeking.parse(objectNode)
          "IReadingSystemEngineLoadEpubWithResourceProviderResponse" -> ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider.parse(objectNode)
          "ITtsOnUtterancePausedNotification" -> TtsOutgoingNotification.OnUtterancePaused.parse(objectNode)
          "IViewPreviousRequest" -> ViewOutgoingRequest.Previous.parse(objectNode)
          "ITtsClearAndPauseNotification" -> TtsIncomingNotification.ClearAndPause.parse(objectNode)
          "IViewAddCustomCssNotification" -> ViewOutgoingNotification.AddCustomCss.parse(objectNode)
          "IReaderPublicationDestroySyncMediaTimelineNotification" -> ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline.parse(objectNode)
          "IViewSetContentOnLicenseGracePeriodExpiredNotification" -> ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired.parse(objectNode)
          "IViewRendererScrollEndedEventNotification" -> ViewIncomingNotification.RendererScrollEndedEvent.parse(objectNode)
          "IViewSetContentSelectionEnabledNotification" -> ViewOutgoingNotification.SetContentSelectionEnabled.parse(objectNode)
          "IReaderPublicationLocationCollapseToEndResponse" -> ReaderPublicationIncomingResponse.LocationCollapseToEnd.parse(objectNode)
          "ISearchIteratorTakeRemainingResponse" -> SearchIncomingResponse.IteratorTakeRemaining.parse(objectNode)
          "IReaderPublicationSyncMediaTimelineCreateProgressNotification" -> ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress.parse(objectNode)
          "ISyncMediaTimelinePositionChangedNotification" -> SyncMediaIncomingNotification.TimelinePositionChanged.parse(objectNode)
          "IContentPositionTimelineFetchLocatorRequest" -> ContentPositionTimelineOutgoingRequest.FetchLocator.parse(objectNode)
          "ISyncMediaPlayEventNotification" -> SyncMediaIncomingNotification.PlayEvent.parse(objectNode)
          "IViewSetContentOnEmptyPageNotification" -> ViewOutgoingNotification.SetContentOnEmptyPage.parse(objectNode)
          "IReaderPublicationLocationTextContentResponse" -> ReaderPublicationIncomingResponse.LocationTextContent.parse(objectNode)
          "IViewSetMarginsNotification" -> ViewOutgoingNotification.SetMargins.parse(objectNode)
          "IViewMouseEngineEventNotification" -> ViewIncomingNotification.MouseEngineEvent.parse(objectNode)
          "IAnnotationLayerCreateViewAnnotationsNotification" -> AnnotationLayerOutgoingNotification.CreateViewAnnotations.parse(objectNode)
          "IReaderPublicationSetEpubOptionsNotification" -> ReaderPublicationOutgoingNotification.SetEpubOptions.parse(objectNode)
          "IReaderPublicationCreateEpubSyncMediaTimelineResponse" -> ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline.parse(objectNode)
          "IViewPointerEngineEventNotification" -> ViewIncomingNotification.PointerEngineEvent.parse(objectNode)
          "IViewNavigationEndedEngineEventNotification" -> ViewIncomingNotification.NavigationEndedEngineEvent.parse(objectNode)
          "IReadingSystemEngineLoadEpubRequest" -> ReadingSystemEngineOutgoingRequest.LoadEpub.parse(objectNode)
          "IViewPageProgressionTimelineVisibleRangeChangedNotification" -> ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged.parse(objectNode)
          "ISyncMediaSetPlaybackRateNotification" -> SyncMediaOutgoingNotification.SetPlaybackRate.parse(objectNode)
          "IViewZoomToClientPositionRequest" -> ViewOutgoingRequest.ZoomToClientPosition.parse(objectNode)
          "IViewKeyboardEngineEventNotification" -> ViewIncomingNotification.KeyboardEngineEvent.parse(objectNode)
          "IViewNavigationIntentNotification" -> ViewIncomingNotification.NavigationIntent.parse(objectNode)
          "IReadingSystemEngineLoadEpubWithResourceProviderRequest" -> ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider.parse(objectNode)
          "IReadingSystemEngineConfigurationNotification" -> ReadingSystemEngineOutgoingNotification.Configuration.parse(objectNode)
          "ISearchIteratorNextRequest" -> SearchOutgoingRequest.IteratorNext.parse(objectNode)
          "IViewRemoveRendererResponse" -> ViewIncomingResponse.RemoveRenderer.parse(objectNode)
          "ISyncMediaPlayNotification" -> SyncMediaOutgoingNotification.Play.parse(objectNode)
          "IReaderPublicationLocationCollapseToStartResponse" -> ReaderPublicationIncomingResponse.LocationCollapseToStart.parse(objectNode)
          "ISyncMediaSegmentDurationChangedNotification" -> SyncMediaIncomingNotification.SegmentDurationChanged.parse(objectNode)
          "IViewZoomToPublicationViewportPositionRequest" -> ViewOutgoingRequest.ZoomToPublicationViewportPosition.parse(objectNode)
          "IViewNavigationStartedEngineEventNotification" -> ViewIncomingNotification.NavigationStartedEngineEvent.parse(objectNode)
          "IViewSetContentOnActiveRendererMissingNotification" -> ViewOutgoingNotification.SetContentOnActiveRendererMissing.parse(objectNode)
          "ISyncMediaPausedEventNotification" -> SyncMediaIncomingNotification.PausedEvent.parse(objectNode)
          "IAnnotationLayerSetViewAnnotationOptionsNotification" -> AnnotationLayerOutgoingNotification.SetViewAnnotationOptions.parse(objectNode)
          "ISyncMediaFetchTimelineRangeResponse" -> SyncMediaIncomingResponse.FetchTimelineRange.parse(objectNode)
          "ISearchIteratorTakeRequest" -> SearchOutgoingRequest.IteratorTake.parse(objectNode)
          "IReaderPublicationEpubFetchLocatorFromHrefResponse" -> ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref.parse(objectNode)
          "IViewSetRendererOptionsNotification" -> ViewOutgoingNotification.SetRendererOptions.parse(objectNode)
          "IReaderPublicationLocationCreateRangeResponse" -> ReaderPublicationIncomingResponse.LocationCreateRange.parse(objectNode)
          "IReaderPublicationLocationTextContentRequest" -> ReaderPublicationOutgoingRequest.LocationTextContent.parse(objectNode)
          "ISyncMediaRangeRemovedNotification" -> SyncMediaIncomingNotification.RangeRemoved.parse(objectNode)
          "IViewDestroyAnnotationLayerNotification" -> ViewOutgoingNotification.DestroyAnnotationLayer.parse(objectNode)
          "ISearchDestroyIteratorNotification" -> SearchOutgoingNotification.DestroyIterator.parse(objectNode)
          "IReaderPublicationFetchNavigationItemReferencesRequest" -> ReaderPublicationOutgoingRequest.FetchNavigationItemReferences.parse(objectNode)
          "IViewGotoStartResponse" -> ViewIncomingResponse.GotoStart.parse(objectNode)
          "IReaderPublicationSetPdfOptionsNotification" -> ReaderPublicationOutgoingNotification.SetPdfOptions.parse(objectNode)
          "IAnnotationLayerDestroyAllViewAnnotationsNotification" -> AnnotationLayerOutgoingNotification.DestroyAllViewAnnotations.parse(objectNode)
          "IContentPositionTimelineFetchLocatorAsRangeResponse" -> ContentPositionTimelineIncomingResponse.FetchLocatorAsRange.parse(objectNode)
          "IViewAddRendererNotification" -> ViewOutgoingNotification.AddRenderer.parse(objectNode)
          "IViewGoToStartRequest" -> ViewOutgoingRequest.GoToStart.parse(objectNode)
          "IViewSetReaderDocumentsNotification" -> ViewOutgoingNotification.SetReaderDocuments.parse(objectNode)
          "IReaderPublicationLocationIntersectsResponse" -> ReaderPublicationIncomingResponse.LocationIntersects.parse(objectNode)
          "IAnnotationLayerViewAnnotationInViewNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationInView.parse(objectNode)
          "ITtsOnUtteranceBoundaryNotification" -> TtsOutgoingNotification.OnUtteranceBoundary.parse(objectNode)
          "ISyncMediaWaitingNotification" -> SyncMediaIncomingNotification.Waiting.parse(objectNode)
          "IReaderPublicationLocationIsBeforeRequest" -> ReaderPublicationOutgoingRequest.LocationIsBefore.parse(objectNode)
          "IViewZoomToPublicationViewportRectResponse" -> ViewIncomingResponse.ZoomToPublicationViewportRect.parse(objectNode)
          "IReadingSystemEngineDestroySyncMediaPlayerNotification" -> ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer.parse(objectNode)
          "IReaderPublicationLocationIsAfterResponse" -> ReaderPublicationIncomingResponse.LocationIsAfter.parse(objectNode)
          "IReaderPublicationLocationCreateRangeRequest" -> ReaderPublicationOutgoingRequest.LocationCreateRange.parse(objectNode)
          "IAnnotationLayerSetLayerOptionsNotification" -> AnnotationLayerOutgoingNotification.SetLayerOptions.parse(objectNode)
          "IReaderPublicationLocationTextContentBeforeResponse" -> ReaderPublicationIncomingResponse.LocationTextContentBefore.parse(objectNode)
          "ISyncMediaReadyNotification" -> SyncMediaIncomingNotification.Ready.parse(objectNode)
          "IViewFetchLocatorFromPositionRequest" -> ViewOutgoingRequest.FetchLocatorFromPosition.parse(objectNode)
          "IReaderPublicationResourceStreamStartResponse" -> ReaderPublicationIncomingResponse.ResourceStreamStart.parse(objectNode)
          "ISyncMediaSeekedNotification" -> SyncMediaIncomingNotification.Seeked.parse(objectNode)
          "IContentPositionTimelineIntersectsLocatorResponse" -> ContentPositionTimelineIncomingResponse.IntersectsLocator.parse(objectNode)
          "INativeBridgeErrorResponse" -> NativeBridgeErrorResponse.parse(objectNode)
          "ISyncMediaRemovePlaybackRangeNotification" -> SyncMediaOutgoingNotification.RemovePlaybackRange.parse(objectNode)
          "IViewFetchPositionFromLocatorResponse" -> ViewIncomingResponse.FetchPositionFromLocator.parse(objectNode)
          "IReaderPublicationCreatePdfContentPositionTimelineRequest" -> ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline.parse(objectNode)
          "IContentPositionTimelineFetchTimelineRangeRequest" -> ContentPositionTimelineOutgoingRequest.FetchTimelineRange.parse(objectNode)
          "IReaderPublicationCreateEpubContentPositionTimelineResponse" -> ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline.parse(objectNode)
          "IViewGotoResponse" -> ViewIncomingResponse.Goto.parse(objectNode)
          "IContentPositionTimelineFetchLocatorAsRangeRequest" -> ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange.parse(objectNode)
          "IReadingSystemEngineLoadEpubResponse" -> ReadingSystemEngineIncomingResponse.LoadEpub.parse(objectNode)
          "IViewZoomToPublicationViewportPositionResponse" -> ViewIncomingResponse.ZoomToPublicationViewportPosition.parse(objectNode)
          "ISyncMediaFetchTimelinePositionRequest" -> SyncMediaOutgoingRequest.FetchTimelinePosition.parse(objectNode)
          "ISyncMediaFetchLocatorRequest" -> SyncMediaOutgoingRequest.FetchLocator.parse(objectNode)
          "ISyncMediaFetchTimelinePositionResponse" -> SyncMediaIncomingResponse.FetchTimelinePosition.parse(objectNode)
          "IViewSetRefreshOnResizeEnabledNotification" -> ViewOutgoingNotification.SetRefreshOnResizeEnabled.parse(objectNode)
          "IAnnotationLayerViewAnnotationContextMenuEventNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent.parse(objectNode)
          "ISearchDestroyAgentNotification" -> SearchOutgoingNotification.DestroyAgent.parse(objectNode)
          "IRandomAccessDataSourceFetchRequest" -> RandomAccessDataSourceIncomingRequest.Fetch.parse(objectNode)
          "IReaderPublicationLocationContainsResponse" -> ReaderPublicationIncomingResponse.LocationContains.parse(objectNode)
          "ISyncMediaSetVolumeNotification" -> SyncMediaOutgoingNotification.SetVolume.parse(objectNode)
          "IViewPreviousResponse" -> ViewIncomingResponse.Previous.parse(objectNode)
          "IReaderPublicationLocationFetchReaderDocumentsResponse" -> ReaderPublicationIncomingResponse.LocationFetchReaderDocuments.parse(objectNode)
          "IAnnotationLayerViewAnnotationClickEventNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationClickEvent.parse(objectNode)
          "IAnnotationLayerDestroyViewAnnotationNotification" -> AnnotationLayerOutgoingNotification.DestroyViewAnnotation.parse(objectNode)
          "IReaderPublicationFetchNavigationItemReferencesResponse" -> ReaderPublicationIncomingResponse.FetchNavigationItemReferences.parse(objectNode)
          "IResourceProviderFetchZipArchiveInformationResponse" -> ResourceProviderIncomingResponse.FetchZipArchiveInformation.parse(objectNode)
          "ISearchIteratorTakeResponse" -> SearchIncomingResponse.IteratorTake.parse(objectNode)
          "IReaderPublicationLocationEqualsResponse" -> ReaderPublicationIncomingResponse.LocationEquals.parse(objectNode)
          "IReadingSystemEngineLicenseEventNotification" -> ReadingSystemEngineIncomingNotification.LicenseEvent.parse(objectNode)
          "ISearchAgentSetQueryNotification" -> SearchOutgoingNotification.AgentSetQuery.parse(objectNode)
          "ITtsOnUtteranceErrorNotification" -> TtsOutgoingNotification.OnUtteranceError.parse(objectNode)
          "IContentPositionTimelineFetchTimelinePositionResponse" -> ContentPositionTimelineIncomingResponse.FetchTimelinePosition.parse(objectNode)
          "IViewScrollByRequest" -> ViewOutgoingRequest.ScrollBy.parse(objectNode)
          "ISyncMediaSeekToPreviousSegmentNotification" -> SyncMediaOutgoingNotification.SeekToPreviousSegment.parse(objectNode)
          "IViewSelectionChangedNotification" -> ViewIncomingNotification.SelectionChanged.parse(objectNode)
          "IReaderPublicationResourceStreamStartRequest" -> ReaderPublicationOutgoingRequest.ResourceStreamStart.parse(objectNode)
          "IReaderPublicationCreateEpubContentPositionTimelineRequest" -> ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline.parse(objectNode)
          "IViewNextResponse" -> ViewIncomingResponse.Next.parse(objectNode)
          "IViewSetViewOptionsNotification" -> ViewOutgoingNotification.SetViewOptions.parse(objectNode)
          "IViewActiveGestureTypeChangedNotification" -> ViewIncomingNotification.ActiveGestureTypeChanged.parse(objectNode)
          "IReaderPublicationCreateEpubSyncMediaTimelineRequest" -> ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline.parse(objectNode)
          "ISyncMediaFetchLocatorResponse" -> SyncMediaIncomingResponse.FetchLocator.parse(objectNode)
          "ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification" -> SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior.parse(objectNode)
          "ISyncMediaRangeEndReachedNotification" -> SyncMediaIncomingNotification.RangeEndReached.parse(objectNode)
          "IViewApplyTransformRequest" -> ViewOutgoingRequest.ApplyTransform.parse(objectNode)
          "ISyncMediaSeekToTimelinePositionNotification" -> SyncMediaOutgoingNotification.SeekToTimelinePosition.parse(objectNode)
          "IViewZoomToClientRectResponse" -> ViewIncomingResponse.ZoomToClientRect.parse(objectNode)
          "IViewGoToRequest" -> ViewOutgoingRequest.GoTo.parse(objectNode)
          "IReaderPublicationCreatePdfContentPositionTimelineResponse" -> ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline.parse(objectNode)
          "IViewFetchLocatorFromPositionResponse" -> ViewIncomingResponse.FetchLocatorFromPosition.parse(objectNode)
          "IViewSetContentOnLoadErrorNotification" -> ViewOutgoingNotification.SetContentOnLoadError.parse(objectNode)
          "ISyncMediaSeekToNextSegmentNotification" -> SyncMediaOutgoingNotification.SeekToNextSegment.parse(objectNode)
          "IViewApplyTransformResponse" -> ViewIncomingResponse.ApplyTransform.parse(objectNode)
          "IViewZoomToEventPositionRequest" -> ViewOutgoingRequest.ZoomToEventPosition.parse(objectNode)
          "ISyncMediaSeekToApproximateElapsedTimeNotification" -> SyncMediaOutgoingNotification.SeekToApproximateElapsedTime.parse(objectNode)
          "IViewSetSyncMediaPlayerNotification" -> ViewOutgoingNotification.SetSyncMediaPlayer.parse(objectNode)
          "ISearchCreateAgentNotification" -> SearchOutgoingNotification.CreateAgent.parse(objectNode)
          "IViewRemoveActiveTransformRequest" -> ViewOutgoingRequest.RemoveActiveTransform.parse(objectNode)
          "IReaderPublicationCreateTtsSyncMediaTimelineRequest" -> ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline.parse(objectNode)
          "IReaderPublicationLocationTextContentBeforeRequest" -> ReaderPublicationOutgoingRequest.LocationTextContentBefore.parse(objectNode)
          "IReaderPublicationLocationTextContentAfterResponse" -> ReaderPublicationIncomingResponse.LocationTextContentAfter.parse(objectNode)
          "IViewFetchLocatorFromPageIndexRequest" -> ViewOutgoingRequest.FetchLocatorFromPageIndex.parse(objectNode)
          "ISearchExecuteQueryNotification" -> SearchOutgoingNotification.ExecuteQuery.parse(objectNode)
          "IViewFocusOnReadingPositionResponse" -> ViewIncomingResponse.FocusOnReadingPosition.parse(objectNode)
          "IReadingSystemEngineUnloadPublicationNotification" -> ReadingSystemEngineOutgoingNotification.UnloadPublication.parse(objectNode)
          "IViewRemoveActiveTransformResponse" -> ViewIncomingResponse.RemoveActiveTransform.parse(objectNode)
          "IReaderPublicationLocationIsBeforeResponse" -> ReaderPublicationIncomingResponse.LocationIsBefore.parse(objectNode)
          "IResourceProviderFetchZipArchiveInformationRequest" -> ResourceProviderOutgoingRequest.FetchZipArchiveInformation.parse(objectNode)
          else -> throw IOException("JsonParser: Unknown subtype value when parsing NativeBridgeMessage: '$typeDiscriminator'")
        }
      }
      // channel is optional. An absent key gives null without calling NativeBridgeChannelId.parse,
      // which matches the constructor default and the omission in serialize. Any key that is
      // present, even one holding JSON null, is handed to that parser whatever its JSON kind, and
      // its result or exception decides the outcome.
      val channel = node.get("channel")?.let { NativeBridgeChannelId.parse(it) }
      // The constructor adds no checks of its own, so the envelope holds exactly the four values
      // the field parsers returned, in the same order as the properties.
      return NativeBridgeEnvelope(id, type, data, channel)
    }
  }

  /**
   * Writes only the envelope's fields, with no braces around the envelope itself, so the caller
   * must call writeStartObject before this and writeEndObject after. Outside an object context,
   * Jackson rejects the first writeFieldName. Fields go out in the order id, type, data, then
   * channel when present, with the same keys that parse looks up. parse reads keys by name, so the
   * order is a convention here rather than a requirement of the reader.
   */
  fun serialize(generator: JsonGenerator) {
    // The key must be exactly "id" because parse looks it up by that literal. A different spelling
    // would make parse fail with the 'id' missing message.
    generator.writeFieldName("id")
    // The id is written as a plain JSON integer, which is the form asInt in parse reads back
    // unchanged: 42 is written as 42 and parsed as 42. Any negative value also survives the trip.
    generator.writeNumber(id)

    // The envelope type gets its key here, but its value comes entirely from the next call.
    generator.writeFieldName("type")
    // NativeEnvelopeType.serialize must write exactly one JSON value after the field name. Writing
    // none would make the following writeFieldName fail, because Jackson expects a value at that
    // point. Writing more than one would likewise leave the generator out of step.
    type.serialize(generator)

    // Unlike id, type and channel, the payload's enclosing braces are written by this method
    // rather than by the payload class itself.
    generator.writeFieldName("data")
    // Opening the object here means data.serialize only adds field names and values inside it. For
    // parse to read the result back, those fields have to include the "type" discriminator string
    // that the branch table matches, for example "IViewNextRequest".
    generator.writeStartObject()
    // The call dispatches on the runtime class of the payload this envelope holds, so the encoding
    // side needs no table like the one in parse; each payload class writes its own fields.
    data.serialize(generator)
    // Closing the payload object before the channel step makes the channel key land in the
    // envelope beside id, type and data rather than inside the payload, where parse would never
    // find it.
    generator.writeEndObject()
    // A null channel writes nothing at all, not even a JSON null. The key is then absent, and
    // parse restores null without calling NativeBridgeChannelId.parse.
    channel?.let {
      // The key and its value are written only together and only inside this non-null branch, so
      // the output never holds a channel key without a value.
      generator.writeFieldName("channel")
      // The value is written by NativeBridgeChannelId.serialize, which must produce a single JSON
      // value so that the caller's later writeEndObject closes the envelope cleanly.
      channel.serialize(generator)
    }
  }
}
