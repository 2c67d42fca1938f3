/*
 * Backs a reorderable list where the user picks which news channels to follow and be notified
 * about. The constructor copies each incoming NewsChannel into a mutable row, and that row list is
 * the adapter's only data. Binding links each row to two checkboxes whose user changes update the
 * row, are written through NewsChannelRepository on the IO dispatcher and are reported to the
 * listener. Drag callbacks reorder the rows in place, and getChannelsForUpdate reads the final
 * order back as positions for the followed channels.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsChannelForUpdate
import com.brisatia.repository.NewsChannelRepository

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class NewsManageChannelListAdapter(
    private val context: Context,
    newsChannelList: ArrayList<NewsChannel>
) :
    RecyclerView.Adapter<NewsManageChannelListAdapter.ViewHolder>(),
    SimpleItemTouchHelperCallback.ItemTouchHelperAdapter, CoroutineScope {

    /**
     * Coroutines launched from this adapter default to the main thread, so each repository write
     * must name Dispatchers.IO itself.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    var listener: NewsManageChannelListAdapterListener? = null
    /**
     * The order of this list is the on-screen order and also the order getChannelsForUpdate turns
     * into positions.
     */
    private val mutableNewsChannelList = ArrayList<MutableNewsChannel>()

    init {
        createMutableList(newsChannelList)
    }

    /**
     * Positions come from the index in the full list, so unfollowed rows still use up a slot: for
     * rows [A followed, B not, C followed] the result is A with position 1 and C with position 3.
     */
    fun getChannelsForUpdate(): ArrayList<NewsChannelForUpdate> {
        val channelsForUpdate = ArrayList<NewsChannelForUpdate>()

        mutableNewsChannelList.forEachIndexed { index, newsChannel ->
            if (newsChannel.following)
                channelsForUpdate.add(
                    NewsChannelForUpdate(
                        newsChannel.channelId,
                        newsChannel.notify,
                        index + 1
                    )
                )
        }

        return channelsForUpdate

    }

    /**
     * Appends one row per input channel, keeping the input order.
     */
    private fun createMutableList(newsChannelList: ArrayList<NewsChannel>) {
        newsChannelList.forEach {
            val mutableNewsChannel = MutableNewsChannel().apply {
                name = it.name
                channelId = it.newsChannelId
                following = it.following
                notify = it.notify
                weight = it.weight
                icon = it.icon
            }
            mutableNewsChannelList.add(mutableNewsChannel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_news_manage_channels, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val newsChannelItem = mutableNewsChannelList[position]

        // The !! throws if a channel has no icon key.
        val channelIconRes = NewsChannelIcons.getChannelIconRes(newsChannelItem.icon!!)
        holder.tvChannelTitle?.text = newsChannelItem.name
        holder.ivChannel?.setImageResource(channelIconRes)
        holder.cbNotify?.isChecked = newsChannelItem.notify

        // This replaces any listener left from an earlier binding of a recycled holder, so the
        // closure always refers to the current row.
        holder.cbFollow?.setOnCheckedChangeListener { button, isChecked ->
            // Only user interaction updates the channel; the color is refreshed either way
            if (button.isPressed || holder.cbNotify!!.isPressed) {
                newsChannelItem.following = isChecked
                launch(Dispatchers.IO) {
                    NewsChannelRepository.setFollowingByNewsChannelId(newsChannelItem.channelId, isChecked)
                }
                // A channel that is not followed cannot keep notifications on.
                if (!isChecked && holder.cbNotify!!.isChecked)
                    holder.cbNotify?.toggle()
                listener?.onMadeChange()
            }

            val theme = Application.instance.appData.currentTheme
            val followBtnColor =
                if (isChecked) theme.newsManageChannelItemCheckedButtonColor else theme.newsManageChannelItemButtonColor
            UIUtil.setCompoundButtonStateColor(button, followBtnColor)
        }

        holder.cbNotify?.setOnCheckedChangeListener { button, isChecked ->
            // Only user interaction updates the channel; the color is refreshed either way
            if (button.isPressed || holder.cbFollow!!.isPressed) {
                newsChannelItem.notify = isChecked
                launch(Dispatchers.IO) {
                    NewsChannelRepository.setNotifyByNewsChannelId(newsChannelItem.channelId, isChecked)
                }
                // Turning notifications on also turns on following for that channel.
                if (isChecked && !holder.cbFollow!!.isChecked)
                    holder.cbFollow?.toggle()
                listener?.onMadeChange()
            }

            val theme = Application.instance.appData.currentTheme
            val notifyBtnColor =
                if (isChecked) theme.newsManageChannelItemCheckedButtonColor else theme.newsManageChannelItemButtonColor
            UIUtil.setCompoundButtonStateColor(button, notifyBtnColor)
        }

        // Setting the state after the listeners are attached makes them refresh the colours for
        // this row; because neither box is pressed, nothing is stored or written.
        holder.cbNotify?.isChecked = newsChannelItem.notify
        holder.cbFollow?.isChecked = newsChannelItem.following


        // The long press tints the row white after 100 ms and grey after 1000 ms. The lambda's
        // value is the Boolean from postDelayed, so the long click counts as handled when the post
        // succeeds.
        holder.ivBackground?.setOnLongClickListener {

            val handler = Handler(Looper.getMainLooper())

            handler.postDelayed(
                {
                    holder.itemView.background?.colorFilter = PorterDuffColorFilter(
                        Color.parseColor("#FFFFFF"),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }, 100
            )

            handler.postDelayed(
                {
                    holder.itemView.background?.colorFilter = PorterDuffColorFilter(
                        Color.parseColor("#B1BCBE"),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }, 100 * 10
            )

        }

        setupTheme(holder, newsChannelItem)
    }

    /**
     * Every colour lookup uses !!, so a theme key missing from Kite throws during binding.
     */
    private fun setupTheme(
        holder: ViewHolder,
        newsChannel: NewsManageChannelListAdapter.MutableNewsChannel
    ) {

        holder.tvChannelTitle?.setTextColor(
            Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemTitleTextColor]!!.toInt()
        )

        holder.ivChannel?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemIconColor]!!.toInt(),
                PorterDuff.Mode.SRC_ATOP
            )
        )

        holder.ivMove?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemButtonColor]!!.toInt(),
                PorterDuff.Mode.SRC_ATOP
            )
        )

        holder.ivBackground?.background?.colorFilter =
            PorterDuffColorFilter(
                Kite.color[Application.instance.appData.currentTheme.newsChannelItemBackgroundColor]!!.toInt(),
                PorterDuff.Mode.SRC_ATOP
            )

        val notifyBtnColor =
            if (newsChannel.notify) {
                Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
            }

        UIUtil.setCompoundButtonStateColor(holder.cbNotify!!, notifyBtnColor)

        val followBtnColor =
            if (newsChannel.following) {
                Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
            }

        UIUtil.setCompoundButtonStateColor(holder.cbFollow!!, followBtnColor)

    }

    override fun getItemCount(): Int {
        return mutableNewsChannelList.size
    }

    /**
     * Only the local row is removed; nothing is written to the repository and the listener is not
     * called.
     */
    override fun onItemDismiss(position: Int) {
        mutableNewsChannelList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * The dragged row moves by one adjacent swap per step. Moving from 1 to 3 in [A,B,C,D] gives
     * [A,C,B,D] and then [A,C,D,B].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < toPosition) { // Checks if the item is moved to a
            // position after the current position
            for (i in fromPosition until toPosition // Starts at fromPosition of item and
            // iterates up to toPosition
            ) {
                Collections.swap(mutableNewsChannelList, i, i + 1) // Swaps the current item with
                // the next item
            }
        } else if (toPosition + 1 <= fromPosition) {
            // toPosition is lower than fromPosition
            for (i in fromPosition downTo toPosition + 1 // starts at fromPosition and walks
            // down to one position past toPosition
            ) {
                Collections.swap(mutableNewsChannelList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition) // Notifies changes in the adapter so the
        // UI  can handle the move
        listener?.onMadeChange()
        // Returning true tells the touch helper that the move was accepted.
        return true
    }

    /**
     * The new channels are appended through createMutableList, and then every row is rebound.
     */
    fun updateList(newsChannelList: ArrayList<NewsChannel>) {
        createMutableList(newsChannelList)
        notifyDataSetChanged()
    }

    /**
     * Each view lookup may be null, and most accesses are null-safe. Binding still uses !! on the
     * two checkboxes.
     */
    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var ivChannel: ImageView? = itemView.findViewById(R.id.ivChannel)
        internal var cbFollow: CheckBox? = itemView.findViewById(R.id.cbFollow)
        internal var cbNotify: CheckBox? = itemView.findViewById(R.id.cbNotify)
        internal var ivBackground: View? = itemView.findViewById(R.id.ivBackground)
        internal var ivMove: ImageView? = itemView.findViewById(R.id.ivMove)
    }

    /**
     * These are mutable copies of the fields the manage screen edits, so toggles and reordering
     * never touch the original NewsChannel objects.
     */
    inner class MutableNewsChannel {
        internal var name: String? = null
        internal var channelId: Long = 0
        internal var following: Boolean = false
        internal var notify: Boolean = false
        internal var weight: Int = 0
        internal var icon: String? = null
    }

    /**
     * onMadeChange fires after a user checkbox change or a drag move.
     */
    interface NewsManageChannelListAdapterListener {
        fun onMadeChange()
    }

}
