/*
 * Callback through which an adapter reports a tap that opens a subcategory.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

import android.view.View

interface RadioCategoryListAdapterListener {
    fun onOpenSubcategory(view: View, position: Int)
}
