/*
 * Boolean delegate that sends SetRefreshOnResizeEnabled through the view's channel before the new
 * value is stored.
 */
package app.reader

import reader.ReaderViewImpl

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RefreshOnResizeProperty(
    initialValue: Boolean,
    private val view: ReaderViewImpl
) : ObservableProperty<Boolean>(initialValue) {
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean
    ): Boolean {
        val shouldChange = oldValue != newValue

        if (shouldChange) {
            view.viewChannel.send(ViewOutgoingNotification.SetRefreshOnResizeEnabled(newValue))
        }

        // Returning false for an equal value vetoes the assignment, so a repeat neither sends nor
        // stores anything.
        return shouldChange
    }
}
