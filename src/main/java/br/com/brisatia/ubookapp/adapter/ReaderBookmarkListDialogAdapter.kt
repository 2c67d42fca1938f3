/*
 * A dialog list of reader bookmarks that shows one description per row, built by
 * AppUtil.getReaderBookmarkDescription from the bookmark data. Row taps and delete taps go to the
 * listener as adapter positions, and the listener resolves them against its own copy of the list.
 * setBookmarkList only swaps the list reference and sends no notification, so the caller has to
 * refresh the adapter afterwards.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.LocalBookmark

class ReaderBookmarkListDialogAdapter(internal var bookmarkList: ArrayList<LocalBookmark>?) :
    RecyclerView.Adapter<ReaderBookmarkListDialogAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onDeleteItemClick(view: View, position: Int)
    }

    var listener: OnItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBookmarkTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        var btDelete: ImageButton? = itemView.findViewById(R.id.btDelete)

        init {
            // Handlers are attached once, when the holder is created, and the position is read at
            // click time. If the row is being removed, the listener may receive NO_POSITION (-1).
            itemView.setOnClickListener { v -> listener?.onItemClick(v, absoluteAdapterPosition) }
            btDelete?.setOnClickListener { v -> listener?.onDeleteItemClick(v, absoluteAdapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_bookmark_dialog, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list leaves the row unchanged, and a recycled row keeps its previous title.
        if (bookmarkList != null) {
            val bookmark = bookmarkList!![position]
            holder.tvBookmarkTitle?.text =
                AppUtil.getReaderBookmarkDescription(bookmark.data)
        }
    }

    override fun getItemCount(): Int {
        return bookmarkList!!.size
    }

    fun setBookmarkList(bookmarkList: ArrayList<LocalBookmark>) {
        this.bookmarkList = bookmarkList
    }
}
