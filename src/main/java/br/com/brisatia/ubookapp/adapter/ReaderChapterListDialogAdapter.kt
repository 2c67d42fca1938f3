/*
 * A dialog list of ebook chapters that shows each chapter's name in one row. A row tap reports the
 * adapter position to the listener, read at click time, so it can be NO_POSITION (-1) while the
 * list is changing. setChapterList only replaces the reference and sends no notification, so the
 * caller must refresh the adapter to show new chapters.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import com.brisatia.domain.EbookChapter

class ReaderChapterListDialogAdapter(
    private val context: Context,
    private var chapterList: ArrayList<EbookChapter>?
) :
    RecyclerView.Adapter<ReaderChapterListDialogAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    var listener: OnItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapter)

        init {
            itemView.setOnClickListener { v -> listener?.onItemClick(v, absoluteAdapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_chapter_dialog, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list leaves the bound row unchanged, so a recycled holder keeps whatever chapter
        // name it showed before.
        if (chapterList != null) {
            val chapter = chapterList!![position]
            holder.tvChapterTitle?.text = chapter.name
        }
    }

    override fun getItemCount(): Int {
        return chapterList!!.size
    }

    fun setChapterList(chapterList: ArrayList<EbookChapter>) {
        this.chapterList = chapterList
    }
}
