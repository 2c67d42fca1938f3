/*
 * Binds a list of news items to RecyclerView rows, each showing title, channel name and icon,
 * favorite state and, when the item has audio, its length. onBindViewHolder first applies theme
 * colours and search-bar wiring through setupTheme, then fills in the data and attaches click
 * handlers that forward to a NewsSearchAdapterListener. The listener has to be set before rows
 * bind, because handlers are attached only when it is present. While attached to a RecyclerView
 * the adapter is subscribed to EventBus, and an EventUpdateNewsItemList event rebinds every row so
 * the favorite checkboxes read MyNewsItemRepository again.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The list may be null, which getItemCount reports as zero rows; it is replaced wholesale by
 * updateData rather than edited in place.
 */
class NewsSearchAdapter(
    private val context: Context, private var newsItemList: ArrayList<NewsItem>?, private val searchTerms: String?
) : RecyclerView.Adapter<NewsSearchAdapter.ViewHolder>() {

    /**
     * Read at bind time to decide whether any click handlers are attached, and again inside each
     * handler when a click arrives.
     */
    private var listener: NewsSearchAdapterListener? = null

    /**
     * Registration is tied to attachment, so the event subscriber below only receives events while
     * the adapter is attached to a RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the registration on attach and stops the bus from holding this
     * adapter after the list lets it go.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every row uses the same layout; there are no view types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs on every bind, including recycled holders, so each visible property must be set here
     * rather than only once per holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setupTheme(holder)

        // The non-null assertion holds in practice because getItemCount returns zero for a null
        // list, so no bind happens without data.
        val newsItem = newsItemList!![position]
        newsItem.let {

            // The channel is looked up on every bind from the item's channel id; its name and icon
            // key drive the two lines below.
            val newsChannel: NewsChannel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)


            holder.tvNewsTitle?.text = it.title
            holder.tvChannelTitle?.text = newsChannel.name
            holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(newsChannel.icon))

            // The image and its card are hidden for every row, whatever the item holds.
            holder.ivNews?.visibility = View.GONE
            holder.cvNews?.visibility = View.GONE

            // These capability flags are global, so hiding here applies to every row alike and a
            // recycled holder never needs them shown again.
            if(!EnvironmentUtil.canReadContent){
                holder.btRead?.visibility = View.GONE
            }

            if(!EnvironmentUtil.canShareContent){
                holder.btShare?.visibility = View.GONE
            }

            /** Listener Click */
            val onDefaultClickListener = View.OnClickListener {
                // Handlers read the holder's position at click time rather than the bound
                // position, so they follow moves; NO_POSITION means the row is being removed and
                // the click is dropped.
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@OnClickListener
                // The sublist runs from this row through the last item, so clicking the last row
                // yields a list holding only that item.
                val newsFromPosition = ArrayList(newsItemList!!.subList( holder.absoluteAdapterPosition, newsItemList!!.size))
                listener?.onListenClick(it, newsItem, newsFromPosition)
            }

            // With no listener set at bind time no handlers are attached and the button tints
            // below are skipped; setting a listener later takes effect only after a rebind such as
            // updateData.
            if (listener != null) {
                if(EnvironmentUtil.canShowNewsDetails){
                    // The details screen receives the clicked item plus a window of neighbours
                    // built by getNewsAround.
                    holder.itemView.setOnClickListener{
                        if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                        listener?.onItemClick(it, newsItemList!![ holder.absoluteAdapterPosition], getNewsAround( holder.absoluteAdapterPosition))
                    }
                }else{
                    // No obstante, se verifica se é permitido exibir os detalhes da notícia
                    // em outra tela, caso não permita, então o click deve ser redirecionado
                    // para ouvir as notícias.
                    holder.itemView.setOnClickListener(onDefaultClickListener)
                }
                holder.cbFavorite?.setOnClickListener{
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onFavoriteClick(it, newsItemList!![ holder.absoluteAdapterPosition])
                }
                holder.btHear?.setOnClickListener(onDefaultClickListener)
                holder.tvAudioTime?.setOnClickListener(onDefaultClickListener)
                holder.btRead?.setOnClickListener {
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onReadClick(it, newsItemList!![ holder.absoluteAdapterPosition], getNewsAround( holder.absoluteAdapterPosition))
                }
                holder.btShare?.setOnClickListener {
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onShareClick(it, newsItemList!![ holder.absoluteAdapterPosition])
                }
                holder.btShare?.setColorFilter(Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!)
                holder.btRead?.setColorFilter(Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!)
                holder.btHear?.setColorFilter(Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!)
            }

            // The checkbox state comes from the repository, not from the item, so it reflects
            // favorites saved elsewhere. Setting isChecked also fires the change listener
            // installed in setupTheme.
            holder.cbFavorite?.let { cbFavorite ->
                val isFavorite = MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)
                cbFavorite.isChecked = isFavorite
                UIUtil.setCompoundButtonStateColor(cbFavorite, if(isFavorite)
                    Application.instance.appData!!.currentTheme.newsItemCheckedButtonColor else Application.instance.appData!!.currentTheme.newsItemButtonColor
                )
            }
            val hasAudio = it.hasAudio
            holder.tvAudioTime?.visibility = if(hasAudio) View.VISIBLE else View.GONE
            holder.btHear?.visibility = if(hasAudio) View.VISIBLE else View.GONE
            if (hasAudio) {
                // Example: a duration of 125 shows as 2 min, since for an integer duration the
                // division drops the remainder; 45 shows as 45 followed by the localized seconds
                // label.
                val timeInSeconds = it.duration
                var timeString: String
                if (timeInSeconds >= 60) {
                    timeString = "${timeInSeconds / 60} min"
                } else {
                    timeString = "${timeInSeconds} ${Kite.string[R.string.news_item_seconds]}"
                }
                holder.tvAudioTime?.text = timeString
            }
        }
    }

    // Make a collection of 20 news item around the clicked news item
    // position to send to news item details
    private fun getNewsAround(position: Int): ArrayList<NewsItem>{
        // The clicked item goes in first, and neighbours are then added on both sides so it stays
        // near the middle.
        val list = ArrayList<NewsItem>()
        list.add(newsItemList!![position])

        var i = 0
        var quantity = 20
        // When the list holds fewer than 20 items the target becomes its full size, so the loop
        // ends once every item has been gathered.
        if(newsItemList!!.size < 20) quantity = itemCount
        // Each pass steps one index further out. When both neighbours exist it adds two, so the
        // size goes 1, 3, 5 and so on, stopping at the first size that reaches the target.
        // Example: size 30, position 0 adds only the following items, giving indices 0 to 19.
        while(list.size < quantity){
            i--
            try {
                // An index before the start of the list throws, and the exception is swallowed so
                // only the side still in range grows.
                list.add(0, newsItemList!![position+i])
            } catch (e: Exception) {
            }
            try {
                // The same holds past the end: an index beyond the last item throws and is
                // ignored.
                list.add(newsItemList!![position+(i*-1)])
            } catch (e: Exception) {
            }
        }

        return list
    }

    /**
     * Only applies colours and listeners from the current theme; it does not depend on the item,
     * so it is safe to run before the data is set.
     */
    private fun setupTheme(holder: ViewHolder) {

        // Aplica as cores referentes ao view holder
        holder.ivChannelIcon?.setColorFilter(Kite.color[Application.instance.appData!!.currentTheme.newsItemChannelColor]!!)
        holder.tvChannelTitle?.setTextColor(Kite.color[Application.instance.appData!!.currentTheme.newsItemChannelColor]!!)
        holder.tvNewsTitle?.setTextColor(Kite.color[Application.instance.appData!!.currentTheme.newsItemTitleTextColor]!!)
        holder.btShare?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!,
                PorterDuff.Mode.MULTIPLY
            )
        )
        holder.btRead?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!,
                PorterDuff.Mode.MULTIPLY
            )
        )
        holder.btHear?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!,
                PorterDuff.Mode.MULTIPLY
            )
        )
        holder.btShare?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!,
                PorterDuff.Mode.MULTIPLY
            )
        )

        holder.tvAudioTime?.setTextColor(Kite.color[Application.instance.appData!!.currentTheme.newsItemButtonColor]!!)
        holder.divider?.setBackgroundColor(Kite.color[Application.instance.appData!!.currentTheme.listDividerColor]!!)

        // Keeps the checkbox tint in step with its state after the user toggles it, using the
        // checked or unchecked theme colour.
        holder.cbFavorite?.setOnCheckedChangeListener { view, checked ->
            UIUtil.setCompoundButtonStateColor( view,
                if(checked) Application.instance.appData!!.currentTheme.newsItemCheckedButtonColor else Application.instance.appData!!.currentTheme.newsItemButtonColor
            )
        }

        /** Prepara a search bar */
        holder.edQuery?.isFocusable = false
        // Any tap on the search bar, its container or its search button opens the search fragment
        // with an empty query; the field itself is not focusable, so it never takes typing.
        val clickListener =  object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AppUtil.goToNewsSearchFragment(context, "")
            }
        }
        holder.edQuery?.setOnClickListener(clickListener)
        holder.queryContainer?.setOnClickListener(clickListener)
        holder.btSearch?.setOnClickListener(clickListener)
        holder.btClear?.visibility = View.GONE

        holder.edQuery?.setTextColor(Kite.color[R.color.red_A100]!!)
        holder.edQuery?.setHintTextColor(Kite.color[Application.instance.appData!!.currentTheme.searchTextColor]!!)
        holder.btSearch?.drawable?.setColorFilter( PorterDuffColorFilter(Kite.color[Application.instance.appData!!.currentTheme.searchTextColor]!!, PorterDuff.Mode.SRC_IN))
        holder.btClear?.drawable?.setColorFilter( PorterDuffColorFilter(Kite.color[Application.instance.appData!!.currentTheme.searchTextColor]!!, PorterDuff.Mode.SRC_IN))
        holder.queryContainer?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[Application.instance.appData!!.currentTheme.searchBackgroundColor]!!, PorterDuff.Mode.SRC_IN))
    }

    /**
     * A null list counts as zero rows, which also keeps onBindViewHolder from running without
     * data.
     */
    override fun getItemCount(): Int {
        return newsItemList?.size ?: 0
    }

    /**
     * Every lookup is nullable, so a layout lacking an id leaves that field null and the safe
     * calls in the binding code skip it.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvNewsTitle: TextView? = view.findViewById(R.id.tvNewsTitle)
        internal var ivNews: ImageView? = view.findViewById(R.id.ivNews)
        internal var cvNews: CardView? = view.findViewById(R.id.cvNews)
        internal var ivChannelIcon: ImageView? = view.findViewById(R.id.ivChannelIcon)
        internal var tvChannelTitle: TextView? = view.findViewById(R.id.tvChannelTitle)
        internal var tvAudioTime: TextView? = view.findViewById(R.id.tvAudioTime)
        internal var btRead: ImageButton? = view.findViewById(R.id.btRead)
        internal var btHear: ImageButton? = view.findViewById(R.id.btListen)
        internal var btShare: ImageButton? = view.findViewById(R.id.btShare)
        internal var cbFavorite: CheckBox? = view.findViewById(R.id.cbFavorite)
        internal var divider: View? = view.findViewById(R.id.divider)

        /**
         * The search-bar views are looked up in each row's layout and wired in setupTheme.
         */
        val edQuery: AppCompatAutoCompleteTextView? = view.findViewById(R.id.edQuery)
        val queryContainer: LinearLayout? = view.findViewById(R.id.queryContainer)
        val btSearch: ImageButton? = view.findViewById(R.id.btSearch)
        val btClear: ImageButton? = view.findViewById(R.id.btClear)
    }

    /**
     * Every callback receives the clicked view and the item. The item and read callbacks also get
     * a window from getNewsAround, while the listen callback gets the items from the clicked row
     * to the end of the list.
     */
    interface NewsSearchAdapterListener {

        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
        fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
    }

    fun getListener(): NewsSearchAdapterListener? {
        return listener
    }

    /**
     * Call before rows are bound, since click handlers are only attached during binding when a
     * listener exists.
     */
    fun setListener(listener: NewsSearchAdapterListener?) {
        this.listener = listener
    }

    /**
     * Replaces the list reference and redraws every row; passing null empties the adapter.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        newsItemList = values
        notifyDataSetChanged()
    }


    // Eventos

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        // Rebinds the same list so each row reads its favorite state from the repository again;
        // the MAIN thread mode keeps this UI work on the main thread.
        updateData(newsItemList)
    }
}
