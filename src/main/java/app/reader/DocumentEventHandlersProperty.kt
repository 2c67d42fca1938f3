/*
 * Boolean delegate that, once a new value is stored, tells the view's channel to switch content
 * document event handlers on or off; assigning the current value sends nothing.
 */
package app.reader

import reader.ReaderViewImpl

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DocumentEventHandlersProperty(
    initialValue: Boolean,
    private val view: ReaderViewImpl,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean
    ) {
        if (oldValue != newValue) {
            view.viewChannel.send(ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled(newValue))
        }
    }
}
