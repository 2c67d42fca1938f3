package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException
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

/**
 * A view that displays and navigates a publication's reader documents.
 */
interface ReaderView {
    /**
     * Allows setting custom styles on all current and future rendered documents.
     *
     * @param css has to be valid CSS, including any possible at-rules.
     */
    fun addCustomCss(css: String)

    /**
     * Registers a listener that is called when the active gesture type has changed.
     */
    fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)

    /**
     * Registers a listener that is called when the active renderer associated with `ReaderView` has changed.
     */
    fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    /**
     * Registers a listener that is called when the active transform associated with `ReaderView` has changed.
     */
    fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    /**
     * Registers a listener that is called when the ability to perform navigation has changed of the associated `ReaderView`.
     */
    fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    /**
     * Registers a listener that is called for a keyboard event produced by the user interacting with the associated `ReaderView`.
     */
    fun addOnKeyboardEventListener(listener: OnKeyboardEventListener)

    /**
     * Registers a listener that is called for an event produced of a media element inside the associated `ReaderView`.
     */
    fun addOnMediaElementEventListener(listener: OnMediaElementEventListener)

    /**
     * Registers a listener that is called for a mouse event produced by the user interacting with the associated `ReaderView`.
     */
    fun addOnMouseEventListener(listener: OnMouseEventListener)

    /**
     * Registers a listener that is called when the associated `ReaderView` was interacted with in a way that caused a navigation intent.
     *
     * For example when the user tapped a link or pressed a navigation button.
     *
     * A navigation performed programmatically, for example by calling `goTo` or `next` etc. are not intents that will trigger this listener.
     */
    fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Registers a listener that is called when the navigation state of associated `ReaderView` has changed.
     */
    fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Registers a listener that is called when the timeline has changed for the associated `ReaderView`.
     */
    fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    /**
     * Registers a listener that is called for a pointer event produced by the user interacting with the associated `ReaderView`.
     */
    fun addOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Registers a listener that is called when the reading position changes in the associated `ReaderView`.
     */
    fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    /**
     * Registers a listener that is called when a renderer scroll event has occurred within this `ReaderView`.
     */
    fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener)

    /**
     * Registers a listener that is called when the rendering state of associated `ReaderView` has changed.
     */
    fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    /**
     * Registers a listener that is called when the content selection of the associated `ReaderView` has changed.
     */
    fun addOnSelectionChangedListener(listener: OnSelectionChangedListener)

    /**
     * Registers a listener that is called when the progress of the swipe navigation gesture was changed.
     */
    fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)

    /**
     * Registers a listener that is called when the visible content changes in the associated `ReaderView`.
     */
    fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    /**
     * Adds the specified renderer.
     */
    fun addRenderer(
        renderer: Renderer,
        mediaQueryRule: String? = null
    )

    /**
     * Clears the current content selection inside this `ReaderView`.
     */
    fun clearContentSelection()

    /**
     * Creates a new `ReaderViewAnnotationLayer` instance and appends it to the list of all active `ReaderViewAnnotationLayer` annotation layers.
     */
    fun createAnnotationLayer(): ReaderViewAnnotationLayer?

    /**
     * Delete a previously created `ReaderViewAnnotationLayer`.
     */
    fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer)

    /**
     * Returns the areas of the content that is visible to the user with rectangles that indicate the span of text without any interruption from e.g. an image or a scroll break.
     */
    suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions()
    ): TelnetroResult<VisibleContentRectsResultData>

    /**
     * Returns the areas of the content that is visible to the user with rectangles that indicate the span of text without any interruption from e.g. an image or a scroll break.
     */
    fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Focus on the current reading position of this reader view.
     */
    suspend fun focusOnReadingPosition(
        options: FocusOnReadingPositionOptions
    ): TelnetroResult<Unit>

    /**
     * Focus on the current reading position of this reader view.
     */
    fun focusOnReadingPosition(
        options: FocusOnReadingPositionOptions,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * The currently active gesture type.
     */
    val activeGestureType: ReaderViewGestureType?

    /**
     * The currently active navigation action of `ReaderView`.
     */
    val activeNavigationAction: NavigationAction?

    /**
     * Returns the active renderer in use (if any).
     */
    var activeRenderer: Renderer?

    /**
     * Array of all allowed gesture types.
     */
    var allowedGestureTypes: List<ReaderViewGestureType>

    /**
     * Gets the currently active annotation layers for the `ReaderView`.
     */
    val annotationLayers: List<ReaderViewAnnotationLayer>

    /**
     * Returns true if the `ReaderView` is at the very end of the publication.
     */
    val atEnd: Boolean

    /**
     * Returns true if the `ReaderView` is at the very start of the publication.
     */
    val atStart: Boolean

    /**
     * Returns true if the `ReaderView` is able to perform `goTo`.
     */
    val canPerformGoTo: Boolean

    /**
     * Returns true if the `ReaderView` is able to perform `next`.
     */
    val canPerformNext: Boolean

    /**
     * Returns true if the `ReaderView` is able to perform `previous`.
     */
    val canPerformPrevious: Boolean

    /**
     * Enables or disables text selection inside the `ReaderView`.
     */
    var contentSelectionEnabled: Boolean

    /**
     * Returns true if the `ReaderView` is using the off-screen content rendering strategy.
     */
    val offScreenContentRendering: Boolean

    /**
     * A set of options defining the behavior of `ReaderView`.
     */
    var options: ReaderViewOptions

    /**
     * Current page progression direction.
     */
    val pageProgressionDirection: ReaderViewPageProgressionDirection?

    /**
     * Retrieves the `PageProgressionTimeline` of this `ReaderView`.
     */
    val pageProgressionTimeline: PageProgressionTimeline?

    /**
     * The readerDocuments rendered in this reader view.
     */
    var readerDocuments: List<ReaderDocument>

    /**
     * The current reading position of a `ReaderView`.
     */
    val readingPosition: SimpleLocatorData?

    /**
     * Whether or not the content of the ReaderView will refresh when it changes size.
     */
    var refreshOnResizeEnabled: Boolean

    /**
     * All renderers associated with the `ReaderView`.
     */
    val renderers: List<Renderer>?

    /**
     * Whether or not the ReaderView should prioritize a renderer that matches the dimensions of the ReaderView
     * if the active renderer does not match the available space.
     */
    var responsiveRendererSelectionEnabled: Boolean

    /**
     * Whether or not to enable the event handlers for scripted content documents.
     */
    var scriptedContentDocumentEventHandlersEnabled: Boolean

    /**
     * Gets the scroll state of the active renderer.
     */
    val scrollState: ReaderViewScrollStateData?

    /**
     * Which SyncMediaPlayer is currently associated with this ReaderView.
     */
    var syncMediaPlayer: SyncMediaPlayer?

    /**
     * Which ReaderViewTransformManager is currently associated with this ReaderView.
     */
    val transformManager: ReaderViewTransformManager

    /**
     * Returns true if the `ReaderView` is using the visible rendering strategy.
     */
    val visibleContentRendering: Boolean

    /**
     * The pages currently visible in the `ReaderView`.
     */
    val visiblePages: List<VisiblePageData>?

    /**
     * The ranges that the `ReaderView` currently displays.
     */
    val visibleRange: SimpleLocatorData?

    /**
     * Navigates the `ReaderView` to the supplied `SimpleLocatorData`.
     *
     * @param options `ReaderViewGotoOptions` that we navigate with.
     */
    suspend fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions
    ): TelnetroResult<Unit>

    /**
     * Navigates the `ReaderView` to the supplied `SimpleLocatorData`.
     */
    suspend fun goTo(
        locator: SimpleLocatorData
    ): TelnetroResult<Unit>

    /**
     * Navigates the `ReaderView` to the supplied `SimpleLocatorData`.
     *
     * @param options `ReaderViewGotoOptions` that we navigate with.
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Navigates the `ReaderView` to the supplied `SimpleLocatorData`.
     *
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun goTo(
        locator: SimpleLocatorData,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Go to the start of the current `ReaderView` reading order. (i.e reading order item at index 0).
     */
    suspend fun goToStart(): TelnetroResult<Unit>

    /**
     * Go to the start of the current `ReaderView` reading order. (i.e reading order item at index 0).
     *
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun goToStart(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Navigates to next page in the `ReaderView` according to the current renderer and view
     * configuration.
     */
    suspend fun next(): TelnetroResult<Unit>

    /**
     * Navigates to next page in the `ReaderView` according to the current renderer and view
     * configuration.
     *
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun next(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Navigates to previous page in the `ReaderView` according to the current renderer and
     * view configuration.
     */
    suspend fun previous(): TelnetroResult<Unit>

    /**
     * Navigates to previous page in the `ReaderView` according to the current renderer and
     * view configuration.
     *
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun previous(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Refresh content of the `ReaderView`.
     *
     * @param force Whether or not the refresh should be forced.
     */
    fun refresh(force: Boolean = false)

    /**
     * Removes a listener for active gesture type changed.
     */
    fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)

    /**
     * Removes a listener for active renderer changed.
     */
    fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    /**
     * Removes a listener for active transform changed.
     */
    fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    /**
     * Removes a listener for navigation availability changed.
     */
    fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    /**
     * Removes a listener for keyboard events.
     */
    fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener)

    /**
     * Removes a listener for media events.
     */
    fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener)

    /**
     * Removes a listener for mouse events.
     */
    fun removeOnMouseEventListener(listener: OnMouseEventListener)

    /**
     * Removes a listener for navigation intent events.
     */
    fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Removes a listener for navigation state changed.
     */
    fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Removes a listener for page progression timeline changed event.
     */
    fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    /**
     * Removes a listener for pointer events.
     */
    fun removeOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Removes a listener for reading position changed.
     */
    fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    /**
     * Removes a listener for renderer scrolled event.
     */
    fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener)

    /**
     * Removes a listener for rendering state changed.
     */
    fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    /**
     * Removes a listener for content selection changed.
     */
    fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener)

    /**
     * Removes a listener for progress of swipe navigation gesture changed.
     */
    fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)

    /**
     * Removes a listener for visible content change event.
     */
    fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    /**
     * Removes a previously added renderer.
     */
    fun removeRenderer(renderer: Renderer)

    /**
     * Scrolls the content by the specified amount.
     * @param length The length specifying how much to scroll the content.
     */
    suspend fun scrollBy(length: Length): TelnetroResult<Boolean>

    /**
     * Scrolls the content by the specified amount.
     * @param length The length specifying how much to scroll the content.
     * @param onSuccess Callback to run on success.
     * @param onError Callback to run on error.
     */
    fun scrollBy(
        length: Length,
        onSuccess: (Boolean) -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Sets the content of the `ReaderView` to a HTML string on active renderer is missing.
     */
    fun setContentOnActiveRendererMissing(html: String?)

    /**
     * Sets the content of the `ReaderView` on empty page.
     */
    fun setContentOnEmptyPage(html: String?)

    /**
     * Sets the content of the `ReaderView` on license grace period expired.
     */
    fun setContentOnLicenseGracePeriodExpired(html: String?)

    /**
     * Sets the content of the `ReaderView` on load error.
     */
    fun setContentOnLoadError(html: String?, retryButtonText: String?)

    /**
     * Sets the content of the `ReaderView` on loading page.
     */
    fun setContentOnLoading(html: String?)

    /**
     * Sets the margins of the `ReaderView`. The unit for all the sides is pixel.
     */
    fun setMargins(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0
    )
}
