/*
 * Shared OnSelectionChangedListener singleton whose callback does nothing, so each selection
 * change is received and dropped with no effect.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.listener.OnSelectionChangedListener

val selectionChangedIgnorer = object : OnSelectionChangedListener {
    override fun onSelectionChanged(eventData: SelectionChangedEngineEventData) {
        // Ignore the selection changed event
    }
}
