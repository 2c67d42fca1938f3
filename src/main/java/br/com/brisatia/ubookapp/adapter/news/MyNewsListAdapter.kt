/*
 * Adapter that lists saved news items for one list id, showing each item's title, channel name and
 * icon, audio length and download state, and passing button taps to a listener. onBindViewHolder
 * looks up the channel in NewsChannelRepository and the download state in
 * DownloadQueueSystemService, keyed by the item's news id and listId. Two position lists remember
 * which rows were last bound as loading or downloaded. notifyDownloadStateChange rebinds one row
 * when its queue state moves, removeItem drops a row, and getNewsAround builds the window of
 * neighbouring items handed to item and read clicks.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsItem
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.DownloadQueueSystemService

/**
 * myNewsItems is mutated in place by removeItem, and listId is part of every download queue
 * lookup.
 */
class MyNewsListAdapter(val myNewsItems: ArrayList<MyNewsItem>, private val listId: Long) : RecyclerView.Adapter<MyNewsListAdapter.ViewHolder>() {

    /**
     * Adapter positions, not item ids, of rows bound in the DOWNLOADED state; a position found
     * here shows the checked icon even when item.downloaded is false.
     */
    private val recentlyDownloaded = ArrayList<Int>()
    /**
     * Positions last bound in an in-progress queue state, read by notifyDownloadStateChange to
     * skip refreshes while a row is already showing its spinner.
     */
    private val loadingPositions = ArrayList<Int>()
    var listener: NewsFavoriteListAdapterListener? = null

