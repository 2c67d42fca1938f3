/*
 * Finds the title and synopsis views once per holder; the adapter sets their text on each bind,
 * and a view missing from the layout is skipped.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * The header row of a series list (list_item_series_title): the series title and its synopsis.
 */
class SeriesTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
    private val tvSynopsis: TextView? = itemView.findViewById(R.id.tvSynopsis)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setSynopsis(synopsis: String) {
        tvSynopsis?.text = synopsis
    }
}
