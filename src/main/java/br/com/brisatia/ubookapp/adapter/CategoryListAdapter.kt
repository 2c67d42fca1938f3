/*
 * Shows a list of categories as tiles, each with the category name in white over a background
 * tinted with the theme's categoryItemBackgroundColor. Every item uses the same layout and holder.
 * A tap on a tile is reported through listener with the tapped view and its Category, and is
 * ignored while no listener is set. CategoryAdapter builds one of these for each categories row
 * and sets listener right after attaching it.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.OnSingleClickListener

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category

import java.util.ArrayList

class CategoryListAdapter(private val context: Context, private val listData: ArrayList<Category>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CategoryAdapterListener {
        fun onCategoryItemClick(v: View?, category: Category)
    }

    var listener: CategoryAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return CategoryViewHolder(inflater.inflate(R.layout.list_item_category, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        configureCategoryView(holder, position)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * mutate() gives this background its own drawable state, so the tint does not spread to other
     * views that share the same resource drawable.
     */
    private fun configureCategoryView(holderDefault: RecyclerView.ViewHolder, i: Int) {

        val holder = holderDefault as CategoryViewHolder
        val category = listData[i]

        holder.tvCategory?.text = category.name
        holder.tvCategory?.setTextColor(Color.WHITE)

        val rightArrow = holder.container?.background?.mutate()
        rightArrow?.apply {
            setColorFilter(PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.categoryItemBackgroundColor).toInt(), PorterDuff.Mode.SRC_IN))
        }

        // The listener is replaced on each bind, so a recycled holder reports the category now at
        // its position.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                listener?.onCategoryItemClick(v, category)
            }
        })

    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategory: TextView? = itemView.findViewById(R.id.tvCategoryTitle)
        val container: RelativeLayout? = itemView.findViewById(R.id.container)
    }
}
