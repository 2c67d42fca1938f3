/*
 * Sets each item's offsets from its adapter position and the item count. The first and last items
 * get the edge value on their outer side, and every other item gets the spacing before it. Grid
 * mode works out column and row from the span count and shares the horizontal space equally among
 * the columns.
 */
package br.com.brisatia.ubookapp.ui.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a list evenly. The edge values go around the outside of the list, the
 * spacing values between items. displayMode is HORIZONTAL (0), VERTICAL (1) or GRID (2); in GRID
 * mode the span count is taken from the GridLayoutManager.
 */
class EqualSpacingItemDecoration(
    private val edgeHorizontal: Int,
    private val edgeVertical: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    private val displayMode: Int
) : RecyclerView.ItemDecoration() {

    /**
     * The same spacing around the list and between its items.
     */
    constructor(spacing: Int, displayMode: Int) : this(spacing, spacing, spacing, spacing, displayMode)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildViewHolder(view).bindingAdapterPosition
        // Items with no adapter position, such as rows being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // state.itemCount is the count for the current layout pass, which can differ from the
        // adapter's during animations.
        val itemCount = state.itemCount

        // Any other displayMode value leaves the offsets at zero.
        when (displayMode) {
            HORIZONTAL -> {
                outRect.left = if (position == 0) edgeHorizontal else horizontalSpacing
                // Spacing goes only on the left of items after the first, so no gap is doubled.
                // Example with 3 items, edge 16 and spacing 8: lefts are 16, 8, 8 and rights are
                // 0, 0, 16.
                outRect.right = if (position == itemCount - 1) edgeHorizontal else 0
                outRect.top = edgeVertical
                outRect.bottom = edgeVertical
            }
            VERTICAL -> {
                outRect.left = edgeHorizontal
                outRect.right = edgeHorizontal
                outRect.top = if (position == 0) edgeVertical else verticalSpacing
                outRect.bottom = if (position == itemCount - 1) edgeVertical else 0
            }
            GRID -> {
                // Any other layout manager falls back to one span, which treats every item as its
                // own row.
                val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                val column = position % spanCount
                val row = position / spanCount
                val lastRow = (itemCount - 1) / spanCount
                // The outside edges and the gaps are shared out so that every column gives up the
                // same width: left of column c is edge + c * (spacing - share).
                val total = 2 * edgeHorizontal + (spanCount - 1) * horizontalSpacing
                // Example with 3 spans, edge 16 and spacing 8: total is 48 and share is 16. Lefts
                // are 16, 8, 0 and rights are 0, 8, 16, so each gap is 8 and each column gives up
                // 16. The integer division truncates, so when the sums don't divide evenly columns
                // can differ by a pixel.
                outRect.left = edgeHorizontal + column * (horizontalSpacing * spanCount - total) / spanCount
                outRect.right = total / spanCount - outRect.left
                outRect.top = if (row == 0) edgeVertical else verticalSpacing
                // With 7 items in 3 spans, lastRow is 6 / 3 = 2, so only item 6 gets the bottom
                // edge.
                outRect.bottom = if (row == lastRow) edgeVertical else 0
            }
        }
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val GRID = 2
    }
}
