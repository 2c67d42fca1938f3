/*
 * Base for bridge channels: each subclass supplies a channel id, and send forwards a message
 * tagged with that id through bridgeInput, which must be assigned first.
 */
package app.bridge.channel

import app.webresource.NativeBridgeDispatcher
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage

abstract class BridgeChannel {
    abstract val channelId: NativeBridgeChannelId

    /**
     * Does nothing by default; subclasses may override it to react to a reset.
     */
    open fun onReset() {}

    /**
     * lateinit: using bridgeInput or send before bridgeInput is set throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var bridgeInput: NativeBridgeDispatcher

    fun send(notification: NativeBridgeMessage) {
        this.bridgeInput.send(notification, this.channelId);
    }
}
