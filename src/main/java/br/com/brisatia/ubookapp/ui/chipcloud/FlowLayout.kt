/*
 * Measures and places children left to right, starting a new row whenever the next visible child
 * would pass the available width. onMeasure and onLayout apply the same wrapping rule, so the rows
 * that are measured are the rows that are laid out. layoutRow then shifts each finished row by
 * gravity. Gone children take neither space nor spacing.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit. Rows are
 * aligned by gravity; minHorizontalSpacing separates children in a row and verticalSpacing the
 * rows.
 */
open class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    enum class Gravity { LEFT, RIGHT, CENTER }

    /**
     * Read only in layoutRow, so a new value shows from the next layout pass.
     */
    var gravity: Gravity = Gravity.LEFT
    var minHorizontalSpacing: Int = 0
    var verticalSpacing: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width left for content; in UNSPECIFIED mode it is never compared, so nothing wraps and
        // all children share one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var rowWidth = 0
        var rowHeight = 0
        var totalHeight = 0
        var widest = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The first child of a row has no spacing before it.
            val spacing = if (rowWidth > 0) minHorizontalSpacing else 0
            // Wraps only when the row already holds a child, so a child wider than maxWidth gets a
            // row of its own and no empty row is left before it. Example: maxWidth 100, spacing 8,
            // children 60 and 40: 60 + 8 + 40 = 108 > 100, so the 40 child opens a second row.
            if (widthMode != MeasureSpec.UNSPECIFIED && rowWidth > 0 && rowWidth + spacing + child.measuredWidth > maxWidth) {
                // Closes the full row: its height plus verticalSpacing goes to the total, and the
                // wrapped child starts the new row.
                totalHeight += rowHeight + verticalSpacing
                widest = maxOf(widest, rowWidth)
                rowWidth = child.measuredWidth
                rowHeight = child.measuredHeight
            } else {
                rowWidth += spacing + child.measuredWidth
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
        }
        // Adds the last row, which the loop leaves open; with no visible children the height stays
        // 0.
        totalHeight += rowHeight
        widest = maxOf(widest, rowWidth)

        // resolveSize keeps the content size unless the spec limits it: AT_MOST caps it and
        // EXACTLY replaces it.
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wraps against the width the parent finally gave, using the same rule as onMeasure.
        val maxWidth = r - l - paddingLeft - paddingRight
        val row = ArrayList<View>()
        var rowWidth = 0
        var rowHeight = 0
        var top = paddingTop

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val spacing = if (row.isEmpty()) 0 else minHorizontalSpacing
            if (row.isNotEmpty() && rowWidth + spacing + child.measuredWidth > maxWidth) {
                layoutRow(row, rowWidth, top, maxWidth)
                top += rowHeight + verticalSpacing
                row.clear()
                rowWidth = 0
                rowHeight = 0
            }
            // Spacing goes only between children, never before the first child of a row.
            rowWidth += (if (row.isEmpty()) 0 else minHorizontalSpacing) + child.measuredWidth
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            row.add(child)
        }
        // Places the last row, which the loop leaves open.
        if (row.isNotEmpty()) layoutRow(row, rowWidth, top, maxWidth)
    }

    private fun layoutRow(row: List<View>, rowWidth: Int, top: Int, maxWidth: Int) {
        // The gravity offset is the free space of the row: RIGHT takes all of it and CENTER half.
        // Example: maxWidth 300 and rowWidth 200 give 100 for RIGHT and 50 for CENTER.
        var left = paddingLeft + when (gravity) {
            Gravity.LEFT -> 0
            Gravity.RIGHT -> maxWidth - rowWidth
            Gravity.CENTER -> (maxWidth - rowWidth) / 2
        }
        for (child in row) {
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth + minHorizontalSpacing
        }
    }
}
