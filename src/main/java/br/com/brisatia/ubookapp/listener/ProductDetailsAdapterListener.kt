/*
 * Receives item clicks and long clicks by view and position, plus search terms.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View

interface ProductDetailsAdapterListener {
    fun onClick(view: View, position: Int)
    fun onLongClick(view: View, position: Int)
    fun onSearch(terms:String)
}