    /**
     * newsAround comes from getNewsAround, while listToPlay is every item from the tapped row to
     * the end of the list.
     */
    interface NewsFavoriteListAdapterListener {
        fun onItemClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
        fun onDeleteClick(v: View, myNewsItem: MyNewsItem)
        fun onListenClick(v: View, myNewsItem: MyNewsItem, listToPlay: ArrayList<NewsItem>)
        fun onReadClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, myNewsItem: MyNewsItem)
        fun onDownloadClick(v: View, myNewsItem: MyNewsItem, adapterPosition: Int)
    }

    /**
     * Views are looked up once per holder and reused across binds; every use goes through a safe
     * call.
     */
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvNewsTitle: TextView? = null
        internal var ivChannelIcon: ImageView? = null
        internal var tvChannelTitle: TextView? = null
        internal var tvAudioTime: TextView? = null
        internal var btRead: ImageButton? = null
        internal var btListen: ImageButton? = null
        internal var btShare: ImageButton? = null
        internal var btDelete: ImageButton? = null
        internal var btDownload: ImageButton? = null
        internal var pbDownload: ProgressBar? = null

        init {
            this.tvNewsTitle = itemView.findViewById(R.id.tvNewsTitle)
            this.ivChannelIcon = itemView.findViewById(R.id.ivChannelIcon)
            this.tvChannelTitle = itemView.findViewById(R.id.tvChannelTitle)
            this.tvAudioTime = itemView.findViewById(R.id.tvAudioTime)
            this.btRead = itemView.findViewById(R.id.btRead)
            this.btListen = itemView.findViewById(R.id.btListen)
            this.btShare = itemView.findViewById(R.id.btShare)
            this.btDelete = itemView.findViewById(R.id.btDelete)
            this.btDownload = itemView.findViewById(R.id.btDownload)
            this.pbDownload = itemView.findViewById(R.id.pbProcess)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyNewsListAdapter.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.list_item_my_news_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.myNewsItems[position]

        val channel = NewsChannelRepository.findByNewsChannelId(item.newsItem.newsChannelId)

        holder.tvNewsTitle?.text = item.newsItem.title
        holder.tvChannelTitle?.text = channel.name

        holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(channel.icon))

        // Read and Share are only ever hidden here, never set back to VISIBLE in this bind.
        if (!EnvironmentUtil.canReadContent)
            holder.btRead?.visibility = View.GONE
        if (!EnvironmentUtil.canShareContent)
            holder.btShare?.visibility = View.GONE

        // All click handlers and the initial download icon are set only when a listener is present
        // at bind time.
        if (this.listener != null) {
            val listToPlay = ArrayList<NewsItem>()
            // Built once at bind time and captured by the row click below when details are off.
            // With 5 items and the row at position 2, it holds items 2, 3 and 4.
            val itemsAround = ArrayList(this.myNewsItems.subList(holder.absoluteAdapterPosition, this.myNewsItems.size))

            for (listItem in itemsAround) {
                listToPlay.add(listItem.newsItem)
            }

            if (EnvironmentUtil.canShowNewsDetails) {
                // The position is read again on click because the row may have moved since
                // binding; NO_POSITION means it is being removed.
                holder.itemView.setOnClickListener { v ->
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onItemClick(v, this.myNewsItems[holder.absoluteAdapterPosition], getNewsAround(holder.absoluteAdapterPosition))
                }
            } else {
                holder.itemView.setOnClickListener { v -> if (holder.absoluteAdapterPosition != RecyclerView.NO_POSITION) listener?.onListenClick(v, this.myNewsItems[holder.absoluteAdapterPosition], listToPlay) }
            }

            // The listener is called only after the user picks the confirming choice; this handler
            // does not remove the row itself.
            holder.btDelete?.setOnClickListener { v ->
                UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
                        holder.itemView.context,
                        Kite.string.get(R.string.remove_this_product),
                        Kite.string.get(R.string.remove_form_my_list),
                        Kite.string.get(R.string.remove),
                        Kite.string.get(R.string.dont_remove),
                        {
                            if (holder.absoluteAdapterPosition != RecyclerView.NO_POSITION) this.listener?.onDeleteClick(v, this.myNewsItems[holder.absoluteAdapterPosition])
                        }
                )
            }

            holder.btListen?.setOnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Unlike listToPlay, this tail is rebuilt on each tap, so it matches the list as
                // it is at that moment.
                val itemsListen = ArrayList(this.myNewsItems.subList(holder.absoluteAdapterPosition, this.myNewsItems.size))

                val listToPlayAux = ArrayList<NewsItem>()
                for (listItem in itemsListen) {
                    listToPlayAux.add(listItem.newsItem)
                }

                listener?.onListenClick(v, this.myNewsItems[holder.absoluteAdapterPosition], listToPlayAux)
            }

            holder.btRead?.setOnClickListener { v -> if (holder.absoluteAdapterPosition != RecyclerView.NO_POSITION) listener?.onReadClick(v, this.myNewsItems[holder.absoluteAdapterPosition], getNewsAround(holder.absoluteAdapterPosition)) }

            holder.btShare?.setOnClickListener { v -> if (holder.absoluteAdapterPosition != RecyclerView.NO_POSITION) listener?.onShareClick(v, this.myNewsItems[holder.absoluteAdapterPosition]) }

            // The spinner takes the current theme's loading colour and starts hidden; the state
            // switch below shows it for in-progress downloads.
            holder.pbDownload?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.loadingAnimationColor), PorterDuff.Mode.MULTIPLY)
            holder.pbDownload?.visibility = View.GONE

            // Provisional icon; the state switch below may replace it.
            if (item.downloaded || recentlyDownloaded.contains(position)) {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)
            } else {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
            }

            holder.btDownload?.setOnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The queue lookup uses the item captured at bind, while the callback gets the
                // row's current position; taps on an already downloaded item do nothing.
                val qItem = DownloadQueueSystemService.getByNewsItem(item.newsItemId, listId)

                if (qItem.state != DownloadStateEnum.DOWNLOADED)
                    this.listener?.onDownloadClick(v, this.myNewsItems[holder.absoluteAdapterPosition], holder.absoluteAdapterPosition)
            }
        }

        ThemeUtils.applyThemeForTextViews(holder.tvNewsTitle)

        // Audio counts only when the URL is non-null and non-empty; it drives the Listen, duration
        // and download visibility.
        val hasAudio = item.newsItem.audioUrl != null && item.newsItem.audioUrl!!.isNotEmpty()

        val downloadMode = DownloadQueueSystemService.getByNewsItem(item.newsItemId, listId).state

        when (downloadMode) {
            // While queued or downloading, the spinner takes the download button's place and the
            // position is recorded as loading.
            DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING -> {
                if (!loadingPositions.contains(position))
                    loadingPositions.add(position)

                holder.btDownload?.visibility = View.GONE
                holder.pbDownload?.visibility = View.VISIBLE
            }

            // Failed or never-queued items fall back to the unchecked icon and can be downloaded
            // again if they have audio.
            DownloadStateEnum.ERROR, DownloadStateEnum.NOT_ON_QUEUE -> {
                if (loadingPositions.contains(position))
                    loadingPositions.remove(position)

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)

                holder.tvAudioTime?.visibility = if (hasAudio) View.VISIBLE else View.GONE
                holder.btListen?.visibility = if (hasAudio) View.VISIBLE else View.GONE
                holder.btDownload?.visibility = if (hasAudio) View.VISIBLE else View.GONE
            }

            // The position is appended on each such bind, so duplicates can build up; only
            // contains is ever asked of this list.
            DownloadStateEnum.DOWNLOADED -> {
                if (loadingPositions.contains(position))
                    loadingPositions.remove(position)

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)
                holder.btDownload?.visibility = View.VISIBLE
                holder.pbDownload?.visibility = View.GONE

                recentlyDownloaded.add(holder.absoluteAdapterPosition)
            }

            else -> {
                // Any other state is shown the same way as an error or an unqueued item.
                if (loadingPositions.contains(position))
                    loadingPositions.remove(position)

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)

                holder.tvAudioTime?.visibility = if (hasAudio) View.VISIBLE else View.GONE
                holder.btListen?.visibility = if (hasAudio) View.VISIBLE else View.GONE
                holder.btDownload?.visibility = if (hasAudio) View.VISIBLE else View.GONE
            }
        }

        if (hasAudio) {
            var duration = ""
            val seconds = item.newsItem.duration

            // Integer division drops the remainder: 125 seconds shows "2 min", while 45 seconds
            // shows 45 followed by the localized seconds word.
            if (seconds >= 60) {
                val mins = seconds / 60
                duration = "$mins min"
            } else {
                duration = "$seconds ${Kite.string.get(R.string.news_item_seconds)}"
            }

            holder.tvAudioTime?.text = duration
        }
    }

    override fun getItemCount(): Int {
        return myNewsItems.size
    }

    /**
     * Only the first item with the given news id is refreshed. A row that is still DOWNLOADING and
     * already shown as loading is left alone, unless everythingDownloaded forces the refresh.
     */
    fun notifyDownloadStateChange(everythingDownloaded: Boolean, newsItemId: Long) {
        for (it in this.myNewsItems) {
            if (it.newsItemId == newsItemId) {
                val qItem = DownloadQueueSystemService.getByNewsItem(it.newsItemId, listId)
                val position = this.myNewsItems.indexOf(it)

                if (qItem.state != DownloadStateEnum.DOWNLOADING || !loadingPositions.contains(position) || everythingDownloaded)
                    notifyItemChanged(position)

                break
            }
        }
    }

    /**
     * The item must be in the list; if it is missing, indexOf returns -1 and removeAt throws
     * IndexOutOfBoundsException.
     */
    fun removeItem(myNewsItem: MyNewsItem) {
        val index = this.myNewsItems.indexOf(myNewsItem)

        this.myNewsItems.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Starts with the item at position and grows outward, adding one earlier item at the front and
     * one later item at the end on each pass. Out-of-range indices throw and are swallowed, so
     * near an edge only one side grows. With 30 items and position 2, the result is items 0 to 19.
     */
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        val list = arrayListOf<NewsItem>()
        list.add(this.myNewsItems[position].newsItem)

        var size = 20

        // With fewer than 20 items the target becomes the whole list, so the loop still ends once
        // every item has been added.
        if (this.myNewsItems.size < 20)
            size = this.itemCount

        var i = 0
        var j = 0

        // The size is checked only before a pass, and a pass can add two items. With 30 items and
        // position 10, the list ends at 21 entries.
        while (list.size < size) {
            i--
            j++

            try { list.add(0, this.myNewsItems[position + i].newsItem) } catch (e: Exception) {}
            try { list.add(this.myNewsItems[position + j].newsItem) } catch (e: Exception) {}
        }

        return list
    }
}
