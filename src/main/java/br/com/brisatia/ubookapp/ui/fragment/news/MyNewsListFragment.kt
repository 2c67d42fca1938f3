/*
 * Shows the customer's saved news items in a swipe-to-refresh list, with a button that plays the
 * whole list. Each time the fragment becomes visible, or the user pulls to refresh, it syncs the
 * list through MyNewsSystemService on an IO thread. It then rebuilds a MyNewsListAdapter from the
 * repository, newest first, and calls setupList to attach the item actions and the adapter. The
 * adapter field is shared state: setupList, showEmptyListView, the delete handler and the download
 * event handler all read it, so setupList must not run before an adapter has been assigned.
 * Download state changes arrive through the event bus and are forwarded to the adapter.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.MyNewsListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on BaseFragment for its lifecycle hooks (onFragmentVisible, needLoadNewData,
 * registerForEventBus) and for the coroutine scope behind the unqualified launch calls.
 */
class MyNewsListFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and puts nothing in a bundle, so every instance starts out the same.
         */
        fun newInstance(): MyNewsListFragment {
            return MyNewsListFragment()
        }
    }

    /**
     * These views stay null until onViewCreated looks them up, hence the safe calls everywhere
     * else.
     */
    private var btListenAll: Button? = null
    private var rvFavoriteNews: RecyclerView? = null
    private var srFavoriteNews: SwipeRefreshLayout? = null
    private var shadowEffect: View? = null

    /**
     * Replaced with a new instance on every load rather than updated in place, so handlers always
     * reach the current list through this field.
     */
    var adapter: MyNewsListAdapter? = null

    /**
     * Always 0; it is the list id handed to the adapter and to
     * DownloadSystemService.downloadNewsItem.
     */
    private val myNewsListId: Long
        get() = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btListenAll = view.findViewById(R.id.btListenAll)
        rvFavoriteNews = view.findViewById(R.id.rvFavoriteNews)
        srFavoriteNews = view.findViewById(R.id.swipeRefreshLayout)

        shadowEffect = view.findViewById(R.id.shadowEffect)
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the theme's
        // shadow colour; the !! throws if no theme or shadow colour is set.
        shadowEffect?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(currentTheme?.myProductsShadowEffectColor!!), PorterDuff.Mode.SRC_IN)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The play-all call passes no list of its own, only the "Favorite" tag, so the items
        // played are chosen by PlayerSystemService and not taken from the adapter.
        btListenAll?.setOnClickListener {
            PlayerSystemService.listenNews(context, null, 0, true, 0, true,
                    "Favorite", object : PlayerSystemServiceListenForNewsListener {

                override fun onListen() {
                    Logger.i("The player was opened")
                }

                // The progress dialog is hidden before the error dialog opens, so the two are
                // never shown together.
                override fun onError(message: String) {
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                // When access is denied, the user is sent to the subscription page with this
                // screen's analytics type and name as the reference.
                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                }

                // Returns null, so no custom player intent is supplied from this screen.
                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    return null
                }
            })
        }

        // Both the sync and the adapter construction run on IO; setupList runs only after
        // withContext returns, so it always sees the freshly built adapter. The !! throws if the
        // repository returns null.
        srFavoriteNews?.setOnRefreshListener {
            launch {
                withContext(Dispatchers.IO) {
                    MyNewsSystemService.updateList(CustomerHelper.getToken())
                    adapter = MyNewsListAdapter(MyNewsItemRepository.findAllOrderByCreatedAtDesc()!!, myNewsListId)
                }

                setupList()
            }
        }

        // The loading view stays up until the first setupList call switches to the content view or
        // the empty view.
        showLoadingView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // The adapter is assigned from the IO thread, but setupList is switched to Main because it
        // touches views.
        launch(Dispatchers.IO) {
            MyNewsSystemService.updateList(CustomerHelper.getToken())

            val myNewsItemsFromDb = MyNewsItemRepository.findAllOrderByCreatedAtDesc()
            adapter = MyNewsListAdapter(myNewsItemsFromDb!!, myNewsListId)

            withContext(Dispatchers.Main) {
                setupList()
            }
        }
    }

    /**
     * Installs the click listener before the adapter is attached, stops the refresh spinner, then
     * picks the content view or the empty view.
     */
    internal fun setupList() {
        adapter?.listener = object : MyNewsListAdapter.NewsFavoriteListAdapterListener {

            // A tap on the row and the read button (below) do the same thing: open the reader on
            // this item, with its neighbouring items passed along.
            override fun onItemClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>) {
                val newsItem = myNewsItem.newsItem
                AppUtil.openNewsRead(context, newsAround, newsItem, false, false, object : OpenNewsReadListener {

                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }

                    override fun onOpen() {
                    }
                })
            }

            override fun onReadClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>) {
                val newsItem = myNewsItem.newsItem
                AppUtil.openNewsRead(context, newsAround, newsItem, false, false, object : OpenNewsReadListener {

                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }

                    override fun onOpen() {
                    }
                })
            }

            // Plays the list supplied by the adapter, starting at index 0, with the "Details" tag.
            override fun onListenClick(v: View, myNewsItem: MyNewsItem, listToPlay: ArrayList<NewsItem>) {
                PlayerSystemService.listenNews(context, listToPlay, 0, false, 0, true,
                        "Details", object : PlayerSystemServiceListenForNewsListener {

                    override fun onListen() {
                        Logger.i("The player was opened")
                    }

                    override fun onError(message: String) {
                        UIUtil.hideProgressDialog()

                        UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message)
                    }

                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }

                    override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                        return null
                    }
                })
            }

            override fun onShareClick(v: View, myNewsItem: MyNewsItem) {
                launch(Dispatchers.IO) {
                }

                // Only the item id is passed, together with the clicked view's context.
                Utils.shareNews(v.context, myNewsItem.newsItemId)
            }

            // The item is removed on the server first. Only after that returns does the main
            // thread remove it from the adapter and redraw. For example, deleting the only item
            // leaves size 0, so showEmptyListView switches to the empty screen.
            override fun onDeleteClick(v: View, myNewsItem: MyNewsItem) {
                UIUtil.showProgressDialog(v.context, Kite.string.get(R.string.dialog_progress_message), Kite.string.get(R.string.news_list_removing_news), false)

                launch(Dispatchers.IO) {
                    MyNewsSystemService.removeByList(arrayListOf(myNewsItem.newsItemId), CustomerHelper.getToken())

                    withContext(Dispatchers.Main) {
                        // The progress dialog shown before the launch is closed here, on the main
                        // thread, once the removal call has returned.
                        UIUtil.hideProgressDialog()
                        adapter?.myNewsItems?.remove(myNewsItem)
                        adapter?.notifyDataSetChanged()
                        showEmptyListView()
                    }
                }
            }

            // Only starts the download; progress reaches this screen later through
            // onEventDownloadQueueItemStateChangedByCatalogId.
            override fun onDownloadClick(v: View, myNewsItem: MyNewsItem, adapterPosition: Int) {
                DownloadSystemService.downloadNewsItem(v.context, myNewsItem.newsItem, myNewsListId, ReferenceAction("my-news", "minhas notícias"), ReferenceScreen("my-news", getScreenNameForAnalytics()), null)
            }
        }

        // The layout manager and adapter are set again on every load, replacing whatever adapter
        // the list held before.
        rvFavoriteNews?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvFavoriteNews?.adapter = adapter

        // Clears the spinner for both paths: the pull-to-refresh one and the visibility-triggered
        // one.
        srFavoriteNews?.isRefreshing = false

        showEmptyListView()
    }

    /**
     * The !! requires an adapter. With one or more items the content view is shown; with none, the
     * empty view is shown only while a context is attached, otherwise nothing changes.
     */
    internal fun showEmptyListView() {
        if (adapter!!.myNewsItems.size > 0) {
            showContentView()
        } else if (context != null) {
            showEmptyMyProductListView()
        }
    }

    /**
     * New data is reported as needed only while the fragment is resumed.
     */
    override fun needLoadNewData(): Boolean {
        return isResumed
    }

    /**
     * Delivered on the main thread. Events are ignored until an adapter exists; the flag is true
     * only for DOWNLOADED, and every other state reaches the adapter as false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByNewsItemId?) {
        if (adapter != null && event != null) {
            val downloadQueueItem = event.queueItem
            val downloadedFlag = downloadQueueItem.state == DownloadStateEnum.DOWNLOADED
            adapter?.notifyDownloadStateChange(downloadedFlag, downloadQueueItem.itemId)
        }
    }

    /**
     * This value and the screen name below are also used as the ReferenceScreen whenever the user
     * is sent to the subscription page.
     */
    override fun getScreenTypeForAnalytics(): String =
        "my-list"

    override fun getScreenNameForAnalytics(): String =
        "Minha Lista (Notícias)"

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Hides all other views first, then colours and fills the empty-list panel from the current
     * theme and string resources.
     */
    private fun showEmptyMyProductListView() {
        if (context == null) {
            return
        }

        hideAllViews()

        // Does nothing if the fragment has no view; each !! on the theme text colour throws if no
        // theme is set.
        view?.findViewById<View>(R.id.emptyMyProductListView)?.let{ emptyListView ->
            emptyListView.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

            val tvMessageTitle = emptyListView.findViewById<TextView>(R.id.tvMessageTitle)
            tvMessageTitle.setTextColor(Kite.color.get(Application.instance.appData.currentTheme?.viewTextColor!!))
            // The lowercased news tab label is inserted into the shared empty-result title
            // template.
            val emptyMyNewsListTitle = String.format(Kite.string.get(R.string.my_products_empty_result_title), Kite.string.get(R.string.tab_news).lowercase())
            tvMessageTitle.text = emptyMyNewsListTitle

            val tvMessageBody = emptyListView.findViewById<TextView>(R.id.tvMessageBody)
            tvMessageBody.setTextColor(Kite.color.get(Application.instance.appData.currentTheme?.viewTextColor!!))
            tvMessageBody.text = Kite.string.get(R.string.my_products_empty_result_body)

            val btGoToAnotherTab = emptyListView.findViewById<Button>(R.id.btGoToAnotherTab)
            btGoToAnotherTab.setTextColor(Kite.color.get(Application.instance.appData.currentTheme?.viewTextColor!!))
            btGoToAnotherTab.text = String.format(Kite.string.get(R.string.bt_go_to_featured_tab), Kite.string.get(R.string.tab_news))
            btGoToAnotherTab.setOnClickListener {
                // Takes the user to the news navigation item so they can find items to add.
                AppUtil.goToNewsNavigationItem(false)
            }

            // The panel is made visible only after it has been filled, because hideAllViews above
            // left it hidden.
            view?.findViewById<View>(R.id.emptyMyProductListView)?.visibility = View.VISIBLE
        }
    }

}
