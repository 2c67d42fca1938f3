/*
 * Shows one news item in a detail screen. The item arrives as a parcelable argument, and layoutAll
 * fills in the date, title, HTML body, author, header image and channel, then wires the share,
 * play, favorite and image-viewer clicks. Favorite toggling, playback and font sizes go through
 * the parent NewsMainDetailsFragment, reached by casting parentFragment. Creating the view stores
 * a "news-audience" event and sends it on an IO coroutine. An event-bus handler keeps the favorite
 * checkbox in step with NewsFavoriteEvent.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import com.brisatia.systemservice.EventSystemService
import com.brisatia.domain.Event
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.ui.activity.ImageViewerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.NewsHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.text.DateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsDetailsFragment : BaseFragment() {

    /**
     * Null until onGetArguments reads it; layoutAll, saveAudienceForNews and the share handler
     * dereference it with !!, so they throw if the argument was never set.
     */
    internal var newsItem: NewsItem? = null

    private var ivNews: ImageView? = null
    private var ivChannelIcon: ImageView? = null
    private var tvChannelTitle: TextView? = null
    private var tvDate: TextView? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvAuthor: TextView? = null
    private var btShare: AppCompatImageButton? = null
    private var contentView: ConstraintLayout? = null
    private var cbFavorite: CheckBox? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Looked up by id in layoutAll; it may be null, and then the channel title is set to null and
     * the icon comes from a null icon key.
     */
    private var channel: NewsChannel? = null

    private var btPlay: Button? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view records another audience event for the
        // same item.
        saveAudienceForNews()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // Reads the key written by newInstance; a missing key leaves newsItem null.
        newsItem = arguments.getParcelable(NEWS_ITEM_PARAM)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setStatusBarConfiguration(
            activity,
            view,
            true
        )
    }

    override fun bindAll(view: View) {
        ivNews = view.findViewById(R.id.ivNews)
        ivChannelIcon = view.findViewById(R.id.ivChannelIcon)
        tvChannelTitle = view.findViewById(R.id.tvChannelTitle)
        btPlay = view.findViewById(R.id.btPlay)
        tvDate = view.findViewById(R.id.tvDate)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        btShare = view.findViewById(R.id.btShare)
        contentView = view.findViewById(R.id.contentView)
        cbFavorite = view.findViewById(R.id.cbFavorite)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
    }

    override fun layoutAll(view: View) {
        // Long date with short time in the default locale, for example "March 3, 2021 4:05 PM" in
        // an English locale.
        val df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        val date = df.format(newsItem!!.newsUpdatedAt)

        tvDate?.text = date
        tvTitle?.text = newsItem!!.title
        // FROM_HTML_MODE_LEGACY only exists from API 24, so older devices use the one-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent?.text = Html.fromHtml(newsItem?.content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvContent?.text = Html.fromHtml(newsItem?.content)
        }

        val authorDescription = newsItem!!.authorDescription
        // A null or empty author uses GONE rather than a blank label, so the row takes no space.
        if (authorDescription != null && authorDescription.isNotEmpty()) {
            tvAuthor!!.text = authorDescription
        } else {
            tvAuthor!!.visibility = View.GONE
        }

        // The header image loads only for a non-empty filename; otherwise lockAppBar below hides
        // ivNews.
        if (newsItem!!.imageFilename != null && newsItem!!.imageFilename.isNotEmpty()) {
            // The width from the dimension resource is passed to getNewsImageUrl, and the click
            // handler below computes the same URL.
            val newsWidth = Kite.dimension.get(R.dimen.news_image_width).toInt()
            ivNews?.let {
                val urlNewsImage = AppUtil.getNewsImageUrl(
                    newsItem!!.newsItemId,
                    newsItem!!.imageFilename,
                    newsWidth
                )

                val imageLoader = Coil.imageLoader(it.context)

                val request = ImageRequest.Builder(it.context)
                    .data(urlNewsImage)
                    .target(it)
                    .placeholder(R.drawable.news_placeholder)
                    .build()

                // Loads asynchronously into ivNews and shows the placeholder until the image
                // arrives.
                imageLoader.enqueue(request)
            }
        }

        channel = NewsChannelRepository.findByNewsChannelId(newsItem!!.newsChannelId)
        val channelIcon = NewsChannelIcons.getChannelIconRes(channel?.icon)

        ivChannelIcon?.setImageResource(channelIcon)
        tvChannelTitle?.text = channel?.name

        // With no audio URL the button is hidden, so its listener below cannot be reached.
        if (newsItem!!.audioUrl.isNullOrEmpty()) {
            btPlay?.visibility = View.GONE
        }

        btPlay?.setOnClickListener {
            // The nullable cast yields null when there is no parent, so nothing happens, but a
            // parent of another type throws ClassCastException.
            newsItem?.let {
                (parentFragment as NewsMainDetailsFragment?)?.listenNews(it)
            }
        }

        // A null item falls back to id 0 for the lookup.
        val isFavorite = MyNewsItemRepository.hasByNewsItemId(newsItem?.newsItemId ?: 0L)
        cbFavorite?.isChecked = isFavorite

        // CheckBox toggles its own state before this listener runs, so isChecked here is already
        // the new value.
        cbFavorite?.setOnClickListener {
            (parentFragment as NewsMainDetailsFragment?)?.setFavorite()

            cbFavorite?.let {
                // Checked uses the channel-title icon color and unchecked uses the item button
                // color, the same rule setupTheme applies at bind time.
                if (it.isChecked) {
                    UIUtil.setCompoundButtonStateColor(
                        it,
                        Application.instance.appData.currentTheme.newsDetailChannelTitleIconColor
                    )
                } else {
                    UIUtil.setCompoundButtonStateColor(
                        it,
                        Application.instance.appData.currentTheme.newsItemButtonColor
                    )
                }
            }
        }

        btShare?.setOnClickListener {
            // The share is recorded on an IO coroutine while the share sheet opens on the main
            // thread, with no ordering between the two.
            launch(Dispatchers.IO) {
                shareNewsTask()
            }
            Utils.shareNews(it.context, newsItem!!.newsItemId)
        }
        ivNews?.setOnClickListener {
            newsItem?.let {
                // Rebuilds the same URL and width as the header load, so the viewer opens the
                // image that was shown.
                val newsWidth = Kite.dimension.get(R.dimen.news_image_width).toInt()
                val urlNewsImage = AppUtil.getNewsImageUrl(
                    it.newsItemId,
                    it.imageFilename,
                    newsWidth
                )

                val intent = ImageViewerActivity.newIntent(context, urlNewsImage)
                startActivity(intent)
            }
        }

        // Both the content layout and the scroll view get the detail background color, so no other
        // color shows behind short content.
        contentView?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailBackgroundColor))
        nestedScrollView?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailBackgroundColor))

        // When imageFilename is null or empty, the header image is hidden and the
        // content is padded down in its place.
        val imageFilename = newsItem!!.imageFilename
        if (imageFilename.isNullOrEmpty()) {
            lockAppBar()
        }

        // Font sizes are applied before theme colors; each touches different properties of the
        // same views.
        setupFontSizes()
        setupTheme()
    }

    /**
     * Tints each view from the current theme, with the color looked up through Kite and converted
     * to Int.
     */
    private fun setupTheme() {
        tvDate?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailDateTextColor).toInt())
        tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailTitleTextColor).toInt())
        tvContent?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailContentTextColor).toInt())
        tvAuthor?.setTextColor(Kite.color.get(currentTheme.newsDetailAuthorTextColor).toInt())

        ivChannelIcon?.setColorFilter(
            Kite.color.get(currentTheme.newsDetailChannelTitleIconColor).toInt()
        )
        tvChannelTitle?.setTextColor(
            Kite.color.get(currentTheme.newsDetailChannelTitleTextColor).toInt()
        )

        // SRC_IN replaces the background drawable's color but keeps its alpha, so the button keeps
        // its shape.
        btPlay?.background?.setColorFilter(
            Kite.color.get(currentTheme.newsDetailPlayButtonBackgroundColor).toInt(),
            PorterDuff.Mode.SRC_IN
        )
        btPlay?.setTextColor(
            Kite.color.get(currentTheme.newsDetailPlayButtonTextColor).toInt()
        )
        btShare?.setColorFilter(
            Kite.color.get(currentTheme.newsDetailButtonColor).toInt()
        )

        // Sets the starting favorite color to match the checked state read from the repository in
        // layoutAll.
        cbFavorite?.let {
            if (it.isChecked) {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.instance.appData.currentTheme.newsDetailChannelTitleIconColor
                )
            } else {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.instance.appData.currentTheme.newsItemButtonColor
                )
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Re-applies sizes each time the page becomes visible, so sizes changed in the parent
        // while the page was hidden take effect.
        setupFontSizes()
    }

    /**
     * Reads the sizes from the parent; toInt drops any fraction, so a size of 17.6 is applied as
     * 17sp. If there is no parent, nothing changes.
     */
    fun setupFontSizes() {
        (parentFragment as NewsMainDetailsFragment?)?.let {
            tvContent?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.contentFontSize.toInt().toFloat()
            )

            tvTitle?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.titleFontSize.toInt().toFloat()
            )
            tvAuthor?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.detailFontSize.toInt().toFloat()
            )
            tvDate?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.detailFontSize.toInt().toFloat()
            )
        }
    }

    private fun saveAudienceForNews() {
        Logger.i("[NewsDetailsFragment : saveAudienceForNews]")
        // The keys and the "text" audience type make up the payload of the "news-audience" event.
        val params = HashMap<String, String>()
        params["token"] = CustomerHelper.getToken()
        params["news-item-id"] = newsItem!!.newsItemId.toString()
        params["news-audience-type"] = "text"
        // The current time in seconds as a string.
        val timestamp = DateTime.getCurrentTimestampInSecondsAsString()
        params["event-at"] = timestamp
        val event = EventHelper.createWithData("news-audience", params)
        // The event is stored before sending, and the id from the insert is passed to changeId;
        // the result of changeId is the event that gets sent.
        val insertId = EventRepository.insert(event)
        val finEvent = EventHelper.changeId(event, insertId)
        launch(Dispatchers.IO) {
            saveAudienceTask(finEvent)
        }
    }

    /**
     * Hands the stored audience event over to the core, as the player does with its audience
     * events.
     */
    private fun saveAudienceTask(event: Event) {
        EventSystemService.send(event)
    }

    /**
     * Records the share as a news view of the share type, without syncing, as the news lists do.
     */
    private fun shareNewsTask() {
        newsItem?.let {
            NewsHelper.markAsViewed(it, NewsHelper.TYPE_NEWS_SHARE, false)
        }
    }

    private fun lockAppBar() {
        // Returns early when the fragment is detached, because requireActivity below would throw.
        activity ?: return

        contentView?.let {
            // Only the top padding changes, to the dp_98 dimension, so the text starts below the
            // toolbar area the hidden image would have filled. The other sides keep their padding.
            it.setPadding(
                it.paddingLeft,
                requireActivity().resources.getDimension(R.dimen.dp_98).toInt(),
                it.paddingRight,
                it.paddingBottom
            )
        }

        ivNews?.visibility = View.GONE
    }

    /**
     * Delivered on the main thread. Setting isChecked directly does not fire the click listener,
     * so setFavorite is not called again. Clearing isPressed drops any leftover pressed state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChangeFeaturedTab(event: NewsFavoriteEvent) {
        cbFavorite?.isPressed = false
        cbFavorite?.isChecked = event.isFavorite
    }

    /**
     * Throws if read before bindAll has found the checkbox.
     */
    val isFavoriteChecked: Boolean
        get() = cbFavorite!!.isChecked

    fun getNewsItem(): NewsItem? {
        return newsItem
    }

    override fun getToolbarTextColor(): Int =
        R.color.white

    override fun getToolbarIconColor(): Int =
        R.color.white

    override fun getFragmentLayout(): Int =
        R.layout.fragment_news_details

    /**
     * Opts this fragment into the event bus, which the Subscribe handler above relies on.
     */
    override fun registerForEventBus() = true

    override fun getBackButtonIcon(): Int = R.drawable.ic_close_generic

    override fun getToolbarBackgroundColor(): Int = R.color.transparent

    companion object {
        /**
         * The same key is written by newInstance and read by onGetArguments.
         */
        private const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"

        @JvmStatic
        fun newInstance(newsItem: NewsItem): NewsDetailsFragment {
            val fragment = NewsDetailsFragment()
            NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
            val args = Bundle()
            args.putParcelable(NEWS_ITEM_PARAM, newsItem)
            fragment.arguments = args
            return fragment
        }
    }
}
