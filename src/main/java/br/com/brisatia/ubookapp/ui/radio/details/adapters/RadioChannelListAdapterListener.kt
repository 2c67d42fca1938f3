package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.view.View

/**
 * Told when the channel at position is tapped, and when a row's image has loaded so the list
 * height can follow it.
 */
interface RadioChannelListAdapterListener {
    fun onOpenRadioChannelDetails(view: View, position: Int)
    fun onUpdateHeightRecyclerView(view: View, position: Int)
}
