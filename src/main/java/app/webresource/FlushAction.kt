package app.webresource

/**
 * Enables [NativeBridgeSession] to send messages.
 *
 * Messages queued before that are dispatched in order.
 */
class FlushAction(private val bridge: NativeBridgeSession) : () -> Unit {

    override operator fun invoke() {
        // Repeated flushes are no-ops, so queued envelopes are never delivered twice.
        if (!bridge.ready) {
            bridge.ready = true

            // Dispatch pre-init messages from outbox
            bridge.outbox.forEach(bridge::dispatchEnvelope)
            bridge.outbox.clear()
        }
    }
}
