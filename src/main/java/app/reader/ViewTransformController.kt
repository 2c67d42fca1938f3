/*
 * Forwards transform and zoom commands to a reader view over a bridge channel. Each operation has
 * a suspend form and a callback form. The suspend form sends one ViewOutgoingRequest tagged with
 * the channel's id, awaits the reply, and returns the outcome as a TelnetroResult, so failures
 * come back as values. The callback form launches the suspend form in this controller's own
 * main-thread scope through launchWithSuccessAction. No method here reads or changes canTransform
 * or activeTransform, and calls may be made in any order.
 */
package app.reader

import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import app.bridge.channel.ViewChannel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import zipresource.launchWithSuccessAction

/**
 * Class responsible for handling transform actions for a Telnetro View.
 */
internal class ViewTransformController(
    override var canTransform: Boolean,
    override var activeTransform: TransformData?,
    private val channel: ViewChannel
) : ReaderViewTransformManager, CoroutineScope {

    /**
     * The context holds only the main dispatcher and no Job, so every launch starts on the main
     * thread and there is no scope-wide job that cancels them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun applyTransform(
        data: TransformData,
        options: TransformAnimationOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        // Delegates to the suspend overload and reports its TelnetroResult through the callbacks;
        // the call returns before the transform finishes.
        launchWithSuccessAction(
            block = { applyTransform(data, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Follows the same callback pattern as applyTransform: it returns at once, and onSuccess or
     * onError runs later from the launched coroutine.
     */
    override fun removeActiveTransform(
        options: TransformAnimationOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        // Inside the block, the call resolves to the suspend overload because it has no callback
        // arguments, so this method does not call itself.
        launchWithSuccessAction(
            block = { removeActiveTransform(options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * The callback forms below differ only in which suspend overload their block calls; the
     * arguments pass through unchanged.
     */
    override fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        options: TransformAnimationOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        launchWithSuccessAction(
            block = { zoomToClientPosition(clientX, clientY, scale, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Takes TransformRectZoomOptions rather than TransformAnimationOptions, matching the suspend
     * rect overload it launches.
     */
    override fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        launchWithSuccessAction(
            block = { zoomToClientRect(rect, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        options: TransformAnimationOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        launchWithSuccessAction(
            block = { zoomToEventPosition(event, scale, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        scale: Double,
        options: TransformAnimationOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        launchWithSuccessAction(
            block = { zoomToPublicationViewportPosition(x, y, scale, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions,
        onSuccess: () -> Unit,
        onError: (error: TelnetroException) -> Unit
    ) {
        launchWithSuccessAction(
            block = { zoomToPublicationViewportRect(rect, unit, options) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Suspends until the view acknowledges the transform.
     */
    override suspend fun applyTransform(
        data: TransformData,
        options: TransformAnimationOptions
    ): TelnetroResult<Unit> = try {
        // Tagging the request with channel.channelId routes it to this controller's view; await
        // suspends until the request completes, and its value is discarded because only completion
        // matters.
        channel.bridgeInput
            .request(ViewOutgoingRequest.ApplyTransform(data, options), channel.channelId)
            .await()
        // Reached only when await returns normally; Unit is the only payload a caller gets.
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        // Catches every Throwable, whether it comes from building, sending or awaiting the
        // request, and converts it with toTelnetroException, so this method reports failure
        // through its return value.
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * Only the animation options are sent; the view decides which transform is active and removes
     * it.
     */
    override suspend fun removeActiveTransform(options: TransformAnimationOptions): TelnetroResult<Unit> =
        try {
            channel.bridgeInput
                .request(ViewOutgoingRequest.RemoveActiveTransform(options), channel.channelId)
                .await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }

    /**
     * Client coordinates and scale go out as given, with no range check here; for example, a scale
     * of 0 or a negative value reaches the view unchanged.
     */
    override suspend fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        options: TransformAnimationOptions
    ): TelnetroResult<Unit> = try {
        channel.bridgeInput
            .request(
                ViewOutgoingRequest.ZoomToClientPosition(clientX, clientY, scale, options),
                channel.channelId
            )
            .await()
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * The rect is sent as is, and any fitting to the viewport is left to the view.
     */
    override suspend fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions
    ): TelnetroResult<Unit> = try {
        channel.bridgeInput
            .request(ViewOutgoingRequest.ZoomToClientRect(rect, options), channel.channelId)
            .await()
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * The whole event record is forwarded, so the view derives the zoom point from the event
     * rather than from coordinates computed here.
     */
    override suspend fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        options: TransformAnimationOptions
    ): TelnetroResult<Unit> = try {
        channel.bridgeInput
            .request(ViewOutgoingRequest.ZoomToEventPosition(event, scale, options), channel.channelId)
            .await()
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * Unlike the client-position overload, x and y are Length values, so each coordinate carries
     * its own unit into the request.
     */
    override suspend fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        scale: Double,
        options: TransformAnimationOptions
    ): TelnetroResult<Unit> = try {
        channel.bridgeInput
            .request(
                ViewOutgoingRequest.ZoomToPublicationViewportPosition(x, y, scale, options),
                channel.channelId
            )
            .await()
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * The rect's numbers are read in the given unit; for example, the same rect sent with two
     * different units describes two different regions.
     */
    override suspend fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions
    ): TelnetroResult<Unit> = try {
        // The outgoing request always carries options.
        channel.bridgeInput
            .request(
                ViewOutgoingRequest.ZoomToPublicationViewportRect(rect, unit, options ?: TransformRectZoomOptions()),
                channel.channelId
            )
            .await()
        // As in the other overloads, success only means the view acknowledged the request; no
        // transform state is recorded here.
        TelnetroResult.Success(Unit)
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }
}
