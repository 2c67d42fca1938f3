package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

import android.view.View

/**
 * Told when the category at position is tapped, to open its channels.
 */
interface RadioCategoryListAdapterListener {
    fun onOpenSubcategory(view: View, position: Int)
}
