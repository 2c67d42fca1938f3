/*
 * Finds the title view once; the adapter calls the setters on each bind, and each setter does
 * nothing when the layout has no tvTitle.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * A section title row (list_item_category_title): text, its size in sp and its left padding in
 * pixels.
 */
class CategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    fun setTitle(title: String?) {
        tvTitle?.text = title
    }

    fun setTextSize(size: Int) {
        // Example: 14 sets 14 sp, which the system then scales by the user's font size setting.
        tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setPaddingLeft(paddingLeft: Int) {
        // Only the left padding changes; top, right and bottom keep their current values.
        tvTitle?.let { it.setPadding(paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom) }
    }
}
