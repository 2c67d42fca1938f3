/*
 * Receives JSON strings from WebView JavaScript, parses each into a tree and passes it to the
 * handler when NativeBridgeEnvelope.parse accepts it; otherwise the message is dropped.
 */
package app.webresource

import android.webkit.JavascriptInterface
import app.json.BridgeJson
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.fasterxml.jackson.databind.node.ObjectNode

class JsBridge(private val handleEnvelope: (NativeBridgeEnvelope) -> Unit) {

    @JavascriptInterface
    fun handleMessage(json: String) {
        val jsonParser = BridgeJson.createJsonParser(json)
        val envelopeNode = jsonParser.readValueAsTree<ObjectNode>()

        val envelope = NativeBridgeEnvelope.parse(envelopeNode)
        if (envelope != null) {
            handleEnvelope(envelope)
        }
    }

    companion object
}
