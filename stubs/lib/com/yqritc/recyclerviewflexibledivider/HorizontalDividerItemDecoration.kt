// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration
// (com.yqritc:recyclerview-flexibledivider), which no registry serves: draws a one-pixel divider of
// the chosen color below every item but the last.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerItemDecoration private constructor(@ColorInt color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.set(0, 0, 0, DIVIDER_SIZE)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) continue
            val top = child.bottom + child.translationY
            c.drawRect(left, top, right, top + DIVIDER_SIZE, paint)
        }
    }

    class Builder(private val context: Context?) {
        /**
         * The divider is black unless color() is called, where the library's default is the
         * theme's list divider drawable.
         */
        @ColorInt
        private var color: Int = Color.BLACK

        fun color(@ColorInt color: Int): Builder {
            this.color = color
            return this
        }

        fun colorResId(@ColorRes colorId: Int): Builder {
            return color(ContextCompat.getColor(context!!, colorId))
        }

        fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(color)
    }

    private companion object {
        /**
         * Fixed here, where the library's Builder sets the size through size().
         */
        const val DIVIDER_SIZE = 1
    }
}
