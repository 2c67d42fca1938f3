package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsItemListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.LoadRemoteDataType
import br.com.brisatia.ubookapp.event.EventNewsUnread
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsChannelForCountUnreadNews
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.NewsHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.NewsChannelSystemService
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsItemListFragment: BaseFragment() {

    private val maxItems = 20

    var loadingMoreItems: Boolean = false
    var canLoadMoreItems: Boolean = true
    var adapter: NewsItemListAdapter? = null
    private var rvNews: RecyclerView? = null
    private var pbPageLoading: View? = null
    private var tvMoreNews: TextView? = null
    var newsItemList: ArrayList<NewsItem>? = null
    private var srNews: SwipeRefreshLayout? = null
    private var newsChannel: NewsChannel? = null

    private val newsItemListCount: Int
        get() = newsItemList?.size ?: 0

    override fun getFragmentLayout(): Int =
        R.layout.fragment_news_list


    override fun getScreenTypeForAnalytics(): String =
        "news"

    override fun getScreenNameForAnalytics(): String? =
        if (newsChannel == null) "Notícias" else "Notícias (${newsChannel?.name})"

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        newsChannel = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable(NEWS_CHANNEL_PARAM, NewsChannel::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable(NEWS_CHANNEL_PARAM) as? NewsChannel
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(NEWS_CHANNEL_PARAM, newsChannel)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        srNews = view.findViewById(R.id.srNews)
        rvNews = view.findViewById(R.id.rvNews)
        pbPageLoading = view.findViewById(R.id.pbPageLoading)
        tvMoreNews = view.findViewById(R.id.tvMoreNews)

        rvNews?.layoutManager = LinearLayoutManager(activity)

        newsItemList = ArrayList()
        adapter = NewsItemListAdapter(view.context, newsItemList, newsChannel!!)

        rvNews?.adapter = adapter
        rvNews?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1)) {
                    loadMoreOnReachEnd()
                }
            }
        })
        adapter?.listener = object : NewsItemListAdapter.NewsItemListAdapterListener {
            override fun onItemClick(v: View, newsItem: NewsItem, newsAround: java.util.ArrayList<NewsItem>) {
                AppUtil.openNewsRead(context, newsAround, newsItem, false, false, object : OpenNewsReadListener {
                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onOpen() {

                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }
                })
            }

            override fun onReadClick(v: View, newsItem: NewsItem, newsAround: java.util.ArrayList<NewsItem>) {
                AppUtil.openNewsRead(context, newsAround, newsItem, false, false, object : OpenNewsReadListener {
                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onOpen() {

                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }
                })
            }

            override fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>) {
                PlayerSystemService.listenNews(context, newsItemList, 0, false, 0, true, "Details", object : PlayerSystemServiceListenForNewsListener {
                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onListen() {
                        Logger.i("The player was opened")
                    }

                    override fun getPlayerIntent(
                        context: Context?,
                        currentNewsItem: NewsItem?,
                        newsConfigId: Long
                    ): Intent? {
                        return null
                    }

                    override fun onError(message: String) {
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], message)
                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }
                })
            }

            override fun onShareClick(v: View, newsItem: NewsItem) {
                launch(Dispatchers.IO) {
                    NewsHelper.markAsViewed(newsItem, NewsHelper.TYPE_NEWS_SHARE, false)
                }
                Utils.shareNews(v.context, newsItem.newsItemId)
            }

            override fun onFavoriteClick(v: View, newsItem: NewsItem) {
                launch(Dispatchers.IO) {
                    NewsHelper.markAsFavorite(newsItem)
                }
            }

        }

        srNews?.setOnRefreshListener { refresh() }

        tvMoreNews?.setOnClickListener {
            showRefreshControl(true)
            showNewUnreadNewsNotification(false)
            refresh()
        }

        tvMoreNews?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[currentTheme.newsListNewNewsBackgroundColor], PorterDuff.Mode.SRC_ATOP))
        tvMoreNews?.setTextColor(Color.WHITE)

        showNewUnreadNewsNotification(false)

        showLoadingView()
    }

    private fun loadMoreOnReachEnd() {
        getMoreItems(LoadRemoteDataType.REACH_END)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()
        getMoreItems(LoadRemoteDataType.NORMAL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        NewsChannelRepository.setViewedAtByNewsChannelId(newsChannel!!.newsChannelId, Date())
        saveAudienceForNewsChannel()

        adapter?.notifyDataSetChanged()
    }

    override fun needLoadNewData(): Boolean {
        return isResumed && remoteDataLoadState != LoadStateEnum.LOADED
    }

    private fun refresh() {
        Logger.d("[NewsItemListFragment : refresh]")

        if (remoteDataLoadState != LoadStateEnum.LOADING) {

            Logger.d("[NewsItemListFragment : refresh] Forced to loading remote news item")
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            validateLoadData()

        }
    }

    private fun getMoreItems(loadRemoteDataType: LoadRemoteDataType) {
        Logger.d("[NewsItemListFragment : getMoreItems] Loading news productListData from channel: " + newsChannel!!.name)

        var start = 0

        if (newsItemList == null) {
            newsItemList = ArrayList()
        }

        if (loadRemoteDataType == LoadRemoteDataType.NORMAL) {

            if (srNews == null || !srNews!!.isRefreshing) {
                showLoadingView()
            }
        } else if (loadRemoteDataType == LoadRemoteDataType.REACH_END) {

            if (!canLoadMoreItems) return

            if (loadingMoreItems) return

            loadingMoreItems = true
            showLazyLoading(true)
            start = newsItemListCount
        }

        launch(Dispatchers.IO) {
            Utils.sleep(1000)
            val result  = NewsSystemService.getListByChannelId(newsChannel!!.newsChannelId, start, maxItems, CustomerHelper.getToken())
            withContext(Dispatchers.Main) {
                if (result.response.success) {
                    if (result.list.size > 0) {
                        if (loadRemoteDataType == LoadRemoteDataType.NORMAL) {
                            newsItemList = result.list
                            adapter?.updateData(newsItemList)
                        } else {
                            // append only items that are not already in the list
                            for (newsItem in result.list) {
                                var insert = true
                                for (newsItemIn in newsItemList!!) {
                                    if (newsItem.newsItemId == newsItemIn.newsItemId) {
                                        insert = false
                                    }
                                }
                                if (insert) {
                                    newsItemList?.add(newsItem)
                                }
                            }
                            adapter?.updateData(newsItemList)
                        }
                    } else if (loadRemoteDataType == LoadRemoteDataType.REACH_END) {
                        canLoadMoreItems = false
                    }

                    if (loadRemoteDataType == LoadRemoteDataType.NORMAL) {
                        if (hasItems()) {
                            canLoadMoreItems = true
                            showContentView()
                            updateNewsUnread()
                            remoteDataLoadState = LoadStateEnum.LOADED
                            showRefreshControl(false)
                            showNewUnreadNewsNotification(false)
                        } else {
                            canLoadMoreItems = true
                            showEmptyDataView(Kite.string[R.string.news_empty_message])
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            showRefreshControl(false)
                            showNewUnreadNewsNotification(false)
                        }
                    } else if (loadRemoteDataType == LoadRemoteDataType.REACH_END) {
                        if (result.list.size == 0) {
                            loadingMoreItems = false
                            canLoadMoreItems = false
                            showLazyLoading(false)
                        } else {
                            loadingMoreItems = false
                            canLoadMoreItems = true
                            showLazyLoading(false)
                        }
                    }
                } else {
                    if (loadRemoteDataType == LoadRemoteDataType.NORMAL) {
                        val remoteDataLoadState: LoadStateEnum
                        if (hasItems()) {
                            showContentView()
                            remoteDataLoadState = LoadStateEnum.LOADED
                        } else {
                            val message = ResponseUtils.getResponseMessage(result.response)
                            showNetworkView(message)
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        }
                        this@NewsItemListFragment.remoteDataLoadState = remoteDataLoadState
                        showRefreshControl(false)
                        showNewUnreadNewsNotification(false)
                    } else if (loadRemoteDataType == LoadRemoteDataType.REACH_END) {
                        showLazyLoading(false)
                        loadingMoreItems = false
                    }
                }
            }
        }
    }

    private fun saveAudienceForNewsChannel() {
        Logger.i("[NewsItemListFragment : saveAudienceForNewsChannel]")

        val params = HashMap<String, String>()
        params["token"] = CustomerHelper.getToken()
        params["news-channel-id"] = newsChannel!!.newsChannelId.toString()
        params["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        var event = EventHelper.createWithData("news-channel-audience", params)
        val eventId = EventRepository.insert(event)
        event = EventHelper.changeId(event, eventId)

        launch(Dispatchers.IO) {
            EventHelper.sync(event)
        }
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        refresh()
    }

    private fun onEmptyDataViewBtRefreshClick() {
        refresh()
    }

    fun hasItems(): Boolean {
        return if (newsItemList != null) {
            newsItemList!!.size > 0
        } else false
    }

    fun showLazyLoading(show: Boolean) {

        if (pbPageLoading == null) return

        if (show) {
            pbPageLoading!!.visibility = View.VISIBLE
        } else {
            pbPageLoading!!.visibility = View.GONE
        }
    }

    fun showRefreshControl(show: Boolean) {
        srNews?.isRefreshing = show
    }

    fun showNewUnreadNewsNotification(show: Boolean) {
        if (show) {
            tvMoreNews?.visibility = View.VISIBLE
        } else {
            tvMoreNews?.visibility = View.GONE
        }
    }

    fun updateNewsUnread() {
        launch(Dispatchers.IO) {
            NewsChannelRepository.setAmountUnreadByNewsChannelId(newsChannel!!.newsChannelId, 0)
            val newsChannelList  = NewsChannelRepository.findAllByFollowingOrderByWeight(true)
            val list  = ArrayList<NewsChannelForCountUnreadNews>()
            for (newsChannel in newsChannelList) {
                list.add(NewsChannelForCountUnreadNews(newsChannel.newsChannelId, newsChannel.viewedAt))
            }
            val newsChannelCountUnreadNewsResponse = NewsChannelSystemService.getCountUnreadNews(list, CustomerHelper.getToken())
            val total  = NewsChannelRepository.getTotalAmountUnread()
            val eventNewsUnread = EventNewsUnread(newsChannelCountUnreadNewsResponse.list, total)
            EventBus.getDefault().post(eventNewsUnread)
        }
    }

    fun showEmptyDataView(message: String) {

        if (context == null) return

        hideAllViews()

        val parentView = view ?: return

        if (parentView.findViewById<View>(R.id.emptyDataView) == null) return

        val appTheme = Application.instance.appData.currentTheme

        parentView.findViewById<View>(R.id.emptyDataView).setBackgroundColor(Kite.color[getViewBackgroundColor()])
        (parentView.findViewById<View>(R.id.ivIcon) as ImageView).setColorFilter(Kite.color[appTheme.viewIconColor])

        val tvMessage = parentView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.setTextColor(Kite.color[appTheme.viewTextColor])
        tvMessage.text = message

        val btRefresh = parentView.findViewById<Button>(R.id.btRefresh)
        btRefresh.background.setColorFilter(PorterDuffColorFilter(Kite.color[appTheme.buttonBackgroundColor], PorterDuff.Mode.DST))
        btRefresh.setTextColor(Kite.color[appTheme.buttonTextColor])
        btRefresh.setOnClickListener { onEmptyDataViewBtRefreshClick() }

        parentView.findViewById<View>(R.id.emptyDataView).visibility = View.VISIBLE
    }

    override fun hideAllViews() {
        super.hideAllViews()
        val parentView = view
        parentView?.findViewById<View>(R.id.emptyDataView)?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNewsUnread(event: EventNewsUnread) {
        if (adapter != null && adapter!!.itemCount > 0) {
            for (newsChannel in event.newsChannelCountUnreadNewsList) {
                if (newsChannel.newsChannelId == this.newsChannel!!.newsChannelId) {
                    if (newsChannel.quantity > 0) {
                        showNewUnreadNewsNotification(true)
                    }
                    return
                }
            }
        }

        showNewUnreadNewsNotification(false)
    }

    companion object {
        const val NEWS_CHANNEL_PARAM = "newsChannel"

        fun newInstance(newsChannel: NewsChannel): NewsItemListFragment {
            val bundle = Bundle()
            bundle.putParcelable(NEWS_CHANNEL_PARAM, newsChannel)
            val fragment = NewsItemListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
