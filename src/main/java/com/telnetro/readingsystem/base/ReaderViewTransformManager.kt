/*
 * Declares the contract for zooming or otherwise transforming the content web view of a reader
 * view. At most one transform is active at a time: activeTransform reports it, or null when there
 * is none. Applying any transform replaces the current one, and removeActiveTransform clears it.
 * Every operation comes in two forms: a suspend form that returns its outcome as a
 * TelnetroResult<Unit>, and a callback form that reports through onSuccess or onError. Positions
 * are given either as client coordinates (Double CSS pixels or a Rect) or as publication viewport
 * coordinates (Length values, or a Rect plus a LengthUnit).
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * In every callback overload, onSuccess and onError default to empty lambdas, so a caller who
 * omits onError never hears about a failure. The suspend overloads carry the failure in the
 * returned result instead. Animation and rect-zoom options default to freshly constructed
 * instances whenever they are not passed. The interface holds no state itself, so the value of
 * canTransform and the tracking of activeTransform across calls depend entirely on the
 * implementation.
 */
interface ReaderViewTransformManager {

    /**
     * Returns a boolean value indicated whether or not the Reading System supports
     * transforms.
     */
    val canTransform: Boolean

    /**
     * Returns the active [TransformData], or null if no transform
     * is currently applied.
     */
    val activeTransform: TransformData?

    /**
     * Applies the [TransformData] to the [ReaderView]'s content web view.
     *
     * Calling this method will replace any already applied transform data.
     *
     * @param transformData = [TransformData] that should be applied to the
     * [ReaderView].
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     */
    suspend fun applyTransform(
        transformData: TransformData,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions()
    ): TelnetroResult<Unit>

    /**
     * Applies the [TransformData] to the [ReaderView]'s content web view.
     *
     * Calling this method will replace any already applied transform data.
     *
     * @param transformData = [TransformData] that should be applied to the
     * [ReaderView].
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     * @param onSuccess: Callback that is invoked when the transform has been
     * applied to the [ReaderView].
     * @param onError: Callback that is invoked when something goes wrong during
     * application of the transform data.
     */
    fun applyTransform(
        transformData: TransformData,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * Removes the currently active [TransformData] from the [ReaderView]'s
     * content web view.
     *
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be removed.
     */
    suspend fun removeActiveTransform(
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
    ): TelnetroResult<Unit>

    /**
     * Removes the currently active [TransformData] from the [ReaderView]'s
     * content web view.
     *
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be removed.
     * @param onSuccess: Callback that is invoked when the transform has been
     * removed from the [ReaderView].
     * @param onError: Callback that is invoked if the [ReaderView] fails to
     * remove the active transform data.
     */
    fun removeActiveTransform(
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * Applies a transform that zooms around a given client position in the [ReaderView]'s content
     * webview, [clientX] and [clientY], with the zoom level [scale].
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to client position is applied to the [ReaderView]'s content view.
     *
     * @param clientX: The x position in CSS pixels around which the content webview will
     * be zoomed.
     * @param clientY: The y position in CSS pixels around which the content webview will
     * be zoomed.
     * @param scale: The zoom level to be applied.
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     */
    suspend fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
    ): TelnetroResult<Unit>

    /**
     * Applies a transform that zooms around a given client position in the [ReaderView]'s content
     * webview, [clientX] and [clientY], with the zoom level [scale].
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to client position is applied to the [ReaderView]'s content view.
     *
     * @param clientX: The x position in CSS pixels around which the content webview will
     * be zoomed.
     * @param clientY: The y position in CSS pixels around which the content webview will
     * be zoomed.
     * @param scale: The zoom level to be applied.
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     * @param onSuccess: Callback that is invoked when the zoom transform has been applied to the
     * [ReaderView].
     * @param onError: Callback that is invoked when the [ReaderView] fails to apply the zoom transform.
     */
    fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * Applies a transform that zooms the [ReaderView]'s content webview such that the area within
     * the content defined by the client position coordinates [rect] is zoomed to fill up the
     * full reading view.
     *
     * [rect] should be the absolute bounding rect of the element or area of interest in the content
     * webview.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to client rect is applied to the [ReaderView]'s content view.
     *
     * @param rect: A rectangle around the area of interest that should be zoomed.
     * @param options: [TransformRectZoomOptions] that decides some details of how the zoom
     * transform should be applied.
     */
    suspend fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions = TransformRectZoomOptions(),
    ): TelnetroResult<Unit>

