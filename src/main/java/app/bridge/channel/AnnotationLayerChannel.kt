/*
 * Sends view annotation definitions over the annotation layer channel as one CreateViewAnnotations
 * notification, and holds a map from integer ids to AnnotationEventListener instances.
 */
package app.bridge.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef

class AnnotationLayerChannel: BridgeChannel() {
    override val channelId = NativeBridgeChannelId.ANNOTATION_LAYER

    // Listeners keyed by ID.
    var layersById = HashMap<Int,AnnotationEventListener>();

    fun createViewAnnotations(id: Int, vararg annotationDef: ViewAnnotationDef) {
        // With no definitions nothing is sent; otherwise all definitions go in a single
        // notification, in argument order.
        if (annotationDef.isNotEmpty()) {
            send(
                AnnotationLayerOutgoingNotification.CreateViewAnnotations(
                    id,
                    annotationDef.asList()
                )
            )
        }
    }
}
