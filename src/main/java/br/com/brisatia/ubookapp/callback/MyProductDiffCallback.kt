/*
 * Tells DiffUtil how to turn the old MyProduct list into the new one. Rows sharing a catalogId are
 * the same item, kept or moved, and equals decides whether that item needs rebinding.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.MyProduct

/**
 * Compares two lists of MyProduct by catalog id; a row is redrawn when its MyProduct is no longer equal.
 */
class MyProductDiffCallback(private val oldList: List<MyProduct?>, private val newList: List<MyProduct?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two null entries match each other, since ?. gives null on both sides.
        return oldList[oldItemPosition]?.catalogId == newList[newItemPosition]?.catalogId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
