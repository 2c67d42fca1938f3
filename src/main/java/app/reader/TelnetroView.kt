/*
 * Hosts a reading page in a WebView inside a FrameLayout and relays JSON envelopes between that
 * page and native channel objects. Construction builds the NativeBridgeSession, the asset-serving
 * WebViewClient and the WebView. It then checks the INTERNET permission, installs the JavaScript
 * interface and starts loading INDEX_URL, and only after that creates ReadingSystemEngineImpl over
 * the same ResourceRegistry and ReadingSystemChannels. Outgoing envelopes go through sendMessage,
 * which serializes them and evaluates a page function on the main thread. Incoming envelopes
 * arrive through JsBridge, are posted to the WebView's thread and dispatched by type: readiness,
 * requests, notifications routed to per-feature channels, and responses that complete pending
 * requests. destroyInternal tears the WebView and registry down and nulls webViewInternal, after
 * which sendMessage evaluates nothing and incoming envelopes are no longer posted.
 */
package app.reader

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.TelnetroWebChromeClient
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationType
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException

import app.bridge.channel.ReadingSystemChannels
import reader.JsonDefaults.jsonFactory
import app.webresource.AssetWebViewClient
import app.webresource.ChunkPathHandler
import app.webresource.DestroyAction
import app.webresource.FlushAction
import app.webresource.JsBridge
import app.webresource.NativeBridgeSession
import app.webresource.ResourceInterceptor
import app.webresource.handleRequestCoroutine

