package app.reader

import com.telnetro.nativebridge.message.NativeBridgeEnvelope

/**
 * Holds a [NativeBridgeEnvelope] and the [TelnetroView] that sends it
 */
class EnvelopeSendAction(
    private val sender: TelnetroView,
    private val envelope: NativeBridgeEnvelope,
) {
    /**
     * Each call sends the same envelope again, so calling twice sends it twice.
     */
    fun send() {
        sender.sendMessage(envelope)
    }
}
