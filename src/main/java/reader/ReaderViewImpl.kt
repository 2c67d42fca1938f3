/*
 * Implements the reader view as a front for a message channel: setters and commands are checked
 * locally, then sent to viewChannel either as one-way notifications or as requests whose reply is
 * awaited. In the other direction, the channel calls back into this object, which registers itself
 * as the channel's interactor in init. Incoming events update a small local cache (viewState, the
 * current renderer, the active navigation action, the gesture type and the page-progression
 * timeline) and are then fanned out to one listener list per event kind. Each navigation or query
 * command has a suspend form that turns any thrown error into an error result, and a callback form
 * that hands that suspend form to a launch helper. Renderers and annotation layers are kept in
 * id-keyed maps, so ids coming from the channel can be resolved and instances from other views
 * rejected.
 */
package reader

import app.reader.PageProgressionTimelineAdapter

import app.reader.SyncMediaPlayerImpl
import app.reader.AnnotationLayerImpl
import app.reader.ViewTransformController
import app.reader.ReaderDocumentImpl
import app.reader.ViewOptionsProperty
import app.reader.RefreshOnResizeProperty
import app.reader.ContentSelectionProperty
import app.reader.DocumentEventHandlersProperty

import com.telnetro.core.base.Length
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewScrollStateData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePageData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.VisiblePagesOutdatedException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveRendererChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnKeyboardEventListener
import com.telnetro.readingsystem.listener.OnMediaElementEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnRendererScrollEventListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSwipeNavigationGestureProgressChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener
import app.bridge.channel.AnnotationLayerChannel
import app.bridge.channel.ReadingSystemEventListener
import app.bridge.channel.ViewChannel
import reader.ViewStateFactory
import zipresource.launchWithResultCallbacks
import zipresource.launchWithSuccessAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Plays three roles: the public view API, the receiver of channel events through
 * ReadingSystemEventListener, and the coroutine scope that the callback-style commands and
 * onNavigationIntent launch in.
 */
class ReaderViewImpl(internal val viewChannel: ViewChannel, private val annotationLayerChannel: AnnotationLayerChannel, private val ownerReadingSystemEngine: ReadingSystemEngine) : ReaderView, ReadingSystemEventListener, CoroutineScope {
    override var options: ReaderViewOptions by ViewOptionsProperty(ReaderViewOptions(), this)

    /**
     * Set in onNavigationStarted and reset to null in onNavigationEnded, so it is null before the
     * first start and after each end.
     */
    override var activeNavigationAction: NavigationAction? = null
        private set
    /**
     * Replaced by onPageProgressionTimeline and cleared by onScaleChanged. It is therefore null
     * before the first timeline arrives and again after each scale change until a new one is
     * delivered.
     */
    override var pageProgressionTimeline: PageProgressionTimelineAdapter? = null
        private set
    /**
     * Written only by onActiveGestureTypeChanged and null until the first such event.
     */
    override var activeGestureType: ReaderViewGestureType? = null
        private set

    /**
     * This flag and the two below start as true. They are stored by delegate objects that are
     * handed this view, so a write goes through the delegate rather than a plain field.
     */
    override var refreshOnResizeEnabled: Boolean by RefreshOnResizeProperty(true, this)

    override var contentSelectionEnabled: Boolean by ContentSelectionProperty(true, this)

    override var scriptedContentDocumentEventHandlersEnabled: Boolean by DocumentEventHandlersProperty(true, this)

    override var syncMediaPlayer: SyncMediaPlayer? = null
        set(value) {
            // Only players of the engine's own implementation are accepted, because the channel
            // identifies the player by its playerId. Null is allowed and clears the player.
            if (value != null && value !is SyncMediaPlayerImpl) {
                throw IllegalArgumentException("this player instance was not created by Telnetro ReadingSystemEngine")
            }
            field = value
            // The field is stored before the message is sent. For null, the notification carries a
            // null id.
            viewChannel.send(ViewOutgoingNotification.SetSyncMediaPlayer((value as? SyncMediaPlayerImpl)?.playerId))
        }

    // Internal state, changed without sending notifications to the view channel.
    private var currentRenderer: Renderer? = null
    /**
     * Starts true. Setting activeRenderer forces it to false directly, which bypasses the
     * responsiveRendererSelectionEnabled setter and so sends no extra SetActiveRenderer message.
     */
    private var responsiveSelection: Boolean = true

