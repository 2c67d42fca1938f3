/*
 * Lets DiffUtil map old Product rows to new ones. catalogId pairs up rows, and equals decides
 * whether a paired row is rebound.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.Product

/**
 * Compares two lists of Product by catalog id; a row is redrawn when its Product is no longer equal.
 */
class ProductDiffCallback(private val oldList: List<Product?>, private val newList: List<Product?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition]?.catalogId == newList[newItemPosition]?.catalogId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses Product's equals, so two null entries count as unchanged and a null set against an
        // item counts as changed.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
