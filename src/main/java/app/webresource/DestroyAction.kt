/*
 * Marks the session destroyed, drops queued envelopes, pending requests and the handler, and
 * destroys the channels.
 */
package app.webresource

class DestroyAction(private val bridge: NativeBridgeSession) : () -> Unit {

    override operator fun invoke() {
        bridge.destroyed = true
        bridge.outbox.clear()
        bridge.pendingRequests.clear()
        bridge.envelopeHandler = null
        bridge.channels.destroy()
    }
}