    override var activeRenderer: Renderer?
        get() = currentRenderer
        set(renderer) {
            // A non-null renderer must have been registered through addRenderer first. The check
            // is by id only, so another object with a registered id also passes.
            if (renderer != null && !rendererMap.containsKey(renderer.id)) {
                throw IllegalArgumentException("New renderer was not added to the this reader view instance!")
            }

            // Picking a renderer by hand always turns responsive selection off, even when the
            // renderer does not change. In that case no message is sent and no listener is called.
            responsiveSelection = false
            if (currentRenderer?.id != renderer?.id) {
                viewChannel.send(ViewOutgoingNotification.SetActiveRenderer(rendererId = renderer?.id))
                // Listeners run before currentRenderer is updated, so they get the old value as
                // the first argument, and activeRenderer still reads the old one during the
                // callback. Example: going from id 1 to id 2 sends SetActiveRenderer(2) and calls
                // each listener with (renderer 1, renderer 2).
                activeRendererListeners.forEach { it.onActiveRendererChanged(currentRenderer, renderer) }
                currentRenderer = renderer
            }
        }
    /**
     * Renderers added to this view, keyed by Renderer.id. onPageCountChanged also uses this map to
     * turn an incoming index into a renderer.
     */
    private val rendererMap: MutableMap<Int, Renderer> = mutableMapOf()
    override var responsiveRendererSelectionEnabled: Boolean
        get() = responsiveSelection
        set(value) {
            // Writing the current value again sends nothing.
            if (responsiveSelection == value) {
                return
            }
            if (value) {
                viewChannel.send(ViewOutgoingNotification.SetResponsive())
            } else {
                viewChannel.send(ViewOutgoingNotification.SetActiveRenderer(rendererId = currentRenderer?.id))
            }
            responsiveSelection = value
        }
    /**
     * Layers created by this view, keyed by layerId. destroyAnnotationLayer uses it to reject
     * layers made elsewhere.
     */
    private val annotationLayerMap: MutableMap<Int, AnnotationLayerImpl> = HashMap()

    /**
     * One list per event kind. Only the keyboard and renderer-scroll lists skip duplicates when
     * adding. In every other list, a listener added twice is called twice per event, and each
     * remove call takes out one occurrence.
     */
    private val activeRendererListeners: MutableList<OnActiveRendererChangedListener> = ArrayList()
    private val activeGestureTypeListeners: MutableList<OnActiveGestureTypeChangedListener> = ArrayList()
    private val readingPositionListeners: MutableList<OnReadingPositionChangedListener> = ArrayList()
    private val mouseEventListeners: MutableList<OnMouseEventListener> = ArrayList()
    private val pointerEventListeners: MutableList<OnPointerEventListener> = ArrayList()
    private val pageProgressionTimelineListeners: MutableList<OnPageProgressionTimelineEventListener> = ArrayList()
    private val selectionChangedListeners: MutableList<OnSelectionChangedListener> = ArrayList()
    private val navigationIntentListeners: MutableList<OnNavigationIntentEventListener> = ArrayList()
    private val canPerformNavigationListeners: MutableList<OnCanPerformNavigationChangedListener> = ArrayList()
    private val navigationStateListeners: MutableList<OnNavigationStateChangedListener> = ArrayList()
    private val transformListeners: MutableList<OnActiveTransformChangedListener> = ArrayList()
    private val renderingStateListeners: MutableList<OnRenderingStateChangedListener> = ArrayList()
    private val visibleContentListeners: MutableList<OnVisibleContentChangedListener> = ArrayList()
    private val mediaElementListeners: MutableList<OnMediaElementEventListener> = ArrayList()
    private val swipeNavigationProgressListeners: MutableList<OnSwipeNavigationGestureProgressChangedListener> = ArrayList()
    private val keyboardEventListeners: MutableList<OnKeyboardEventListener> = ArrayList()
    private val rendererScrollListeners: MutableList<OnRendererScrollEventListener> = ArrayList()

    /**
     * The last snapshot received in onReaderViewStateChanged. It starts as the factory's empty
     * state, and every read-only state getter below returns one of its fields.
     */
    private var viewState: ReaderViewStateData = ViewStateFactory.emptyViewState()

