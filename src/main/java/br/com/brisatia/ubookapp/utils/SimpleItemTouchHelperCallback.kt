/*
 * Gives ItemTouchHelper fixed rules: rows are dragged vertically after a long press and swiped
 * horizontally in either direction. Each drag step and each swipe becomes an adapter call with
 * positions.
 */
package br.com.brisatia.ubookapp.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemTouchHelper callback that lets the rows of a list be dragged up and down and swiped away,
 * and hands each move and dismissal to the adapter.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * Implementations update their own data and the RecyclerView; this callback passes on
     * positions only.
     */
    interface ItemTouchHelperAdapter {
        /**
         * Returns true when the item was moved.
         */
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
        fun onItemDismiss(position: Int)
    }

    override fun isLongPressDragEnabled(): Boolean {
        // A long press on any row starts a drag, with no separate handle needed.
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // START and END follow layout direction, so swiping works the same in right-to-left
        // layouts.
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Called again each time the dragged row passes over another row, with both rows' current
        // positions. When it returns true, ItemTouchHelper treats the move as done and keeps
        // dragging from the new place.
        return adapter.onItemMove(viewHolder.absoluteAdapterPosition, target.absoluteAdapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Either swipe direction dismisses; the direction is not passed on.
        adapter.onItemDismiss(viewHolder.absoluteAdapterPosition)
    }
}
