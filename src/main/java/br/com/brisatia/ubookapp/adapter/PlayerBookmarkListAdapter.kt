/*
 * Shows a player's bookmarks as a list, one row per LocalBookmark at the same index in listData.
 * Each row shows when the bookmark was made, its playback position as a clock string, its notes
 * and, when a chapter list is given, the chapter title rendered from HTML. Row views are looked up
 * and tinted with the current theme's text color once, when a ViewHolder is created. Taps on a row
 * and on its overflow button go to the listener from setListener, with the row's adapter position.
 */
package br.com.brisatia.ubookapp.adapter

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductChapterHelper

import java.text.DateFormat
import java.util.ArrayList
import java.util.TimeZone

/**
 * listData drives the row count and may be null, which gives zero rows; chapters is optional and
 * only affects the title.
 */
class PlayerBookmarkListAdapter(private val listData: ArrayList<LocalBookmark>?, private val chapters: ArrayList<ProductChapter>?) :
    RecyclerView.Adapter<PlayerBookmarkListAdapter.ViewHolder>() {

    private var listener: BookmarkListListener? = null

    fun setListener(listener: BookmarkListListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_bookmark, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = listData!![position]

        // The formatter uses the default locale and the device's current time zone, and a new one
        // is built on each bind.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        dateFormat.timeZone = TimeZone.getDefault()
        holder.tvBookmarkDateTime?.text = dateFormat.format(currentItem.bookmarkedAt)

        // time is read as seconds and scaled to milliseconds before formatting, so 90 becomes
        // 90000.
        holder.tvBookmarkTime?.text = Utils.toClockTimestampInSecondsFormat(currentItem.time * 1000L)
        holder.tvNotes?.text = currentItem.notes


        // With no chapter list, the title view is not set during this bind.
        if (chapters != null) {
            // API 24 and up use the fromHtml overload with an explicit legacy mode; older versions
            // only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvBookmarkTitle?.setText(Html.fromHtml(
                    ProductChapterHelper.getTitleByChapterIdAndList(currentItem.chapterId, chapters),
                    Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            } else {
                @Suppress("DEPRECATION")
                holder.tvBookmarkTitle?.setText(Html.fromHtml(
                    ProductChapterHelper.getTitleByChapterIdAndList(currentItem.chapterId, chapters)),
                    TextView.BufferType.SPANNABLE)
            }

        }
    }

    override fun getItemCount() = listData?.size ?: 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBookmarkDateTime: TextView? = itemView.findViewById(R.id.tvBookmarkDateTime)
        val tvBookmarkTitle: TextView? = itemView.findViewById(R.id.tvBookmarkTitle)
        val tvBookmarkTime: TextView? = itemView.findViewById(R.id.tvBookmarkTime)
        val tvNotes: TextView? = itemView.findViewById(R.id.tvNotes)
        private val btOverflow: ImageView? = itemView.findViewById(R.id.btOverflow)

        /**
         * The theme color is read here, when the holder is created, and not on each bind.
         */
        init {
            tvBookmarkDateTime?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
            tvBookmarkTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
            tvBookmarkTime?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])

            tvNotes?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])

            // The listener is read when the tap happens, so setListener may be called after rows
            // are already on screen.
            btOverflow?.setOnClickListener { view ->
                listener?.onOverflowButtonClick(view, absoluteAdapterPosition)
            }

            itemView.setOnClickListener { view ->
                listener?.onItemClick(view, absoluteAdapterPosition)
            }
        }
    }

    interface BookmarkListListener {
        fun onItemClick(v: View, position: Int)
        fun onOverflowButtonClick(view: View, position: Int)
    }
}
