/*
 * Turns a row into a vertical gap of a given pixel height.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A blank row whose height is set in pixels.
 */
class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setSpace(height: Int) {
        val params = itemView.layoutParams
        // A view not yet attached may have no layout params; then only a minimum height is set,
        // which the row can still grow past.
        if (params != null) {
            params.height = height
            itemView.layoutParams = params
        } else {
            itemView.minimumHeight = height
        }
    }
}