    override var readerDocuments: List<ReaderDocument> = emptyList()
        set(newReaderDocuments) {
            // Every document must belong to a publication that the owning engine lists.
            val allowedReaderPublications = ownerReadingSystemEngine.getReaderPublications()
            if (!allowedReaderPublications.containsAll(newReaderDocuments.map { it.readerPublication })) {
                throw TelnetroException("Cannot load readerDocuments from another ReadingSystemEngine instance.")
            }

            // All documents must share one publication, compared by reference with the first
            // entry's publication.
            if (newReaderDocuments.isNotEmpty()) {
                val firstEntryReaderPublication =  newReaderDocuments[0].readerPublication
                if (newReaderDocuments.drop(1).any { it.readerPublication !== firstEntryReaderPublication }) {
                    throw TelnetroException("It's currently not possible to load reader documents from multiple publication sources.")
                }
            }

            // indexInSpine must rise strictly. Example: spine indexes 2, 4, 7 pass; 2, 4, 4 fail
            // at the pair (4, 4). For an empty or single-entry list the range is empty and nothing
            // is checked.
            for (indexInSpineOrder in 0 until newReaderDocuments.size - 1) {
                val currentDocument = newReaderDocuments[indexInSpineOrder]
                val nextDocument = newReaderDocuments[indexInSpineOrder + 1]
                if (currentDocument.indexInSpine >= nextDocument.indexInSpine) {
                    throw TelnetroException("Invalid ReaderDocument order. ReaderDocument list must follow the same order as the publication spine.")
                }
            }

            // The field changes only after all checks pass, so a thrown check leaves the previous
            // list in place.
            field = newReaderDocuments
            viewChannel.send(ViewOutgoingNotification.SetReaderDocuments(
                newReaderDocuments.map {
                    // The cast assumes the engine's own document implementation and throws
                    // ClassCastException for any other. Each document is sent as its publication
                    // handle plus its spine index.
                    val readerDocument = it as ReaderDocumentImpl
                    ReaderPublicationDocumentIndexes(readerDocument.publicationHandle, readerDocument.readerDocumentData.indexInSpine)
                }
            ))
        }

    /**
     * Defaults to every gesture type. The setter sends the list to the channel before storing it.
     */
    override var allowedGestureTypes: List<ReaderViewGestureType> = ReaderViewGestureType.values().asList()
        set(value) {
            viewChannel.send(ViewOutgoingNotification.SetAllowedGestureTypes(value))
            field = value
        }

    /**
     * Must be declared after viewState. Kotlin runs property initializers in order, and this one
     * reads canTransform and activeTransform from the initial state. onReaderViewStateChanged
     * keeps both values in step afterwards.
     */
    private val _transformHolder = ViewTransformController(viewState.canTransform, viewState.activeTransform, viewChannel)
    override val transformManager: ReaderViewTransformManager
        get() = _transformHolder

    init {
        // Registers this object to receive the channel's engine events. It runs after every
        // property initializer declared above it, so the maps and listener lists already exist.
        viewChannel.setInteractor(this)
    }

    /**
     * The incoming index is looked up as a key in rendererMap. The current renderer changes only
     * in responsive mode: an unknown index, or the renderer that is already current, is ignored.
     * Otherwise listeners get (old, new) before the field changes. No message is sent back to the
     * channel here.
     */
    override fun onPageCountChanged(index: Int) {
        if (responsiveRendererSelectionEnabled) {
            (rendererMap.get(index)).also {
                if (it != null && currentRenderer != it) {
                    activeRendererListeners.forEach { listener ->
                        listener.onActiveRendererChanged(currentRenderer, it)
                    }
                    currentRenderer = it
                }
            }
        }
    }
    override fun addCustomCss(css: String) {
        viewChannel.send(ViewOutgoingNotification.AddCustomCss(css))
    }