import java.io.StringWriter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TelnetroView @Throws(ApiKeyNotSetException::class, TelnetroException::class) @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {
    /**
     * Every launch on this view runs on the Android main thread, so coroutines started here may
     * call into the WebView directly; the bridge's sender relies on this to re-dispatch off-thread
     * messages.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    /**
     * Null until init creates the WebView and again after destroyInternal. Every use goes through
     * ?., so calls made after teardown skip the WebView instead of touching a destroyed one.
     */
    var webViewInternal: WebView? = null
        private set
    /**
     * Assigned last in init, after the page load has started, and built over the same storage and
     * readingSystemChannels that the WebView's handlers use.
     */
    val readingSystemEngineInternal: ReadingSystemEngine

    /**
     * One instance is shared by the bridge session and the engine, so both work with the same
     * channel objects.
     */
    private val readingSystemChannels = ReadingSystemChannels()
    /**
     * Read by ChunkPathHandler and ResourceInterceptor when the page fetches resources;
     * destroyInternal clears its dataSources, publications and resourceProviders maps.
     */
    private val storage = ResourceRegistry()
    /**
     * Holds the per-feature channels, pendingRequests and its own coroutine scope; its send
     * callback is the lambda built in init.
     */
    private val bridge: NativeBridgeSession
    /**
     * Kept as a field so setOnRendererProcessCrashInternal can set its renderProcessGoneHandler
     * after construction.
     */
    private val webViewClient: AssetWebViewClient

    /**
     * Kept so setupWebView can install it and setWebChromeClientInternal can replace it later.
     */
    @Suppress("DEPRECATION", "deprecated")
    private var webChromeClient: TelnetroWebChromeClient

    /**
     * Order matters here: bridge, webViewClient and the WebView must all exist before
     * setupWebView, because the JavaScript handler and client use them and setupWebView
     * immediately loads the page.
     */
    init {
        // This lambda is the bridge's sender. WebView calls must happen on the main thread, so
        // envelopes produced on any other thread are logged as an error and then delivered through
        // launch on Dispatchers.Main.
        bridge = NativeBridgeSession(readingSystemChannels) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                sendMessage(it)
            } else {
                // The envelope's data type goes into the message so the off-thread sender can be
                // traced from the log.
                val error = "TelnetroReaderFramework is not called on the main thread! Message type: ${it.data.type}"
                // Logged only when webViewLogLevel compares at or below ERROR; the message is
                // still delivered either way.
                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                    Log.e("TelnetroReaderFramework", error)
                }
                // Deliver the message on the main dispatcher instead.
                launch {
                    sendMessage(it)
                }
            }
        }

        // AssetWebViewClient gets both the asset loader and a ResourceInterceptor bound to
        // storage, the same registry ChunkPathHandler reads.
        webViewClient = AssetWebViewClient(
            assetLoader = createAssetLoader(),
            interceptor = ResourceInterceptor(storage)
        )
        @Suppress("DEPRECATION")
        webChromeClient = TelnetroWebChromeClient()
        // webViewInternal is set here, before setupWebView, which reaches the WebView only through
        // webViewInternal?. and would otherwise do nothing.
        webViewInternal = ReaderWebView(context).also(::addView)
        // This throws TelnetroException, which aborts construction before any page load starts.
        checkInternetPermission()
        setupWebView()
        readingSystemEngineInternal = ReadingSystemEngineImpl(
            storage = storage,
            readingSystemChannels = readingSystemChannels,
        )
    }

    /**
     * Throws TelnetroException when the manifest lacks INTERNET. The error is written to Logcat
     * first, but only when webViewLogLevel is at most ERROR; the exception is thrown regardless of
     * the log level.
     */
    private fun checkInternetPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            val error = "Cannot verify Telnetro license. Please add the android.permission.INTERNET permission in your manifest file."
            if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                Log.e("TelnetroReaderFramework", error)
            }
            throw TelnetroException(error)
        }
    }

    /**
     * Requests to TELNETRO_REQUEST_DOMAIN under /assets/ are served from the app's assets.
     * Requests under /datasource/ are served in chunks from storage. INDEX_URL must use this
     * domain and the asset path, or the page will not load.
     */
    private fun createAssetLoader(): WebViewAssetLoader = WebViewAssetLoader.Builder()
        .setDomain(TELNETRO_REQUEST_DOMAIN)
        .addPathHandler(ASSET_PATH_SCHEME, WebViewAssetLoader.AssetsPathHandler(context))
        .addPathHandler(DATASOURCE_PATH_SCHEME, ChunkPathHandler(storage))
        .build()

    /**
     * Returns a color only for a plain ColorDrawable background, such as a color given through
     * android:background; a gradient, an image or no background gives null.
     */
    private fun getBackgroundColor(): Int? = (background as? ColorDrawable)?.color

    /**
     * INDEX_URL points at the domain and asset prefix the asset loader handles, so the page and
     * its scripts are read from app assets rather than the network.
     */
    private fun loadWebViewSource() {
        webViewInternal?.loadUrl(INDEX_URL)
    }

    /**
     * Serializes the whole envelope to JSON and hands it to the page. Callers must be on the main
     * thread because evaluateJavascript is a WebView call; the bridge's sender lambda in init
     * enforces this before calling here.
     */
    internal fun sendMessage(envelope: NativeBridgeEnvelope) {
        val data = envelope.data
        // In debug mode only envelope.data is serialized for the log, not the envelope around it.
        if (TelnetroReaderFramework.debugEnabled) {
            val writer = StringWriter()
            // writeStartObject opens the object that serialize fills, and close() ends the
            // generator so everything written is in writer before toString().
            jsonFactory.createGenerator(writer).apply {
                writeStartObject()
                data.serialize(this)
                close()
            }
            Log.d("TelnetroWebViewConsole", writer.toString())
        }
        // A second, separate writer is used so the logged payload and the sent envelope do not
        // mix.
        val writer = StringWriter()
        jsonFactory.createGenerator(writer).apply {
            writeStartObject()
            envelope.serialize(this)
            close()
        }
        val json = writer.toString()
        // The JSON object is spliced in as a JavaScript object literal argument to the page's
        // global function; the null callback discards any return value. Once webViewInternal is
        // null this does nothing.
        webViewInternal?.evaluateJavascript("__telnetroHandleIncomingMessage($json)", null)
    }

    /**
     * Installs the background color, both clients and the JavaScript bridge on the WebView, then
     * starts the page load; it is called once, from init.
     */
    private fun setupWebView() {
        // The background from attrs was applied during FrameLayout construction, before the
        // WebView existed. Re-setting it through the overridden setBackgroundColor copies the
        // color to the WebView too; a non-color background is left as it is.
        getBackgroundColor()?.let {
            setBackgroundColor(it)
        }

        webViewInternal?.apply {
            @Suppress("DEPRECATION")
            setWebChromeClient(this@TelnetroView.webChromeClient)
            // The WebViewClient routes page requests to the asset loader and interceptor, so it
            // must be installed before loadWebViewSource.
            @Suppress("DEPRECATION")
            setWebViewClient(this@TelnetroView.webViewClient)
            // JsBridge is exposed to page scripts as JAVASCRIPT_INTERFACE_NAME. The WebView
            // injects such objects only on the next page load, which is why this call comes before
            // loadWebViewSource.
            addJavascriptInterface(
                JsBridge {
                    // Envelopes arrive on the JavaScript bridge thread; handle them on the WebView's thread.
                    webViewInternal?.post {
                        // Runs on the WebView's thread. webViewInternal is read when each envelope
                        // arrives, so once destroyInternal has nulled it nothing is posted and
                        // this block never runs.
                        val data = it.data
                        // Same payload-only debug logging as sendMessage, here for the incoming
                        // direction.
                        if (TelnetroReaderFramework.debugEnabled) {
                            val writer = StringWriter()
                            jsonFactory.createGenerator(writer).apply {
                                writeStartObject()
                                data.serialize(this)
                                close()
                            }
                            Log.d("TelnetroWebViewConsole", writer.toString())
                        }
                        // Dispatch is on the envelope type; only NOTIFICATION looks further at the
                        // payload class.
                        when (it.type) {
                            NativeEnvelopeType.BRIDGE_READY -> {
                                // The page reports that its side of the bridge is ready.
                                // runIfAlive is also how destroyInternal and the renderer-crash
                                // handler run DestroyAction, so both actions pass through the same
                                // call on bridge.
                                bridge.runIfAlive(FlushAction(bridge))
                            }

                            NativeEnvelopeType.REQUEST -> {
                                // The envelope id travels with the request so the result can be
                                // matched to it. launch returns at once, so this thread goes back
                                // to its message loop without waiting for the handler.
                                val requestId = it.id
                                bridge.launch {
                                    bridge.handleRequestCoroutine(data, requestId)
                                }
                            }

                            NativeEnvelopeType.NOTIFICATION -> {
                                // Each notification family maps to one channel on bridge. When the
                                // target is missing (no interactor, or an unknown id), the
                                // notification is dropped without error.
                                when (val notification = it.data) {
                                    is ConsoleNotification -> {
                                        // Console output from the page is mirrored to Logcat at
                                        // the matching priority. Each branch compares
                                        // webViewLogLevel with <=, so ERROR and ONERROR share one
                                        // threshold and LOG and INFO share another.
                                        when (notification.logType) {
                                            ConsoleNotificationLogType.ERROR,
                                            ConsoleNotificationLogType.ONERROR -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                                                    Log.e("TelnetroWebViewConsole", notification.message)
                                                }
                                            }

                                            ConsoleNotificationLogType.WARN -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.WARNING) {
                                                    Log.w("TelnetroWebViewConsole", notification.message)
                                                }
                                            }

                                            ConsoleNotificationLogType.LOG,
                                            ConsoleNotificationLogType.INFO -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.INFO) {
                                                    Log.i("TelnetroWebViewConsole", notification.message)
                                                }
                                            }

                                            ConsoleNotificationLogType.DEBUG -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.DEBUG) {
                                                    Log.d("TelnetroWebViewConsole", notification.message)
                                                }
                                            }
                                        }
                                    }

                                    is ViewIncomingNotification -> {
                                        // Each view event is forwarded to one interactor method;
                                        // with no interactor set, every branch does nothing.
                                        bridge.viewChannel.let { handler ->
                                            when (notification) {
                                                is ViewIncomingNotification.ActiveGestureTypeChanged -> {
                                                    handler.interactor?.onActiveGestureTypeChanged(
                                                        notification.event
                                                    )
                                                }

                                                is ViewIncomingNotification.KeyboardEngineEvent -> {
                                                    handler.interactor?.onKeyboardEvent(notification.event)
                                                }

                                                is ViewIncomingNotification.MediaElementEvent -> {
                                                    handler.interactor?.onMediaElementEvent(notification.event)
                                                }

                                                is ViewIncomingNotification.NavigationEndedEngineEvent -> {
                                                    handler.interactor?.onNavigationEnded(
                                                        notification.navigationEndedEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.NavigationIntent -> {
                                                    handler.interactor?.onNavigationIntent(
                                                        notification.navigationIntentEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.NavigationStartedEngineEvent -> {
                                                    handler.interactor?.onNavigationStarted(
                                                        notification.navigationStartedEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.MouseEngineEvent -> {
                                                    handler.interactor?.onMouseEvent(
                                                        notification.mouseEngineEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.PageProgressionTimelineRecalculated -> {
                                                    handler.interactor?.onPageProgressionTimeline(
                                                        notification.pageProgressionTimeline
                                                    )
                                                }

                                                is ViewIncomingNotification.PageProgressionTimelineRecalculating -> {
                                                    handler.interactor?.onScaleChanged(notification.progress)
                                                }

                                                is ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged -> {
                                                    handler.interactor?.onPageProgressionTimelineRange(notification.visibleRange)
                                                }

                                                is ViewIncomingNotification.PointerEngineEvent -> {
                                                    handler.interactor?.onPointerEvent(
                                                        notification.pointerEngineEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.SelectionChanged -> {
                                                    handler.interactor?.onSelectionChanged(
                                                        notification.selectionChangedEvent
                                                    )
                                                }

                                                is ViewIncomingNotification.SwipeNavigationGestureProgress -> {
                                                    handler.interactor?.onSwipeNavigationProgress(
                                                        notification.event
                                                    )
                                                }

                                                is ViewIncomingNotification.RendererScrollEndedEvent -> {
                                                    handler.interactor?.onRendererScroll(notification.event)
                                                }

                                                is ViewIncomingNotification.RendererScrollEvent -> {
                                                    handler.interactor?.onViewScrollNotification(notification.eventType)
                                                }

                                                is ViewIncomingNotification.ModelStateDataChanged -> {
                                                    // onReaderViewStateChanged always gets the full
                                                    // state. The flags then choose which narrower
                                                    // callbacks also fire, each with its slice of the
                                                    // same viewState. Example: readingPositionChanged
                                                    // true and visiblePagesChanged false calls
                                                    // onReadingPositionChanged, if a position is
                                                    // present, and skips onVisiblePagesChanged.
                                                    val viewState = notification.viewData
                                                    handler.interactor?.onReaderViewStateChanged(viewState)
                                                    notification.activeRendererId?.let {
                                                        handler.interactor?.onPageCountChanged(it.toInt())
                                                    }
                                                    if (notification.readingPositionChanged) {
                                                        viewState.readingPosition?.let {
                                                            handler.interactor?.onReadingPositionChanged(it)
                                                        }
                                                    }
                                                    if (notification.activeTransformChanged) {
                                                        handler.interactor?.onActiveTransformChanged(viewState.activeTransform)
                                                    }
                                                    if (notification.visiblePagesChanged) {
                                                        handler.interactor?.onVisiblePagesChanged(viewState.visiblePages)
                                                    }
                                                    if (notification.visibleRangeChanged) {
                                                        handler.interactor?.onVisibleRangeChanged(viewState.visibleRange)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    is SearchIncomingNotification -> {
                                        // Search results are delivered only when an interactor
                                        // exists. Other SearchIncomingNotification subtypes fall
                                        // to the empty else branch and are ignored.
                                        bridge.searchChannel.interactor?.let { resultListener ->
                                            when (notification) {
                                                is SearchIncomingNotification.AgentRemoveAnnotations -> {
                                                    resultListener.onAgentRemoveAnnotations(
                                                        notification.agentId,
                                                        notification.publicationId,
                                                        notification.readerDocumentIndex,
                                                    )
                                                }

                                                is SearchIncomingNotification.AgentReplaceAnnotations -> {
                                                    resultListener.onAgentReplaceAnnotations(
                                                        notification.agentId,
                                                        notification.publicationId,
                                                        notification.readerDocumentIndex,
                                                        notification.items,
                                                    )
                                                }

                                                else -> {}
                                            }
                                        }
                                    }

                                    is ReaderPublicationIncomingNotification -> {
                                        // Progress is routed by timeline id to a listener in
                                        // progressListeners, and an id with no entry is ignored.
                                        // Content-position and sync-media timelines share the same
                                        // map, so their ids are looked up side by side.
                                        bridge.readerPublicationChannel.let { readerPublicationChannel ->
                                            when (notification) {
                                                is ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress -> {
                                                    readerPublicationChannel.progressListeners[notification.timelineId]?.invoke(
                                                        notification.progress
                                                    )
                                                }

                                                is ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress -> {
                                                    readerPublicationChannel.progressListeners[notification.syncMediaTimelineId]?.invoke(
                                                        notification.progress
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    is TtsIncomingNotification -> {
                                        // Every TTS command is looked up by ttsSynthesizerId in
                                        // synthesizers. A missing id makes the command a no-op,
                                        // Destroy included.
                                        bridge.ttsChannel.let { ttsChannel ->
                                            when (notification) {
                                                is TtsIncomingNotification.AddUtterance -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]
                                                        ?.addUtterance(notification.utteranceData)
                                                }

                                                is TtsIncomingNotification.ClearAndPause -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]
                                                        ?.clearAndPause()
                                                }

                                                is TtsIncomingNotification.Play -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]?.play()
                                                }

                                                is TtsIncomingNotification.Destroy -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]?.destroy()
                                                }

                                                is TtsIncomingNotification.Pause -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]?.pause()
                                                }

                                                is TtsIncomingNotification.SetMuted -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]
                                                        ?.setMuted(
                                                            notification.muted,
                                                        )
                                                }

                                                is TtsIncomingNotification.SetPlaybackRate -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]
                                                        ?.setPlaybackRate(
                                                            notification.playbackRate,
                                                        )
                                                }

                                                is TtsIncomingNotification.SetVolume -> {
                                                    ttsChannel.synthesizers[notification.ttsSynthesizerId]
                                                        ?.setVolume(
                                                            notification.volume,
                                                        )
                                                }
                                            }
                                        }
                                    }

                                    is ReadingSystemEngineIncomingNotification -> {
                                        when (notification) {
                                            is ReadingSystemEngineIncomingNotification.LicenseEvent -> {
                                                // License events are only delivered if an interactor
                                                // is set on publicationLoader.
                                                bridge.publicationLoader.interactor?.onLicenseEvent(
                                                    notification.licenseEvent
                                                )
                                            }
                                        }
                                    }

                                    is AnnotationLayerIncomingNotification -> {
                                        // Annotation events are routed by layerId through
                                        // layersById; clicks, context menus and in-view changes
                                        // for an unregistered layer are dropped.
                                        bridge.annotationLayerChannel.let { handler ->
                                            when (notification) {
                                                is AnnotationLayerIncomingNotification.ViewAnnotationClickEvent -> {
                                                    handler.layersById[notification.layerId]?.onAnnotationClick(
                                                        notification.viewAnnotationId,
                                                        notification.clickEvent
                                                    )
                                                }

                                                is AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent -> {
                                                    handler.layersById[notification.layerId]?.onAnnotationContextMenu(
                                                        notification.viewAnnotationId,
                                                        notification.contextMenuEvent
                                                    )
                                                }

                                                is AnnotationLayerIncomingNotification.ViewAnnotationInView -> {
                                                    handler.layersById[notification.layerId]?.onAnnotationInViewChanged(
                                                        notification.viewAnnotationId,
                                                        notification.inView
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    is SyncMediaIncomingNotification -> {
                                        // Sync-media events are routed by player id through
                                        // syncMediaPlayer. An unknown player id is ignored.
                                        bridge.syncMediaChannel.let { handler ->
                                            when (notification) {
                                                is SyncMediaIncomingNotification.PausedEvent -> {
                                                    // PausedEvent and PlayEvent apply only when the
                                                    // player's commandSequence does not exceed the
                                                    // event's pausedStateCounter, and only on a real
                                                    // state change. Example: commandSequence 3 with
                                                    // counter 2 is ignored; counter 3 while not paused
                                                    // sets paused and calls onPaused once; a second such
                                                    // event finds paused already set and does nothing.
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        if (it.commandSequence <= notification.pausedStateCounter && !it.paused) {
                                                            it.paused = true
                                                            it.playerEventListeners.forEach { it.onPaused() }
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.PlayEvent -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        // Mirror of PausedEvent: the same counter check, but
                                                        // it requires the player to be paused and clears the
                                                        // flag before onPlay runs.
                                                        if (it.commandSequence <= notification.pausedStateCounter && it.paused) {
                                                            it.paused = false
                                                            it.playerEventListeners.forEach { it.onPlay() }
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.RangeEndReached -> {
                                                    // Pausing here needs an exact match between
                                                    // pausedStateCounter and commandSequence, stricter
                                                    // than PausedEvent's <=. The paused flag and
                                                    // playbackRange change before any listener runs, so
                                                    // range listeners already see the new state, and
                                                    // onPaused fires only after
                                                    // onPlaybackRangeEndReached.
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        var shouldEnter = false
                                                        if (notification.paused && !it.paused && notification.pausedStateCounter == it.commandSequence) {
                                                            shouldEnter = true
                                                        }
                                                        if (shouldEnter) {
                                                            it.paused = true
                                                        }
                                                        // The range is cleared only when the engine reports
                                                        // it removed and its id equals rangeVersion; a range
                                                        // whose id differs from rangeVersion is left in
                                                        // place.
                                                        if (notification.rangeRemoved && notification.eventData.playbackRange.id == it.rangeVersion) {
                                                            it.playbackRange = null
                                                        }
                                                        it.rangeEventListeners.forEach { listener -> listener.onPlaybackRangeEndReached(notification.eventData) }
                                                        if (shouldEnter) {
                                                            it.playerEventListeners.forEach { listener -> listener.onPaused() }
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.RangeRemoved -> {
                                                    // Same pause logic as RangeEndReached, but the range
                                                    // is cleared on an id match alone, with no removed
                                                    // flag to check.
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        var shouldEnter = false
                                                        if (notification.paused && !it.paused && notification.pausedStateCounter == it.commandSequence) {
                                                            shouldEnter = true
                                                        }
                                                        if (shouldEnter) {
                                                            it.paused = true
                                                        }
                                                        if (notification.eventData.playbackRange.id == it.rangeVersion) {
                                                            it.playbackRange = null
                                                        }
                                                        it.rangeEventListeners.forEach { listener -> listener.onPlaybackRangeRemoved(notification.eventData) }
                                                        if (shouldEnter) {
                                                            it.playerEventListeners.forEach { listener -> listener.onPaused() }
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.Ready -> {
                                                    // Ready sets the flag, and Waiting further down
                                                    // clears it again.
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        it.ready = true
                                                        it.playerEventListeners.forEach { it.onReady() }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.SegmentFinished -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let { player ->
                                                        player.playerEventListeners.forEach { it.onSegmentFinished(notification.event) }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.TimelinePositionChanged -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        // Whether the position was already at the end before this update.
                                                        var endReached = true
                                                        // The end is the index equal to segments.size, one
                                                        // past the last valid segment index; endReached
                                                        // starts true and is cleared for any other old
                                                        // index.
                                                        if (it.timelinePosition.segmentIndex != it.timeline.segments.size) {
                                                            endReached = false
                                                        }
                                                        it.timelinePosition = notification.event.syncMediaTimelinePosition
                                                        // Listeners receive this stored value, so what they
                                                        // see always equals approximateElapsedTime.
                                                        it.approximateElapsedTime = notification.event.approximateElapsedTimeMs
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onTimelinePositionChanged(
                                                                notification.event.syncMediaTimelinePosition,
                                                                it.approximateElapsedTime
                                                            )
                                                        }
                                                        // onEndReached fires only on the step into the end.
                                                        // Example: 5 segments, old index 4 and new index 5
                                                        // fire it once; a later update still at 5 finds
                                                        // endReached already true and stays silent.
                                                        if (!endReached && it.timelinePosition.segmentIndex == it.timeline.segments.size) {
                                                            it.playerEventListeners.forEach { listener ->
                                                                listener.onEndReached()
                                                            }
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.Seeked -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        // Seeked clears seeking, and Seeking sets it, before
                                                        // listeners are told, so a listener reading the flag
                                                        // sees the new value.
                                                        it.seeking = false
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onSeeked(notification.event)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.Seeking -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        it.seeking = true
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onSeeking(notification.event)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.Waiting -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        // Waiting clears ready and records what the player
                                                        // waits on, both before any listener runs.
                                                        it.ready = false
                                                        it.waitingForViewSynchronization = notification.event.waitingForReaderViewSynchronization
                                                        it.waitingForMediaObjectRenderers = notification.event.waitingForMediaObjectRenderers
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onWaiting(notification.event)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.SegmentDurationChanged -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        // The segment is replaced with originalSegment.copy
                                                        // given newDurationMs and
                                                        // SyncMediaSegmentDurationType.FIXED. segmentIndex
                                                        // must be a valid index into segments. The total is
                                                        // adjusted by the difference instead of being
                                                        // recomputed. Example: a total of 10000 ms and a
                                                        // segment going from 2000 to 2500 ms gives 10500 ms.
                                                        val originalSegment = it.timeline.segments[notification.event.segmentIndex]
                                                        it.timeline.segments[notification.event.segmentIndex] = originalSegment.copy(
                                                            notification.event.newDurationMs,
                                                            SyncMediaSegmentDurationType.FIXED,
                                                        )
                                                        it.timeline.approximateDurationMs += (notification.event.newDurationMs - notification.event.oldDurationMs)
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onSegmentDurationChanged(notification.event)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.SegmentActive -> {
                                                    // SegmentActive,
                                                    // ReaderViewSynchronizationStateChanged and Error
                                                    // only forward the event; they change no player
                                                    // state.
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onSegmentActive(notification.event)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onReaderViewSynchronizationStateChanged(notification.state)
                                                        }
                                                    }
                                                }

                                                is SyncMediaIncomingNotification.Error -> {
                                                    handler.syncMediaPlayer(notification.playerId)?.let {
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onError(notification.event)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            NativeEnvelopeType.RESPONSE_SUCCESS,
                            NativeEnvelopeType.RESPONSE_ERROR,
                                -> {
                                // Responses are matched to a pendingRequests entry by the envelope
                                // id. A response with no entry, such as a repeat after removal, is
                                // ignored.
                                val messageId = it.id
                                bridge.pendingRequests[messageId]?.also { deferred ->
                                    if (it.type == NativeEnvelopeType.RESPONSE_SUCCESS) {
                                        // Completes the deferred with the payload as it arrived.
                                        deferred.complete(it.data)
                                    } else {
                                        // A failed response resolves to a TelnetroException when
                                        // its payload is a NativeBridgeErrorResponse. Any other
                                        // payload fails with a ClassCastException.
                                        deferred.completeExceptionally(
                                            when (val data = it.data) {
                                                is NativeBridgeErrorResponse -> {
                                                    data.toTelnetroException()
                                                }

                                                else -> {
                                                    ClassCastException("bad response type")
                                                }
                                            }
                                        )
                                    }
                                    // Removed only after completion and only inside also, so an
                                    // unmatched id never touches the map.
                                    bridge.pendingRequests.remove(messageId)
                                }
                            }
                        }
                    }
                },
                JAVASCRIPT_INTERFACE_NAME
            )
        }

        // Loaded last so the chrome client, the WebViewClient and the JavaScript interface are all
        // in place for the page's first request and first script.
        loadWebViewSource()
    }

    /**
     * Final so the constructor-time addView call always runs FrameLayout's version rather than a
     * subclass override that could see uninitialized subclass fields.
     */
    final override fun addView(child: View) {
        super.addView(child)
    }

    /**
     * Tears down in a fixed order: detach the WebView from this layout, blank and pause it, then
     * destroy it, because a destroyed WebView may not be used further. The registry is emptied and
     * bridge runs DestroyAction; nulling webViewInternal last makes later sendMessage calls and
     * incoming envelopes no-ops.
     */
    fun destroyInternal() {
        removeAllViews()
        webViewInternal?.apply {
            clearHistory()
            // Replaces the reader page with an empty one before the WebView is paused and
            // destroyed.
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroy()
        }
        storage.dataSources.clear()
        storage.publications.clear()
        storage.resourceProviders.clear()
        bridge.runIfAlive(DestroyAction(bridge))
        webViewInternal = null
    }

    /**
     * Forwards every color to the WebView as well, so the page area matches the layout. Before the
     * WebView exists, or after teardown, only the layout changes.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        webViewInternal?.setBackgroundColor(color)
    }

    /**
     * Replaces any earlier handler. When the renderer process dies, bridge runs DestroyAction
     * first and then the caller's callback; this handler itself does not destroy the WebView or
     * clear storage.
     */
    fun setOnRendererProcessCrashInternal(onRendererCrash: () -> Unit) {
        webViewClient.renderProcessGoneHandler = {
            bridge.runIfAlive(DestroyAction(bridge))
            onRendererCrash()
        }
    }

    /**
     * Stores the client and applies it to the current WebView right away; after destroyInternal
     * only the field changes.
     */
    @Suppress("DEPRECATION", "deprecated")
    fun setWebChromeClientInternal(customWebChromeClient: TelnetroWebChromeClient) {
        webChromeClient = customWebChromeClient
        webViewInternal?.setWebChromeClient(customWebChromeClient)
    }

    companion object {
        /**
         * Prefix the AssetsPathHandler serves from app assets: the rest of the path names the
         * asset file, so INDEX_URL's path after this prefix is com_telnetro/index.html in assets.
         */
        private const val ASSET_PATH_SCHEME = "/assets/"
        /**
         * Prefix for chunked reads from storage through ChunkPathHandler.
         */
        private const val DATASOURCE_PATH_SCHEME = "/datasource/"
        private const val TELNETRO_REQUEST_DOMAIN = "appinternal.telnetro.com"
        /**
         * Uses https because WebViewAssetLoader, by default, matches only https URLs.
         */
        private const val INDEX_URL = "https://appinternal.telnetro.com/assets/com_telnetro/index.html"
        /**
         * Global object name under which page scripts reach JsBridge.
         */
        private const val JAVASCRIPT_INTERFACE_NAME = "__telnetroAndroid"
        private const val TAG = "TelnetroView"
    }
}
