/*
 * Contract for sending bridge messages on a channel, either one-way or awaiting a reply.
 */
package app.webresource;

import com.telnetro.nativebridge.message.NativeBridgeChannelId;
import com.telnetro.nativebridge.message.NativeBridgeMessage;

import kotlinx.coroutines.Deferred;

public interface NativeBridgeDispatcher {
    void send(NativeBridgeMessage message, NativeBridgeChannelId channelId);
    /**
     * The reply arrives through the returned Deferred.
     */
    Deferred<NativeBridgeMessage> request(NativeBridgeMessage message, NativeBridgeChannelId channelId);
}
