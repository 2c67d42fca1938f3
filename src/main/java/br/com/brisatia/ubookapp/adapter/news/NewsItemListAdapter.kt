/*
 * Binds a list of news items into RecyclerView rows, each showing a title, the channel name and
 * icon, an optional image loaded with Coil, an optional audio duration, and read, listen, share
 * and favorite controls. onBindViewHolder first applies the current theme through setupTheme and
 * then fills the row. Only when a listener is set does it wire clicks, and each click hands the
 * listener the clicked item, a window of neighbouring items from getNewsAround, or the rest of the
 * list. While attached to a RecyclerView the adapter is subscribed to the default EventBus, and an
 * EventUpdateNewsItemList event rebinds every row so favorite states are read again from
 * MyNewsItemRepository.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsItemListAdapter(
    private val context: Context,
    private var newsItemList: ArrayList<NewsItem>?,
    newsChannel: NewsChannel
) : RecyclerView.Adapter<NewsItemListAdapter.ViewHolder>() {
    /**
     * When null at bind time, no click handlers are attached, yet favorite state, image and audio
     * time are still shown.
     */
    var listener: NewsItemListAdapterListener? = null

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called and its non-null
        // assertions on the list hold.
        return newsItemList?.size ?: 0
    }

    /**
     * Views are looked up once per inflated row and kept nullable, so every access below goes
     * through safe calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal var tvNewsTitle: TextView? = itemView.findViewById(R.id.tvNewsTitle)
        internal var ivNews: ImageView? = itemView.findViewById(R.id.ivNews)
        internal var cvNews: CardView? = itemView.findViewById(R.id.cvNews)
        internal var ivChannelIcon: ImageView? = itemView.findViewById(R.id.ivChannelIcon)
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var tvAudioTime: TextView? = itemView.findViewById(R.id.tvAudioTime)
        internal var btRead: ImageButton? = itemView.findViewById(R.id.btRead)
        internal var btHear: ImageButton? = itemView.findViewById(R.id.btListen)
        internal var btShare: ImageButton? = itemView.findViewById(R.id.btShare)
        internal var cbFavorite: CheckBox? = itemView.findViewById(R.id.cbFavorite)
        internal var divider: View? = itemView.findViewById(R.id.divider)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registration lasts only while attached and is undone in onDetachedFromRecyclerView,
        // which stops events from reaching a detached adapter.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_item, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs on every bind so recycled rows pick up the current theme; it also installs the
        // favorite checked-change listener before isChecked is set further down.
        this.setupTheme(holder)

        val newsItem = this.newsItemList!![position]
        // The channel is resolved by id on each bind to get its name and icon key.
        val notice = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
        holder.tvNewsTitle?.text = newsItem.title
        holder.tvChannelTitle?.text = notice.name
        holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(notice.icon))

        // The dimension resource sets the width requested in the image URL.
        val newsImageWidth = Kite.dimension[R.dimen.news_image_width]!!.toInt()
        val imageUrl = AppUtil.getNewsImageUrl(newsItem.newsItemId, newsItem.imageFilename, newsImageWidth)

        // Without a file name both the image and its card are hidden, so the URL built above goes
        // unused.
        if (newsItem.imageFilename.isNullOrEmpty()) {
            holder.ivNews?.visibility = View.GONE
            holder.cvNews?.visibility = View.GONE
        } else {
            holder.ivNews?.visibility = View.VISIBLE
            holder.cvNews?.visibility = View.VISIBLE
            holder.ivNews?.setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.newsListImageBackgroundColor]!!
            )
            // The placeholder drawable shows while loading and also replaces the image if the
            // request fails.
            holder.ivNews?.let { ivNews ->
                val loader: ImageLoader = Coil.imageLoader(ivNews.context)
                val builder = ImageRequest.Builder(ivNews.context).data(imageUrl).target(ivNews)
                builder.placeholder(R.drawable.news_placeholder)
                builder.error(R.drawable.news_placeholder)
                loader.enqueue(builder.build())
            }
        }
        // Environment switches can hide the read and share buttons; nothing here sets them back to
        // visible.
        if (!EnvironmentUtil.canReadContent) {
            holder.btRead?.visibility = View.GONE
        }

        if (!EnvironmentUtil.canShareContent) {
            holder.btShare?.visibility = View.GONE
        }

        if (this.listener != null) {
            // Passes the clicked item plus every item after it, so clicking position 3 of a
            // 10-item list sends items 3 to 9. NO_POSITION means the row is being removed or
            // awaits layout, so the click is ignored.
            val listenListener = View.OnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@OnClickListener
                val newsList = ArrayList<NewsItem>(
                    this.newsItemList!!.subList(holder.absoluteAdapterPosition, this.newsItemList!!.size
                ))
                this.listener?.onListenClick(v, newsList)
            }

            // When details are unavailable, tapping the row starts listening from that item
            // instead.
            if (EnvironmentUtil.canShowNewsDetails) {
                holder.itemView.setOnClickListener { v ->
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    if (this.listener != null) {
                        this.listener!!.onItemClick(v, this.newsItemList!![holder.absoluteAdapterPosition], this.getNewsAround(holder.absoluteAdapterPosition))
                    }
                }
            } else {
                holder.itemView.setOnClickListener(listenListener)
            }

            // Only reports the click; the checkbox toggles itself, and the change listener from
            // setupTheme recolors it.
            holder.cbFavorite?.setOnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (this.listener != null) {
                    this.listener!!.onFavoriteClick(v, this.newsItemList!![holder.absoluteAdapterPosition])
                }
            }

            holder.btHear?.setOnClickListener(listenListener)
            holder.tvAudioTime?.setOnClickListener(listenListener)
            
            holder.btRead?.setOnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (this.listener != null) {
                    this.listener!!.onReadClick(v, this.newsItemList!![holder.absoluteAdapterPosition], this.getNewsAround(holder.absoluteAdapterPosition))
                }
            }

            holder.btShare?.setOnClickListener { v ->
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (this.listener != null) {
                    this.listener!!.onShareClick(v, this.newsItemList!![holder.absoluteAdapterPosition])
                }
            }

            // This tint is applied only when a listener exists; setupTheme separately sets
            // multiply color filters on the same drawables.
            holder.btShare?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!
            )
            holder.btRead?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!
            )
            holder.btHear?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!
            )
        }

        // Favorite state comes from the repository on every bind. The explicit recolor covers
        // binds where isChecked does not change, since the checked-change listener then does not
        // fire.
        holder.cbFavorite?.let { cbFavorite ->
            val hasByNewsItem = MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)
            cbFavorite.isChecked = hasByNewsItem

            val checkedColorId = if (hasByNewsItem) {
                Application.instance.appData.currentTheme.newsItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsItemButtonColor
            }

            UIUtil.setCompoundButtonStateColor(cbFavorite, checkedColorId)
        }

        // Audio presence controls both the duration label and the listen button, so rows without
        // audio offer no listen action.
        val hasAudio = !newsItem.audioUrl.isNullOrEmpty()
        val visibility = if (hasAudio) View.VISIBLE else View.GONE
        holder.tvAudioTime?.visibility = visibility
        holder.btHear?.visibility = visibility

        if (hasAudio) {
            // Durations of 60 or more are divided by 60 and shown as minutes, for example 125 as
            // "2 min" when the division is on whole numbers; shorter ones use the localized
            // seconds label.
            val audioText: String = if (newsItem.duration >= 60) {
                "${newsItem.duration / 60} min"
            } else {
                "${newsItem.duration} ${Kite.string[R.string.news_item_seconds]}"
            }

            holder.tvAudioTime?.text = audioText
        }
    }

    // Collects up to 20 items around the given position, alternating before and after it
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        // The clicked item is seeded first, and neighbours are then added around it.
        val newsTaken = ArrayList<NewsItem>()
        newsTaken.add(this.newsItemList!![position])

        // The target is the whole list when it holds fewer than 20 items (itemCount equals the
        // list size here), otherwise 20.
        val newsAroundCount = if (this.newsItemList!!.size < 20) this.itemCount else 20
        var index = 0
        var lastAdded = 0
        // Each pass reaches one step further out on both sides (lastAdded -1, -2…, index 1, 2…).
        // Reads past either end throw and are swallowed, so near an edge the window grows on the
        // other side: at position 2 of 30 items the result is items 0 to 19.
        while (newsTaken.size < newsAroundCount) {
            lastAdded--
            index++

            try {
                // Inserting at the front keeps the window in list order.
                newsTaken.add(0, this.newsItemList!![position + lastAdded])
            } catch(e: Exception) { }

            try {
                newsTaken.add(this.newsItemList!![position + index])
            } catch(e: Exception) { }
        }

        return newsTaken
    }

    /**
     * Every color is looked up from the current theme on each call, so a theme change shows up on
     * the next bind.
     */
    private fun setupTheme(holder: ViewHolder) {
        holder.ivChannelIcon?.setColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemChannelColor]!!
        )
        holder.tvChannelTitle?.setTextColor(
            Kite.color[Application.instance.appData.currentTheme.newsItemChannelColor]!!
        )
        holder.tvNewsTitle?.setTextColor(
            Kite.color[Application.instance.appData.currentTheme.newsItemTitleTextColor]!!
        )
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btRead?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btHear?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.tvAudioTime?.setTextColor(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!
        )
        holder.divider?.setBackgroundColor(
            Kite.color[Application.instance.appData.currentTheme.listDividerColor]!!
        )

        // Recolors the checkbox whenever it toggles. Setting it on each bind replaces the listener
        // left by the row's previous item.
        holder.cbFavorite?.setOnCheckedChangeListener { button, isChecked ->
            val checkedColorId = if (isChecked){
                Application.instance.appData.currentTheme.newsItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsItemButtonColor
            }
            UIUtil.setCompoundButtonStateColor(button, checkedColorId)
        }
    }

    /**
     * A null list is accepted and shows no rows. notifyDataSetChanged rebinds every visible row.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        this.newsItemList = values
        this.notifyDataSetChanged()
    }

    /**
     * Every callback receives the clicked view. The newsAround lists come from getNewsAround, and
     * onListenClick receives the item plus all later items.
     */
    interface NewsItemListAdapterListener {
        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
        fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>)
    }

    /**
     * Delivered on the main thread, so notifyDataSetChanged runs on the UI thread. The same list
     * is passed back, so the effect is a full rebind that reads favorites again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        this.updateData(this.newsItemList)
    }
}
