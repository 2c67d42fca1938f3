package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holder for rows that show nothing (unknown view types, items that are not to be shown).
 */
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
