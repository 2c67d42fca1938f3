package app.bridge.channel

import app.webresource.NativeBridgeDispatcher
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage

abstract class BridgeChannel {
    abstract fun getChannelId(): NativeBridgeChannelId

    open fun onReset() {}

    /**
     * lateinit: calling getBridgeInput or sendNotification before setBridgeInput throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bridgeInput: NativeBridgeDispatcher
    internal fun setBridgeInput(bridgeInput: NativeBridgeDispatcher) {
        this.bridgeInput = bridgeInput
    }

    fun getBridgeInput(): NativeBridgeDispatcher {
        return this.bridgeInput;
    }

    fun sendNotification(notification: NativeBridgeMessage) {
        this.getBridgeInput().send(notification, this.getChannelId());
    }
}
