/*
 * ReaderViewOptions delegate that sends SetViewOptions after every assignment, with no equality
 * check, so assigning the same options again still sends a message to the view.
 */
package app.reader

import reader.ReaderViewImpl

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewOptions
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ViewOptionsProperty(
    initialValue: ReaderViewOptions,
    private val view: ReaderViewImpl,
) : ObservableProperty<ReaderViewOptions>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ReaderViewOptions,
        newValue: ReaderViewOptions,
    ) {
        view.viewChannel.send(ViewOutgoingNotification.SetViewOptions(newValue))
    }
}
