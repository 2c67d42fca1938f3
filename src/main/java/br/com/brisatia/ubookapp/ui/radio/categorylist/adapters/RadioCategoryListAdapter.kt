/*
 * Shows radio categories as rows in a RecyclerView, loads each thumbnail with Coil into the row's
 * image, and reports row taps to an optional listener. The whole list is swapped in by update,
 * which redraws every row. Tap positions are passed on as adapter positions, so the listener's
 * owner must index the same list the adapter shows. bind builds each thumbnail URL with the
 * context given at construction, so that context must still be set whenever rows are bound.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.brisatia.domain.RadioCategory

class RadioCategoryListAdapter(context: Context, var list: List<RadioCategory>):

    RecyclerView.Adapter<RadioCategoryListAdapter.ViewHolder>() {

    /**
     * While this is null, row taps are ignored.
     */
    var listener: RadioCategoryListAdapterListener? = null

    /**
     * bind reads this with !!, so setting it to null before rows are bound throws a
     * NullPointerException.
     */
    var context: Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_radio_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The reference is replaced without diffing, so every visible row is rebound.
     */
    fun update(newList: List<RadioCategory>) {
        list = newList

        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val imageView: ImageView = itemView.findViewById(R.id.ivCategory)

        /**
         * This is registered once per inflated view rather than on each bind, so a recycled row
         * keeps a single handler.
         */
        init {
            itemView.setOnClickListener(this)
        }

        fun bind(radioCategory: RadioCategory) {
            val imageUrl = UtilKotlin.getRadioImageUrl(radioCategory.thumbnail, "THUMBNAIL", context!!)

            val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context)
                .data(imageUrl)
                .target(imageView)
                .apply {
                    // A failed load shows a transparent color, which leaves the slot blank.
                    // Corners are rounded by 25 pixels.
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_placeholder, R.color.grey_800))
                    error(R.color.transparent)
                    transformations(RoundedCornersTransformation(25f))
                }.build()
            imageLoader.enqueue(request)
        }

        override fun onClick(view: View) {
            // During a removal this can be NO_POSITION (-1), and the listener receives that value
            // unchanged.
            listener?.onOpenSubcategory(view, absoluteAdapterPosition)
        }
    }
}
