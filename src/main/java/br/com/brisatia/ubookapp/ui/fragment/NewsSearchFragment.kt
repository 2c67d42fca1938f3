/*
 * Runs a paginated news search and shows its results, a start prompt or a no-results message in
 * one screen. prepareToLoadData is the entry point: a new search resets the offset, the
 * end-of-results flag and the item list, and only queries of at least three characters go on to
 * load. onLoadNewData fetches one page of maxItems from NewsSystemService on the IO dispatcher,
 * then on the main thread appends it to listData and picks a state view. A scroll listener asks
 * for the next page near the bottom, and item taps open the detail or listen screens through
 * AppLinkUtil.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsSearchAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsSearchFragment : SearchBaseFragment() {

    private var loadingSnackbar: Snackbar? = null

    private var rvSearch: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Created once in createAll and handed to the adapter, then only changed in place: appended by
     * onLoadNewData and cleared by clearProductListData.
     */
    private var listData: ArrayList<NewsItem>? = null
    private var newsListAdapter: NewsSearchAdapter? = null
    /**
     * Set when a failed page response carries the message "notFound", which stops scroll-driven
     * loading until prepareToNewSearch clears it.
     */
    var isLastPage = false
    /**
     * Offset of the next page to request. It grows by maxItems only on a successful response, so
     * it goes 0, 10, 20. Any value above zero marks a follow-up page.
     */
    private var startItem = 0
    /**
     * Page size sent to the search. It is also the minimum item count before scrolling may request
     * more.
     */
    val maxItems = 10

    protected override fun getFragmentLayout(): Int =
        R.layout.fragment_news_search

    protected override fun getScreenNameForAnalytics(): String =
        "Busca Notícia"

    protected override fun getScreenTypeForAnalytics(): String =
        "news-search"

    protected override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // Reads the key written by newInstance. The value may be null, which onLoadNewData treats
        // as empty.
        query = arguments.getString("query")
    }

    protected override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityStatusBarColor(activity, getViewBackgroundColor())

        layoutManager = LinearLayoutManager(activity)
        rvSearch = view.findViewById(R.id.rvNews)
        rvSearch?.layoutManager = layoutManager

        listData = ArrayList()
        // The adapter receives the query along with the shared list.
        newsListAdapter = NewsSearchAdapter(requireContext(), listData, query)
        rvSearch?.adapter = newsListAdapter

        newsListAdapter?.setListener(object : NewsSearchAdapter.NewsSearchAdapterListener {
            override fun onItemClick(v: View, newsItem: NewsItem, newsAround: java.util.ArrayList<NewsItem>) {
                // A tap on the item and a tap on read open the same detail screen with the same
                // analytics references.
                AppLinkUtil.openNewsSearchDetails(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onReadClick(v: View, newsItem: NewsItem, newsAround: java.util.ArrayList<NewsItem>) {
                AppLinkUtil.openNewsSearchDetails(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onListenClick(v: View, newsItem: NewsItem, newsItemList: java.util.ArrayList<NewsItem>) {
                AppLinkUtil.openNewsSearchListen(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onShareClick(v: View, newsItem: NewsItem) {
                // The background share work runs on IO while the share sheet below opens at once
                // on the main thread. The two steps are not ordered.
                launch(Dispatchers.IO) {
                    shareNewsInBackground(newsItem)
                }
                Utils.shareNews(v.context, newsItem.newsItemId)
            }

            override fun onFavoriteClick(v: View, newsItem: NewsItem) {
                launch(Dispatchers.IO) {
                    favoriteNewsInBackground(newsItem)
                }

            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)

        createPaginate(view)

    }

    private fun createPaginate(view: View) {
        // Built once per view. It is shown only for follow-up pages and dismissed after each
        // response is handled.
        loadingSnackbar = Snackbar.make(view.findViewById(R.id.loadingSnackbar), Kite.getString().get(R.string.waiting), Snackbar.LENGTH_LONG)
        loadingSnackbar?.view?.setBackgroundColor(Kite.getColor().get(Application.instance.appData.currentTheme.snackbarBackgroundColor))

        // If rvSearch is still null at this point, the safe call skips this and no paging listener
        // is attached.
        rvSearch?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                layoutManager?.let {
                    val visibleItemCount = it.childCount
                    val totalItemCount = it.itemCount
                    val firstVisibleItemPosition = it.findFirstVisibleItemPosition()

                    if (!isLoading() && !isLastPage) {
                        // Example: 4 visible children, the first at position 6, and 10 items in
                        // total gives 4 + 6 >= 10, so a page loads. A result set smaller than
                        // maxItems, such as 7 items, never triggers paging.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                                && firstVisibleItemPosition >= 0 && totalItemCount >= maxItems
                        ) {
                            // Passing false keeps the offset and the current list, so the next
                            // page is appended.
                            prepareToLoadData(query, false)
                        }
                    }
                }
            }
        })
    }


    private fun clearProductListData() {
        listData?.clear()
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    override fun onLoadNewData() {

        // With an empty or null query, the start prompt is shown and no request is made.
        if (TextUtils.isEmpty(query)) {
            showStartView()
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            return
        }

        // Controls stay locked until the response has been handled on the main thread.
        lockControls(true)

        if (startItem > 0) {
            // A follow-up page keeps the list visible and only shows the snackbar. A first page
            // replaces everything with the loading view.
            showRefreshSnackBar()
        } else {
            showLoadingView()
        }

        launch(Dispatchers.IO) {

            // The network call runs on IO. The list and views are only touched after switching
            // back to Main.
            val data = NewsSystemService.search(query, startItem, maxItems)

            withContext(Dispatchers.Main) {

                if (data.response.success) {

                    // The offset advances only here, so a failed page is asked for again with the
                    // same startItem on the next scroll.
                    startItem += maxItems

                    val newItemList = ArrayList<NewsItem>()

                    data.list.forEach {
                        newItemList.add(it)
                    }

                    listData?.let { productList ->
                        productList.addAll(newItemList)

                        // The size check covers the whole list, not just this page. An empty
                        // follow-up page still shows content, and only an empty first result shows
                        // the no-results view.
                        if (productList.size > 0) {
                            newsListAdapter!!.notifyDataSetChanged()
                            showContentView()
                        } else {
                            showOnLoadNewDataView(query)
                        }

                        remoteDataLoadState = LoadStateEnum.LOADED
                        lockControls(false)
                        hideRefreshSnackBar()
                    }
                } else {
                    listData?.let { productList ->

                        if (productList.size > 0) {
                            if (data.response.message == "notFound") {
                                isLastPage = true
                            }
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            hideRefreshSnackBar()
                        } else {
                            val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.SEARCH)
                            // A response with no message is shown as a network problem. Any other
                            // message is shown as an error. Both use the text ResponseUtils
                            // derives for the SEARCH source.
                            if (TextUtils.isEmpty(data.response.message)) {
                                showNetworkView(responseMessage)
                            } else {
                                showErrorView(responseMessage)
                            }

                            if (data.response.message == "notFound") {
                                isLastPage = true
                            }
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            hideRefreshSnackBar()
                        }
                    }

                    lockControls(false)
                }
            }
        }
    }

    // The message view stands beside the content view, so it is one more state view to hide.
    override fun hideAllViews() {
        super.hideAllViews()
        view?.findViewById<View>(R.id.searchNewsView)?.visibility = View.GONE
    }

    private fun showStartView() {
        // Stop if the fragment hasn't been attached to a context
        if (context == null) return

        hideAllViews()

        view?.let {
            val searchView = it.findViewById<View>(R.id.searchNewsView)
            if (searchView != null) {
                searchView.setBackgroundColor(Kite.getColor().get(getViewBackgroundColor()))

                val imageView = it.findViewById<ImageView>(R.id.ivSearchNews)
                imageView.setColorFilter(Kite.getColor().get(Application.instance.appData.currentTheme.viewIconColor))

                val tvMessage = it.findViewById<TextView>(R.id.tvMessage)
                val message = Kite.getString().get(R.string.search_for_news)

                tvMessage.setTextColor(Kite.getColor().get(Application.instance.appData.currentTheme.viewTextColor))
                tvMessage.text = message

                val tvMessageTip = it.findViewById<TextView>(R.id.tvMessageTip)
                tvMessageTip.visibility = View.GONE

                it.findViewById<View>(R.id.searchNewsView).visibility = View.VISIBLE
            }
        }
    }

    fun showOnLoadNewDataView(query: String?) {
        // Stop if the fragment hasn't been attached to a context
        if (context == null) return

        hideAllViews()

        view?.let {
            val searchView = it.findViewById<View>(R.id.searchNewsView)
            if (searchView != null) {
                searchView.setBackgroundColor(Kite.getColor().get(getViewBackgroundColor()))

                val imageView = it.findViewById<ImageView>(R.id.ivSearchNews)
                imageView.setColorFilter(Kite.getColor().get(Application.instance.appData.currentTheme.viewIconColor))

                val tvMessage = it.findViewById<TextView>(R.id.tvMessage)
                val tvMessageTip = it.findViewById<TextView>(R.id.tvMessageTip)

                // For the query abc, the text is the couldn't-find string followed by "abc" in
                // double quotes, with a tip below. A shorter or null query shows the minimum-size
                // message instead. INVISIBLE keeps the tip's space in the layout.
                if (query != null && !TextUtils.isEmpty(query) && query.length >= 3) {
                    val messageTip = Kite.getString().get(R.string.couldnt_find)
                    val messageTipSubQuery = messageTip + " " + "\"" + query + "\""

                    tvMessage.setTextColor(Kite.getColor().get(Application.instance.appData.currentTheme.viewTextColor))
                    tvMessage.text = messageTipSubQuery

                    tvMessageTip.visibility = View.VISIBLE
                    val subTip = Kite.getString().get(R.string.make_sure_you_typed)
                    tvMessageTip.setTextColor(Kite.getColor().get(Application.instance.appData.currentTheme.subtitleTextColor))
                    tvMessageTip.text = subTip
                } else {
                    val message = Kite.getString().get(R.string.error_search_query_minimum_size)
                    tvMessage.setTextColor(Kite.getColor().get(Application.instance.appData.currentTheme.viewTextColor))
                    tvMessage.text = message
                    tvMessageTip.visibility = View.INVISIBLE
                }

                it.findViewById<View>(R.id.searchNewsView).visibility = View.VISIBLE
            }
        }
    }

    override fun prepareToLoadData(data: String?, newSearch: Boolean) {

        // Calls made while a page is loading are ignored apart from a log line, so scroll events
        // cannot stack requests.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {

            // The state is reset before deciding whether to load.
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            if (newSearch) {
                Logger.d("[NewsSearchFragment : prepareToLoadData] Executed new search")
                prepareToNewSearch()
            }

            // The query is stored after the reset. Scroll-driven calls pass the current query
            // back, so it stays the same for them.
            this.query = data

            UIUtil.hideKeyboard(activity)

            // A query that is too short shows the minimum-size message without any request.
            if (canSearch()) {
                validateLoadData()
            } else {
                showOnLoadNewDataView(this.query)
            }

        } else {
            Logger.d("[NewsSearchFragment : prepareToLoadData] Can't execute new search")
        }
    }

    /**
     * Returns true only for a non-null query of at least three characters. "ab" is rejected, and
     * spaces count toward the length.
     */
    private fun canSearch(): Boolean {
        var can = false
        if (query != null) {
            if (query!!.length >= 3) {
                can = true
            }
        }

        return can
    }

    /**
     * Starts over from the first page. The list is cleared before scrolling back to the top.
     */
    private fun prepareToNewSearch() {
        startItem = 0
        isLastPage = false
        clearProductListData()
        rvSearch?.scrollToPosition(0)
    }

    /**
     * Always true, so this screen asks to load data whenever the base class checks.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    companion object {

        /**
         * Stores the query and the SEARCH ordinal as the list type. Of these two arguments, only
         * the query is read back in onGetArguments.
         */
        fun newInstance(query: String?): NewsSearchFragment {
            val fragment = NewsSearchFragment()
            val args = Bundle()
            args.putString("query", query)
            args.putInt("productListType", ProductListTypeEnum.SEARCH.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