    /**
     * Applies a transform that zooms the [ReaderView]'s content webview such that the area within
     * the content defined by the client position coordinates [rect] is zoomed to fill up the
     * full reading view.
     *
     * [rect] should be the absolute bounding rect of the element or area of interest in the content
     * webview.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to client rect is applied to the [ReaderView]'s content view.
     *
     * @param rect: A rectangle around the area of interest that should be zoomed.
     * @param options: [TransformRectZoomOptions] that decides some details of how the zoom
     * transform should be applied.
     * @param onSuccess: Callback that is invoked when the zoom transform has been applied to the
     * [ReaderView].
     * @param onError: Callback that is invoked when the [ReaderView] fails to return a result and
     * the zoom transform can not be applied.
     */
    fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions = TransformRectZoomOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * This method is deprecated.
     *
     * Please use [ReaderViewTransformManager.zoomToClientPosition] in combination with an
     * event's clientX/clientY values instead.
     */
    @Deprecated("Please use zoomToClientPosition(event.clientX, event.clientY, scale, ...) instead.")
    fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * This method is deprecated.
     *
     * Please use [ReaderViewTransformManager.zoomToClientPosition] in combination with an
     * event's clientX/clientY values instead.
     */
    @Deprecated("Please use zoomToClientPosition(event.clientX, event.clientY, scale, ...) instead.")
    suspend fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
    ): TelnetroResult<Unit>

    /**
     * Applies a transform that zooms the [ReaderView]'s content such that the content webview area defined
     * by the publication viewport coordinates [x] and [y] is zoomed with the zoom level [scale].
     *
     * [x] and [y] should ideally represent the relative viewport coordinates of an event.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to publication viewport position is applied to the [ReaderView]'s content view.
     *
     * @param x: The publication viewport position on the x axis around which the content should be zoomed.
     * @param y: The publication viewport position on the y axis around which the content should be zoomed.
     * @param scale: The zoom level to be applied.
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     */
    suspend fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
    ): TelnetroResult<Unit>

    /**
     * Applies a transform that zooms the [ReaderView]'s content such that the content webview area defined
     * by the publication viewport coordinates [x] and [y] is zoomed with the zoom level [scale].
     *
     * [x] and [y] should ideally represent the relative viewport coordinates of an event.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to publication viewport position is applied to the [ReaderView]'s content view.
     *
     * @param x: The publication viewport position on the x axis around which the content should be zoomed.
     * @param y: The publication viewport position on the y axis around which the content should be zoomed.
     * @param scale: The zoom level to be applied.
     * @param animationOptions: [TransformAnimationOptions] that configures
     * how the transform should be applied.
     * @param onSuccess: Callback that is invoked when the zoom transform has been applied to the
     * [ReaderView].
     * @param onError: Callback that is invoked if the subjacent [ReaderView] fails to return a result
     * and the zoom transform can not be applied.
     */
    fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        scale: Double,
        animationOptions: TransformAnimationOptions = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )

    /**
     * Applies a transform that zooms the [ReaderView]'s content webview such that the area within
     * the content defined by the publication viewport coordinates [rect] is zoomed to fill up the
     * full reading view.
     *
     * [rect] should be the publication viewport bounding rect of the element or area of interest in the content
     * webview.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to viewport rect is applied to the [ReaderView]'s content view.
     *
     * @param rect: A rectangle around the area of interest that should be zoomed.
     * @param unit: The viewport length unit of the [rect].
     * @param options: [TransformRectZoomOptions] that decides some details of how the zoom
     * transform should be applied.
     */
    suspend fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions = TransformRectZoomOptions(),
    ): TelnetroResult<Unit>

    /**
     * Applies a transform that zooms the [ReaderView]'s content webview such that the area within
     * the content defined by the publication viewport coordinates [rect] is zoomed to fill up the
     * full reading view.
     *
     * [rect] should be the publication viewport bounding rect of the element or area of interest in the content
     * webview.
     *
     * To undo the zoom transform, use [removeActiveTransform].
     *
     * Note: If you have already applied a different transform, it will be removed when
     * zoom to viewport rect is applied to the [ReaderView]'s content view.
     *
     * @param rect: A rectangle around the area of interest that should be zoomed.
     * @param unit: The viewport length unit of the [rect].
     * @param options: [TransformRectZoomOptions] that decides some details of how the zoom
     * transform should be applied.
     * @param onSuccess: Callback that is invoked when the zoom transform has been applied to the
     * [ReaderView].
     * @param onError: Callback that is invoked if the subjacent [ReaderView] fails to return a result
     * and the zoom transform can not be applied.
     */
    fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions = TransformRectZoomOptions(),
        onSuccess: () -> Unit = {},
        onError: (error: TelnetroException) -> Unit = {},
    )
}
