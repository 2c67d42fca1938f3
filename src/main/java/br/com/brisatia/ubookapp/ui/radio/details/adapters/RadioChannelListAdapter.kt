/*
 * Binds a list of radio channels to RecyclerView rows, each showing the channel's thumbnail, which
 * Coil loads asynchronously with a tinted placeholder, an error image and rounded corners. Every
 * row is clickable, and taps reach the optional listener with the row's absolute adapter position.
 * When a thumbnail finishes loading, the listener is also told, so the host can resize the list to
 * its new content. Calling update swaps in a new list and redraws every row.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.RoundedCornersTransformation

import com.brisatia.domain.RadioChannel

class RadioChannelListAdapter(context: Context, var list: List<RadioChannel>) :
    RecyclerView.Adapter<RadioChannelListAdapter.ViewHolder>() {
    /**
     * Optional hook; while it is null, taps and image-load notifications are dropped.
     */
    var listener: RadioChannelListAdapterListener? = null
    /**
     * Read by bind to build each thumbnail URL.
     */
    var context: Context? = context

    /**
     * Inner so each holder can reach the adapter's listener and context.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ivCategory: ImageView = itemView.findViewById(R.id.ivCategory)
        init {
            // The whole row, not just the image, triggers onClick.
            itemView.setOnClickListener(this)
        }

        fun bind(radioChannel: RadioChannel) {
            ivCategory.apply {
                val imgUrl = UtilKotlin.getRadioImageUrl(radioChannel.thumbnail, "THUMBNAIL", this@RadioChannelListAdapter.context!!)
                // Captured because inside apply and the anonymous listener `this` no longer refers
                // to the adapter.
                val adapter = this@RadioChannelListAdapter

                val imageLoader = coil.Coil.imageLoader(ivCategory.context)
                val request = ImageRequest.Builder(ivCategory.context)
                    .data(imgUrl)
                    .target(ivCategory)

                // Shown while the image loads; the drawable is tinted before use.
                request.placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_placeholder, R.color.grey_800))

                // A failed load shows this drawable and does not notify the listener.
                request.error(R.drawable.ic_no_image)
                request.transformations(RoundedCornersTransformation(25f))
                // Only onSuccess acts; start, cancel and error are deliberate no-ops.
                request.listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    override fun onCancel(request: ImageRequest) {

                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {

                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // Position is read when the load completes, not when bind ran, so it
                        // reflects the holder's current row.
                        adapter.listener?.onUpdateHeightRecyclerView(ivCategory, absoluteAdapterPosition)
                    }
                })
                // Enqueue returns at once; the request fills the view and calls the listener
                // later.
                imageLoader.enqueue(request.build())
            }
        }

        override fun onClick(view: View) {
            listener?.onOpenRadioChannelDetails(view, absoluteAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioChannelListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_radio_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RadioChannelListAdapter.ViewHolder, position: Int) {
        // Position comes from RecyclerView and stays within getItemCount, which is list.size.
        val radioChannel = list[position]
        holder.bind(radioChannel)
    }

    fun update(data: List<RadioChannel>) {
        this.list = data
        // No diffing: every visible row is rebound, so each one reloads its thumbnail.
        notifyDataSetChanged()
    }
}