    override fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        activeGestureTypeListeners.add(listener)
    }

    override fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        activeRendererListeners.add(listener)
    }

    override fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        transformListeners.add(listener)
    }

    override fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        canPerformNavigationListeners.add(listener)
    }

    override fun addOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        if (!keyboardEventListeners.contains(listener))
            keyboardEventListeners.add(listener)
    }

    override fun addOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        mediaElementListeners.add(listener)
    }

    override fun addOnMouseEventListener(listener: OnMouseEventListener) {
        mouseEventListeners.add(listener)
    }

    override fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        navigationIntentListeners.add(listener)
    }

    override fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        navigationStateListeners.add(listener)
    }

    override fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        pageProgressionTimelineListeners.add(listener)
    }

    override fun addOnPointerEventListener(listener: OnPointerEventListener) {
        pointerEventListeners.add(listener)
    }

    override fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        readingPositionListeners.add(listener)
    }

    override fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        if (!rendererScrollListeners.contains(listener))
            rendererScrollListeners.add(listener)
    }

    override fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        renderingStateListeners.add(listener)
    }

    override fun addOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        selectionChangedListeners.add(listener)
    }

    override fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        swipeNavigationProgressListeners.add(listener)
    }

    override fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        visibleContentListeners.add(listener)
    }

    override fun addRenderer(renderer: Renderer, mediaQueryRule: String?) {
        // Adding a renderer that is already in this map does nothing. A renderer not in the map
        // whose onOptionsSet is already set is attached to another view and is rejected.
        if (!rendererMap.containsKey(renderer.id)) {
            if (renderer.onOptionsSet != null)
                throw IllegalArgumentException("Renderer was already added to ReaderView!")

            viewChannel.send(ViewOutgoingNotification.AddRenderer(
                    configuration = renderer.configuration,
                    mediaQueryRule = mediaQueryRule
            ))
            rendererMap[renderer.id] = renderer
            // Installing this callback marks the renderer as attached. Later option changes on it
            // are forwarded as SetRendererOptions through this view's channel until removeRenderer
            // clears the callback.
            renderer.onOptionsSet = {
                viewChannel.send(ViewOutgoingNotification.SetRendererOptions(it))
            }
        }
    }

    override fun clearContentSelection() {
        viewChannel.send(ViewOutgoingNotification.ClearContentSelection())
    }

    override fun createAnnotationLayer(): ReaderViewAnnotationLayer {
        // The id comes from the new layer object. CreateAnnotationLayer is sent first. The layer
        // is then registered both in this view's map and in the annotation channel's layersById,
        // where that channel can find it by id.
        val annotationLayer = AnnotationLayerImpl(annotationLayerChannel)
        viewChannel.send(ViewOutgoingNotification.CreateAnnotationLayer(annotationLayer.layerId))
        annotationLayerMap[annotationLayer.layerId] = annotationLayer
        annotationLayerChannel.layersById[annotationLayer.layerId] = annotationLayer
        return annotationLayer
    }

    override fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer) {
        // Destroying a layer twice is a no-op.
        if (readerViewAnnotationLayer.destroyed) {
            return
        }

        // Only layers of the engine's implementation that this view created are accepted. After
        // this check, the smart cast makes the parameter usable as AnnotationLayerImpl.
        if (!(readerViewAnnotationLayer is AnnotationLayerImpl && annotationLayerMap.containsKey(readerViewAnnotationLayer.layerId))) {
            throw IllegalArgumentException("This annotation layer was not created using this ReaderView instance!")
        }
        val annotationLayerImpl = readerViewAnnotationLayer

        // Teardown order is: drop the layer from this view's map, tell the view channel,
        // unregister it from the annotation channel, hide it, destroy its annotations, and mark it
        // destroyed last.
        annotationLayerMap.remove(annotationLayerImpl.layerId)
        viewChannel.send(ViewOutgoingNotification.DestroyAnnotationLayer(annotationLayerImpl.layerId))
        if (annotationLayerChannel.layersById.containsKey(annotationLayerImpl.layerId)) {
            annotationLayerChannel.layersById.remove(annotationLayerImpl.layerId)
        }
        // A visible layer is hidden first, both through its local flag and with a
        // SetVisible(false) message on its own channel.
        if (!annotationLayerImpl.destroyed && annotationLayerImpl.visible) {
            annotationLayerImpl.visible = false
            annotationLayerImpl.channel.send(AnnotationLayerOutgoingNotification.SetVisible(annotationLayerImpl.layerId, false))
        }
        annotationLayerImpl.destroyAllAnnotations()
        annotationLayerImpl.destroyed = true
    }

    override fun fetchRectsForVisibleContent(visiblePage: VisiblePageData, locator: SimpleLocatorData?, options: VisibleContentRectsOptions, onSuccess: (VisibleContentRectsResultData) -> Unit, onError: (TelnetroException) -> Unit) {
        // This and the other callback-style commands pass a lambda to a launch helper together
        // with the success and error callbacks. Inside the lambda, the call resolves by argument
        // count to the suspend overload of the same name.
        launchWithResultCallbacks({ fetchRectsForVisibleContent(visiblePage, locator, options) }, onSuccess, onError)
    }

    override fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithSuccessAction({ focusOnReadingPosition(options) }, onSuccess, onError)
    }

    /**
     * annotationLayers and renderers return new lists copied from the maps, so later adds and
     * removes do not change a list that was already returned.
     */
    override val annotationLayers: List<ReaderViewAnnotationLayer>
        get() {
            return annotationLayerMap.values.toList()
        }

    override val atEnd: Boolean
        get() {
            return viewState.atEnd
        }

    override val atStart: Boolean
        get() {
            return viewState.atStart
        }

    override val canPerformGoTo: Boolean
        get() {
            return viewState.canPerformGoTo
        }

    override val canPerformNext: Boolean
        get() {
            return viewState.canPerformNext
        }

    override val canPerformPrevious: Boolean
        get() {
            return viewState.canPerformPrevious
        }

    /**
     * Coroutines started in this scope, such as the automatic goTo in onNavigationIntent, run on
     * the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() {
            return Dispatchers.Main
        }

    override val offScreenContentRendering: Boolean
        get() {
            return viewState.offscreenContentRendering
        }

    override val pageProgressionDirection: ReaderViewPageProgressionDirection?
        get() {
            return viewState.pageProgressionDirection
        }

    override val readingPosition: SimpleLocatorData?
        get() {
            return viewState.readingPosition
        }

    override val renderers: List<Renderer>
        get() {
            return rendererMap.values.toList()
        }
    override val scrollState: ReaderViewScrollStateData?
        get() {
            return viewState.scrollState
        }

    override val visibleContentRendering: Boolean
        get() {
            return viewState.visibleContentRendering
        }

    override val visiblePages: List<VisiblePageData>
        get() {
            return viewState.visiblePages
        }

    override val visibleRange: SimpleLocatorData?
        get() {
            return viewState.visibleRange
        }

    override fun goTo(locator: SimpleLocatorData, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithSuccessAction( { goTo(locator)}, onSuccess, onError)
    }

    override fun goToStart(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithSuccessAction( { goToStart()}, onSuccess, onError)
    }

    override fun next(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithSuccessAction( { next()}, onSuccess, onError)
    }

    /**
     * The transform is forwarded as received. The controller's own copy is updated separately in
     * onReaderViewStateChanged.
     */
    override fun onActiveTransformChanged(data: TransformData?) {
        transformListeners.forEach { it.onActiveTransformChanged(data)}
    }

    override fun onNavigationEnded(navigationEndedEvent: NavigationEndedEngineEventData) {
        // Cleared before listeners run, so they already see no active action.
        activeNavigationAction = null
        navigationStateListeners.forEach {it.onNavigationEnded(navigationEndedEvent)}
    }

    /**
     * If at least one listener is registered, the listeners get the intent and the view does not
     * navigate on its own. Only when there are no listeners does an intent marked
     * internalNavigation trigger an automatic goTo. Non-internal intents with no listeners are
     * dropped.
     */
    override fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData) {
        if (navigationIntentListeners.isNotEmpty()) {
            navigationIntentListeners.forEach { it.onNavigationIntent(navigationIntentEvent) }
        } else if (navigationIntentEvent.internalNavigation) {
            // This coroutine uses the suspend goTo, which turns a failure into an Error result
            // instead of an uncaught exception in this scope.
            launch {
                goTo(navigationIntentEvent.locator)
            }

        }
    }

    override fun onNavigationStarted(navigationStartedEvent: NavigationStartedEngineEventData) {
        // Stored before the listeners are notified, so they can read the new action.
        activeNavigationAction = navigationStartedEvent.navigationAction
        navigationStateListeners.forEach {it.onNavigationStarted(navigationStartedEvent)}
    }

    override fun onReadingPositionChanged(newReadingPosition: SimpleLocatorData) {
        // The position is only forwarded here. The readingPosition getter keeps reading viewState,
        // which changes only in onReaderViewStateChanged. The same holds for visible pages and
        // range below.
        readingPositionListeners.forEach { it.onReadingPositionChanged(newReadingPosition) }
    }


    override fun onVisiblePagesChanged(newVisiblePages: List<VisiblePageData>) {
        visibleContentListeners.forEach { it.onVisiblePagesChanged(newVisiblePages) }
    }

    override fun onVisibleRangeChanged(newVisibleRange: SimpleLocatorData?) {
        visibleContentListeners.forEach { it.onVisibleRangeChanged(newVisibleRange) }
    }

    override fun previous(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithSuccessAction ( { previous() }, onSuccess, onError )
    }

    override fun refresh(force: Boolean) {
        viewChannel.send(ViewOutgoingNotification.Refresh(force))
    }

    override fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        activeGestureTypeListeners.remove(listener)
    }

    override fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        activeRendererListeners.remove(listener)
    }

    override fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        transformListeners.remove(listener)
    }

    override fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        canPerformNavigationListeners.remove((listener))
    }

    override fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        keyboardEventListeners.remove(listener)
    }

    override fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        mediaElementListeners.remove(listener)
    }

    override fun removeOnMouseEventListener(listener: OnMouseEventListener) {
        mouseEventListeners.remove(listener)
    }

    override fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        navigationIntentListeners.remove(listener)
    }

    override fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        navigationStateListeners.remove(listener)
    }

    override fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        pageProgressionTimelineListeners.remove(listener)
    }

    override fun removeOnPointerEventListener(listener: OnPointerEventListener) {
        pointerEventListeners.remove(listener)
    }

    override fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        readingPositionListeners.remove(listener)
    }

    override fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        rendererScrollListeners.remove(listener)
    }

    override fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        renderingStateListeners.remove(listener)
    }

    override fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        selectionChangedListeners.remove(listener)
    }

    override fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        swipeNavigationProgressListeners.remove(listener)
    }

    override fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        visibleContentListeners.remove(listener)
    }

    /**
     * A renderer in this map is removed, detached by clearing onOptionsSet, and announced to the
     * channel. A renderer not in the map that still holds onOptionsSet belongs to another view and
     * is rejected. One with neither is ignored.
     */
    override fun removeRenderer(renderer: Renderer) {
        if (rendererMap.containsKey(renderer.id)) {
            rendererMap.remove(renderer.id)
            renderer.onOptionsSet = null
            viewChannel.send(ViewOutgoingNotification.RemoveRenderer(rendererId = renderer.id))
            // The current renderer is dropped locally only when responsive selection is off, and
            // listeners then get (removed, null). In responsive mode, currentRenderer is left as
            // is until onPageCountChanged reports another renderer.
            if (!responsiveRendererSelectionEnabled && currentRenderer?.id == renderer.id) {
                currentRenderer = null
                activeRendererListeners.forEach { it.onActiveRendererChanged(renderer, null) }
            }
        } else if (renderer.onOptionsSet != null) {
            throw IllegalArgumentException("Renderer was already added to different ReaderView!")
        }
    }

    override fun scrollBy(length: Length, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit) {
        launchWithResultCallbacks({ scrollBy(length) }, onSuccess, onError)
    }

    /**
     * This setter and the ones below forward content or margins straight to the channel, with no
     * local copy and no checks. Null content is passed through as null.
     */
    override fun setContentOnActiveRendererMissing(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnActiveRendererMissing(content))
    }

    override fun setContentOnEmptyPage(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnEmptyPage(content))
    }

    override fun setContentOnLicenseGracePeriodExpired(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired(content))
    }

    override fun setContentOnLoadError(html: String?, retryButtonText: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLoadError(html, retryButtonText))
    }

    override fun setContentOnLoading(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLoading(content))
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        viewChannel.send(ViewOutgoingNotification.SetMargins(left, top, right, bottom))
    }

    override suspend fun fetchRectsForVisibleContent(visiblePage: VisiblePageData, locator: SimpleLocatorData?, options: VisibleContentRectsOptions): TelnetroResult<VisibleContentRectsResultData> {
        // indexOf uses equals, so the page must match an entry in the latest viewState. Example:
        // with visiblePages [A, B] and B given, index 1 is sent to the channel. A page that is no
        // longer present gives -1 and an outdated-pages error without any channel call.
        val visiblePageIndex = viewState.visiblePages.indexOf(visiblePage)
        if (visiblePageIndex < 0) {
            return TelnetroResult.Error(VisiblePagesOutdatedException("fetchRectsForVisibleContent: Expected parameter \"visiblePage\" to exist in \"ReaderView.visiblePages\""))
        }
        // Any Throwable from the channel becomes an error result. This method and the suspend
        // commands below therefore report failure through the return value instead of throwing.
        return try {
            val visibleContentRects = viewChannel.fetchVisibleContentRects(visiblePageIndex, locator, options)
            TelnetroResult.Success(visibleContentRects)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): TelnetroResult<Unit> {
        return try {
            val outgoingRequest = ViewOutgoingRequest.FocusOnReadingPosition(options)
            // Sends the request under this view's channel id and suspends until the bridge
            // answers. The content of the answer is not used.
            viewChannel.bridgeInput.request(outgoingRequest, viewChannel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun goTo(locator: SimpleLocatorData): TelnetroResult<Unit> {
        return try {
            // Unlike the other navigation commands, this one goes through viewChannel.goTo rather
            // than a request built here.
            viewChannel.goTo(locator)
            TelnetroResult.Success(Unit)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun goToStart(): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(ViewOutgoingRequest.GoToStart(), viewChannel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun next(): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(ViewOutgoingRequest.Next(), viewChannel.channelId).await()
            TelnetroResult.Success(Unit)
        }  catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun previous(): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(ViewOutgoingRequest.Previous(), viewChannel.channelId).await()
            TelnetroResult.Success(Unit)
        }  catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun scrollBy(offset: Length): TelnetroResult<Boolean> {
        return try {
            // The response must be a ScrollBy response. Any other type makes the cast throw, and
            // the catch turns that into an error result. didScroll reports whether anything moved.
            val response = viewChannel.scrollBy(offset) as ViewIncomingResponse.ScrollBy
            TelnetroResult.Success(response.didScroll)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override fun goTo(locator: SimpleLocatorData, options: ReaderViewGotoOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit){
        launchWithSuccessAction({ goTo(locator, options) }, onSuccess, onError)
    }

    override suspend fun goTo(data: SimpleLocatorData, options: ReaderViewGotoOptions): TelnetroResult<Unit> {
        return try {
            // Same flow as goToStart, next and previous, with the options carried inside the GoTo
            // request.
            viewChannel.bridgeInput.request(ViewOutgoingRequest.GoTo(data, options), viewChannel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override fun onSelectionChanged(selectionChangedEvent: SelectionChangedEngineEventData) {
        selectionChangedListeners.forEach { it.onSelectionChanged(selectionChangedEvent) }
    }

    override fun onScaleChanged(scale: Double) {
        // On a scale change, the current timeline is cleared first and listeners are told a
        // recalculation is pending. The replacement arrives through onPageProgressionTimeline.
        pageProgressionTimeline = null
        pageProgressionTimelineListeners.forEach { it.onPageProgressionTimelineRecalculating(scale) }
    }

    override fun onPointerEvent(pointerEngineEvent: PointerEngineEventData) {
        // Only the four pointer types are dispatched. Any other type is ignored.
        when (pointerEngineEvent.type) {
            EngineEventDataType.POINTERDOWN -> pointerEventListeners.forEach { it.onPointerDown(pointerEngineEvent) }
            EngineEventDataType.POINTERMOVE -> pointerEventListeners.forEach { it.onPointerMove(pointerEngineEvent) }
            EngineEventDataType.POINTERUP -> pointerEventListeners.forEach { it.onPointerUp(pointerEngineEvent) }
            EngineEventDataType.POINTERCANCEL -> pointerEventListeners.forEach { it.onPointerCancel(pointerEngineEvent) }
            else -> {}
        }
    }
    override fun onMouseEvent(mouseEngineEvent: MouseEngineEventData) {
        when(mouseEngineEvent.type) {
            // Only clicks reach mouse listeners.
            EngineEventDataType.CLICK -> mouseEventListeners.forEach { it.onClick(mouseEngineEvent) }
            else -> {}
        }
    }

    override fun onActiveGestureTypeChanged(activeGestureEvent: ActiveGestureTypeChangedEngineEventData) {
        // Stored before notifying, so listeners reading activeGestureType see the new value.
        activeGestureType = activeGestureEvent.newGestureType
        activeGestureTypeListeners.forEach { it.onActiveGestureTypeChanged(activeGestureEvent) }
    }

    override fun onKeyboardEvent(event: KeyboardEngineEventData) {
        keyboardEventListeners.forEach{
            // Events that are neither key down nor key up are not delivered to any listener.
            if (event.type == EngineEventDataType.KEYDOWN) {
                it.onKeyDown(event)
            } else if (event.type == EngineEventDataType.KEYUP) {
                it.onKeyUp(event)
            }
        }
    }

    override fun onRendererScroll(rendererScrollEvent: RendererScrollEngineEventData) {
        // Scroll ends arrive here with event data. Starts and cancellations come through
        // onViewScrollNotification without data.
        rendererScrollListeners.forEach { it.onRendererScrollEnded(rendererScrollEvent) }
    }

    override fun onViewScrollNotification(eventType: ViewRendererScrollEventNotificationEventType) {
        rendererScrollListeners.forEach {
            when (eventType) {
                ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_CANCELED -> it.onRendererScrollCanceled()
                ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_STARTED -> it.onRendererScrollStarted()
            }
        }
    }
    override fun onMediaElementEvent(event: PublicationMediaElementEngineEventData) {
        // Each listener gets only the callback that matches the event type. Types not listed are
        // ignored.
        mediaElementListeners.forEach {
            when (event.type) {
                EngineEventDataType.MEDIA_ELEMENT_CURRENT_TIME_CHANGED -> it.onMediaElementCurrentTimeChanged(event)
                EngineEventDataType.MEDIA_ELEMENT_INSIDE_VISIBLE_PAGES -> it.onMediaElementInsideVisiblePages(event)
                EngineEventDataType.MEDIA_ELEMENT_OUTSIDE_VISIBLE_PAGES -> it.onMediaElementOutsideVisiblePages(event)
                EngineEventDataType.MEDIA_ELEMENT_PAUSED -> it.onMediaElementPaused(event)
                EngineEventDataType.MEDIA_ELEMENT_PLAY -> it.onMediaElementPlay(event)
                EngineEventDataType.MEDIA_ELEMENT_READY -> it.onMediaElementReady(event)
                EngineEventDataType.MEDIA_ELEMENT_SEEKED -> it.onMediaElementSeeked(event)
                EngineEventDataType.MEDIA_ELEMENT_WAITING -> it.onMediaElementWaiting(event)
                else -> {}
            }
        }
    }
    override fun onSwipeNavigationProgress(event: SwipeNavigationGestureProgressEngineEventData) {
        swipeNavigationProgressListeners.forEach { it.onSwipeNavigationGestureProgressChanged(event) }
    }
    override fun onPageProgressionTimelineRange(rangeData: PageProgressionTimelineRangeData) {
        // Range updates are ignored while no timeline exists, for example between onScaleChanged
        // and the next onPageProgressionTimeline. Otherwise the adapter's data is replaced by a
        // copy with the new visible range, and the same adapter object is passed to listeners.
        pageProgressionTimeline?.let {
            it.timelineData = it.timelineData.copy(visibleTimelineRange = rangeData)
            pageProgressionTimelineListeners.forEach { listener ->
                listener.onPageProgressionTimelineVisibleRangeChanged(it)
            }
        }
    }
    override fun onPageProgressionTimeline(timelineData: PageProgressionTimelineData) {
        // A new adapter is built for each timeline. Listeners are called before the field is
        // assigned, so during their callbacks pageProgressionTimeline still returns the previous
        // value, or null after a scale change.
        val newTimelineImpl = PageProgressionTimelineAdapter(timelineData, viewChannel)
        pageProgressionTimelineListeners.forEach { listener ->
            listener.onPageProgressionTimelineRecalculated(newTimelineImpl)
        }
        this.pageProgressionTimeline = newTimelineImpl
    }

    override fun onReaderViewStateChanged(viewData: ReaderViewStateData) {
        // The whole snapshot is replaced first. Listeners are then called only for values that
        // differ between old and new. Example: canPerformNext going from false to true fires
        // onCanPerformNextChanged(true) once; a repeat of true fires nothing.
        val oldViewState = viewState
        viewState = viewData
        if (oldViewState.canPerformNext != viewData.canPerformNext)
            canPerformNavigationListeners.forEach { it.onCanPerformNextChanged(viewData.canPerformNext) }
        if (oldViewState.canPerformPrevious != viewData.canPerformPrevious)
            canPerformNavigationListeners.forEach { it.onCanPerformPreviousChanged(viewData.canPerformPrevious) }
        if (oldViewState.canPerformGoTo != viewData.canPerformGoTo)
            canPerformNavigationListeners.forEach { it.onCanPerformGoToChanged(viewData.canPerformGoTo)}
        // Each rendering flag fires a separate callback for each direction: false to true means
        // rendering started, and true to false means it finished.
        if (!oldViewState.offscreenContentRendering && viewData.offscreenContentRendering)
            renderingStateListeners.forEach { it.onOffscreenContentRendering() }
        if (oldViewState.offscreenContentRendering && !viewData.offscreenContentRendering)
            renderingStateListeners.forEach { it.onOffscreenContentRendered() }
        if (!oldViewState.visibleContentRendering && viewData.visibleContentRendering)
            renderingStateListeners.forEach { it.onVisibleContentRendering() }
        if (oldViewState.visibleContentRendering && !viewData.visibleContentRendering)
            renderingStateListeners.forEach { it.onVisibleContentRendered() }

        // Transform values are pushed into the controller without calling transformListeners here.
        // Those listeners are called from onActiveTransformChanged.
        _transformHolder.canTransform = viewData.canTransform
        _transformHolder.activeTransform = viewData.activeTransform
    }

}
