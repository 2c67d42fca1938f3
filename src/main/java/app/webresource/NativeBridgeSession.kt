/*
 * Numbers outgoing envelopes from one counter and routes them through dispatchEnvelope. For each
 * request, the session keeps a CompletableDeferred in pendingRequests under the envelope id.
 * FlushAction sets ready and drains the outbox in order. DestroyAction sets destroyed and clears
 * the session's state. handleRequestCoroutine answers incoming requests with envelopes that reuse
 * the caller's id.
 */
package app.webresource

import android.util.Log
import app.bridge.channel.EngineChannels
import app.bridge.channel.ReadingSystemChannels
import app.json.BridgeJson
import app.reader.BridgeConfiguration
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import java.io.StringWriter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers

/**
 * Bridges messages between the native side and the web view.
 *
 * Outgoing envelopes are queued until the session is flushed. After the session is destroyed,
 * requests fail with [BridgeDestroyedException] and notifications are dropped.
 */
class NativeBridgeSession(
    val channels: EngineChannels,
    var envelopeHandler: ((NativeBridgeEnvelope) -> Unit)?,
) : NativeBridgeDispatcher, CoroutineScope {
    /**
     * The casts assume channels is always a ReadingSystemChannels; any other EngineChannels throws
     * ClassCastException here.
     */
    internal val viewChannel = (channels as ReadingSystemChannels).getViewChannel()
    internal val randomAccessHandler = (channels as ReadingSystemChannels).getRandomAccessDataSourceHandler()
    internal val publicationLoader = (channels as ReadingSystemChannels).getPublicationLoader()
    internal val annotationLayerChannel = (channels as ReadingSystemChannels).getAnnotationLayerChannel()
    internal val readerPublicationChannel = (channels as ReadingSystemChannels).getReaderPublicationChannel()
    internal val syncMediaChannel = (channels as ReadingSystemChannels).getSyncMediaChannel()
    internal val ttsChannel = (channels as ReadingSystemChannels).getTtsChannel()
    internal val searchChannel = (channels as ReadingSystemChannels).getSearchChannel()
    /**
     * Maps each outstanding request's envelope id to the deferred returned to its caller.
     */
    internal val pendingRequests = HashMap<Int, CompletableDeferred<NativeBridgeMessage>>()
    internal val outbox = ArrayList<NativeBridgeEnvelope>()
    /**
     * send and request share this counter, so notifications and requests draw ids from one
     * sequence starting at 1.
     */
    private var nextId = 1
    /**
     * Set by FlushAction; until then dispatchEnvelope queues envelopes instead of delivering them.
     */
    internal var ready = false
    internal var destroyed = false

    /**
     * Runs during construction while ready is still false, so anything dispatched here waits in
     * the outbox until the session is flushed.
     */
    init {
        (channels as ReadingSystemChannels).setContext(this)
        publicationLoader.sendConfiguration(BridgeConfiguration.create())
    }

    /**
     * Coroutines launched on this scope run on the Android main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun send(request: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        runIfAlive {
            dispatchEnvelope(
                NativeBridgeEnvelope(nextId++, NativeEnvelopeType.NOTIFICATION, request, channelId)
            )
        }
    }

    /**
     * After destruction the returned deferred is already completed with BridgeDestroyedException,
     * and nothing is queued.
     */
    override fun request(request: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> {
        if (destroyed) {
            val pendingRequest = CompletableDeferred<NativeBridgeMessage>()
            pendingRequest.completeExceptionally(BridgeDestroyedException())
            return pendingRequest
        }

        // Example: with nextId at 5, the envelope gets id 5, pendingRequests[5] holds the
        // deferred, and nextId becomes 6.
        val envelopeId = nextId++
        val envelope = NativeBridgeEnvelope(envelopeId, NativeEnvelopeType.REQUEST, request, channelId)
        val pendingRequest = CompletableDeferred<NativeBridgeMessage>()
        pendingRequests[envelopeId] = pendingRequest

        dispatchEnvelope(envelope)
        return pendingRequest
    }

    fun runIfAlive(block: () -> Unit) {
        if (!destroyed) {
            block()
        } else {
            // Once destroyed, the block is skipped, pending requests are dropped, and the warning
            // is only logged as JSON to Logcat when debugging is enabled; it is never dispatched.
            pendingRequests.clear()
            val message = ConsoleNotification(
                ConsoleNotificationLogType.WARN,
                "Bridge was destroyed," +
                        " create new instance of TelnetroReadingSystemView in order to use the reader!"
            )
            if (TelnetroReaderFramework.debugEnabled) {
                val stringWriter = StringWriter()
                val generator = BridgeJson.createJsonGenerator(stringWriter)
                generator.writeStartObject()
                message.serialize(generator)
                generator.close()
                val json = stringWriter.toString()
                Log.d("TelnetroWebViewConsole", json)
            }
        }
    }

    /**
     * Before the flush, envelopes queue in order; after it they go straight to envelopeHandler,
     * and if the handler is null they are discarded.
     */
    fun dispatchEnvelope(envelope: NativeBridgeEnvelope) {
        if (ready) {
            envelopeHandler?.invoke(envelope)
        } else {
            outbox.add(envelope)
        }
    }
}
