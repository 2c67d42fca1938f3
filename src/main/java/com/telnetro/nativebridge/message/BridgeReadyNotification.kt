/*
 * Models a message with no payload. Its JSON form carries only the fixed type string, which the
 * base class writes.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class BridgeReadyNotification : NativeBridgeMessage("IChannelReadyNotification") {
    companion object {
        /**
         * Ignores the node entirely, so no field is read or checked.
         */
        fun parse(node: ObjectNode): BridgeReadyNotification {
            return BridgeReadyNotification(
            )
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
