/*
 * Callbacks from a radio channel list adapter to its host, each carrying the row's view and its
 * adapter position.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.view.View

/**
 * onUpdateHeightRecyclerView is told once a channel image has loaded, so the list can fit its height.
 */
interface RadioChannelListAdapterListener {
    fun onOpenRadioChannelDetails(view: View, position: Int)
    fun onUpdateHeightRecyclerView(view: View, position: Int)
}
