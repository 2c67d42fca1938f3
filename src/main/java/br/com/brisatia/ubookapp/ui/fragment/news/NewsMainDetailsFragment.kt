/*
 * Shows a list of news items as swipeable pages in a ViewPager2, opening on the item that was
 * tapped, and offers a settings dialog for the page on screen. The arguments supply the list, the
 * chosen item and a flag, and createAll dereferences the list and item with !!, so both must be
 * present. Every settings action first calls getPageData to resolve the current page's fragment,
 * item and channel, which the dialog code then reads with !!. Font size is one offset kept in
 * SharedDataHelper, and the title, content and detail sizes are derived from it and exposed
 * through getters with private setters. Closing reopens the news screen through a deep link if a
 * follow state changed, and otherwise finishes the activity.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.NewsMainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.DialogDownloader
import br.com.brisatia.ubookapp.dialog.NewsSettingsDialogFragment
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class NewsMainDetailsFragment : BaseFragment() {

    /**
     * Nullable, but forced with !! when saved, so a null here throws in onSaveInstanceState.
     */
    private var isNewsSearch: Boolean? = false
    /**
     * Set by any follow toggle in the settings dialog, and read by finishActivity to choose the
     * deep link over a plain finish.
     */
    private var followingUpdated: Boolean = false
    /**
     * Index in newsItemList whose id matches newsItem. If no id matches it stays 0 and the pager
     * opens on the first page.
     */
    var initialItemPosition: Int = 0

    /**
     * This and the next two fields are filled only by getPageData and are null until it runs,
     * while the dialog code dereferences them with !!.
     */
    private var selectedChannel: NewsChannel? = null
    private var selectedNewsItem: NewsItem? = null
    private var selectedDetailsFragment: NewsDetailsFragment? = null
    private var newsItemList: ArrayList<NewsItem>? = null
    private var newsItem: NewsItem? = null
    /**
     * Offset added to every base size. It is loaded in createAll, changed by one per tap and saved
     * in setupFontSizes, and no bound is applied here.
     */
    private var fontSize = 0f
    var contentFontSize = 0f
        private set
    var titleFontSize = 0f
        private set
    var detailFontSize = 0f
        private set
    /**
     * A value of 0 means the system brightness has not been read yet, and onBrightnessChange
     * replaces it with the user's choice.
     */
    private var brightnessValue = 0
    var adapter: NewsMainViewPagerAdapter? = null
    var newsViewPager: ViewPager2?=null

    override fun getBackButtonIcon(): Int =
        R.drawable.ic_close_arrow_down

    init {
        // Without this the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_news_main_detail
    }

    override fun getScreenTypeForAnalytics(): String {
        return "news-article"
    }

    override fun getScreenNameForAnalytics(): String {
        // Also used as the analytics name in download references and the subscription redirect.
        return if (newsItem == null) "Notícia" else "Notícia (${newsItem?.title})"
    }

    override fun getToolbarLogo(): Int {
        return Application.instance.appData.currentTheme.productDetailsToolbarLogo
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun getToolbarIconColor(): Int {
        return R.color.white
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // API 33 adds the typed getter; older versions use the untyped getter with an unchecked
        // cast.
        newsItemList = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelableArrayList("NEWS_ITEM_LIST_PARAM", NewsItem::class.java)
        } else {
            arguments.getParcelableArrayList<Parcelable>("NEWS_ITEM_LIST_PARAM") as ArrayList<NewsItem>?
        }
        newsItem = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("NEWS_ITEM_PARAM", NewsItem::class.java)
        } else {
            // The safe cast gives null instead of throwing when the stored value is not a
            // NewsItem.
            arguments.getParcelable<Parcelable>("NEWS_ITEM_PARAM") as? NewsItem
        }
        // getBoolean returns false when the key is absent, so the field is never null after this.
        isNewsSearch = arguments.getBoolean("NEWS_ITEM_SEARCH_AUDIO")

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the same keys and types that newInstance writes.
        outState.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
        outState.putParcelable("NEWS_ITEM_PARAM", newsItem)
        outState.putBoolean("NEWS_ITEM_SEARCH_AUDIO", isNewsSearch!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string[R.string.title_activity_product_details])
        UIUtil.adjustToolbarPadding(requireActivity(), view)
        showToolbarBackButton(true)
    }


    override fun createAll(view: View) {
        // The offset must be loaded before updateAllFontSizes derives the three sizes from it.
        fontSize = SharedDataHelper.getNewsDetailsFontSize()
        updateAllFontSizes()

        UIUtil.setStatusBarConfiguration(activity, view, true)

        newsViewPager = view.findViewById(R.id.newsViewPager)
        newsViewPager?.let {
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                   // Skips callbacks after the view is gone and before any getPageData call has
                   // set selectedNewsItem.
                   if (this@NewsMainDetailsFragment.view != null && selectedNewsItem != null) {
                        setupFontSizes()
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        // Builds one NewsDetailsFragment per item off the main thread. For example, with list ids
        // [7, 9, 12] and newsItem id 9, initialItemPosition becomes 1, and if ids repeat the last
        // match wins.
        launch(Dispatchers.IO) {
            adapter = NewsMainViewPagerAdapter(this@NewsMainDetailsFragment)
            for (i in 0 until newsItemList!!.size) {
                if (newsItemList!![i].newsItemId == newsItem!!.newsItemId) {
                    initialItemPosition = i
                }
                adapter?.addFragment(NewsDetailsFragment.newInstance(newsItemList!![i]))
            }

            withContext(Dispatchers.Main) {
                // Attach the pages and open the item that was selected
                newsViewPager?.adapter = adapter
                // Passing false jumps to the page without a scroll animation, on the main thread
                // as view changes require.
                newsViewPager?.setCurrentItem(initialItemPosition, false)
            }
        }
    }

    fun getPageData(position: Int) {
        // The non-null cast throws while the adapter is still null, so this needs createAll's
        // background work to have assigned it.
        selectedDetailsFragment = adapter?.createFragment(position) as NewsDetailsFragment
        selectedNewsItem = selectedDetailsFragment?.newsItem
        if (selectedNewsItem != null) {
            // When the item is null the previous channel is kept.
            selectedChannel = NewsChannelRepository.findByNewsChannelId(selectedNewsItem!!.newsChannelId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.news_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow and the toolbar navigation listener both go through finishActivity.
        if (item.itemId == android.R.id.home) {
            if (activity != null) {
                finishActivity()
            }
        } else if (item.itemId == R.id.nav_settings) {
            // Refreshes the page state first because showSettingsDialog reads it with !!.
            getPageData(newsViewPager!!.currentItem)
            showSettingsDialog()
        }
        // Returns super's result even when the item was handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun finishActivity() {
        if (followingUpdated) {
            // Opens the news screen in a new task, and the current activity is not finished in
            // this branch.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("${BuildConfig.DEEPLINK}://goto/news")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            requireActivity().finish()
        }
    }

    override fun setupToolbar(title: String?) {
        super.setupToolbar(title)
        // The listener replaces the toolbar's navigation click so it also goes through
        // finishActivity.
        if (view != null) {
            (requireView().findViewById<View>(R.id.toolbar) as Toolbar)
                    .setNavigationOnClickListener { if (activity != null) finishActivity() }
        }
    }

    private fun showSettingsDialog() {
        if (activity == null) {
            return
        }
        // Read only once. If the setting is missing, the value stays 0 and the next opening tries
        // again.
        if (brightnessValue == 0) {
            try {
                brightnessValue = Settings.System.getInt(
                    requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
        // Audio counts only when the URL is non-null and non-empty.
        val hasAudio = selectedNewsItem!!.audioUrl != null && selectedNewsItem!!.audioUrl.isNotEmpty()
        val isFavorite = selectedDetailsFragment!!.isFavoriteChecked
        val isFollowing = selectedChannel!!.following
        val dialog = NewsSettingsDialogFragment.newInstance(
            isFollowing, isFavorite,
            brightnessValue, selectedChannel!!.name, false, hasAudio, true
        )
        dialog.setListerner(object : NewsSettingsDialogFragment.DialogListener {
            override fun onFavorite(isFavorite: Boolean) {
                // setFavorite toggles by repository state rather than by this argument, which is
                // only forwarded in the event.
                setFavorite()
                EventBus.getDefault().post(NewsFavoriteEvent(isFavorite))
            }

            override fun onFollow(isFollowing: Boolean) {
                // Persists the new follow state and marks followingUpdated so that closing takes
                // the deep link.
                NewsChannelRepository.setFollowingByNewsChannelId(selectedChannel!!.newsChannelId, isFollowing)
                followingUpdated = true
            }

            override fun onDownload(dialogDownloader: DialogDownloader) {
                // context!! throws if the fragment is detached, and the list id passed is always
                // 0.
                DownloadSystemService.downloadNewsItem(context!!, selectedNewsItem, getNewsListId(),
                    ReferenceAction("news-article", getScreenNameForAnalytics()),
                    ReferenceScreen("news-article", getScreenNameForAnalytics()),
                    object : DownloadSystemServiceDownloadListener {
                        override fun onStart() {
                            // Each download stage is forwarded to the matching dialogDownloader
                            // call.
                            dialogDownloader?.startDownload()
                        }

                        override fun onProgress(progress: Int) {
                            dialogDownloader?.setDownloadPercentage(progress)
                        }

                        override fun onComplete(path: String, dataSize: Long) {
                            dialogDownloader?.completeDownload()
                        }

                        override fun onError(dataSize: Long, message: String) {
                            dialogDownloader?.downloadFail(message)
                        }

                        override fun onCancel() {
                            dialogDownloader?.cancel()
                        }

                        override fun onCheckExist(canDownloadMore: Boolean) {
                            // The maximum-reached message appears only when no further download is
                            // allowed.
                            if (!canDownloadMore) {
                                dialogDownloader?.errorMaximumReached()
                            }
                        }

                        override fun onPause() {
                            dialogDownloader?.pauseWifiOnly()
                        }

                        override fun onWaiting() {
                            dialogDownloader?.pauseWaitingFreeSpace()
                        }
                    }
                )
            }

            override fun onFontSizeIncrease() {
                // For example, an offset of 2 becomes 3, giving title 18, content 13 and detail 13
                // before the current page re-applies them.
                fontSize++
                updateAllFontSizes()
                getPageData(newsViewPager!!.currentItem)
                setupFontSizes()
            }

            override fun onFontSizeDecrease() {
                // Same path as increase, but nothing stops the offset from going negative.
                fontSize--
                updateAllFontSizes()
                getPageData(newsViewPager!!.currentItem)
                setupFontSizes()
            }

            override fun onBrightnessChange(value: Int) {
                if (activity == null) return
                val activityWindow: Window = activity!!.window
                val layoutParams: WindowManager.LayoutParams = activityWindow.attributes
                // Maps 0..255 to 0..1. For example, 128 gives about 0.502, while 10 gives 0.039,
                // which is raised to 0.1 so the window never goes fully dark.
                var alpha = value / 255.0f
                if (alpha < 0.1f) alpha = 0.1f
                layoutParams.screenBrightness = alpha
                activity!!.window.attributes = layoutParams
                // Keeps the raw value so the next dialog opens at the chosen level.
                brightnessValue = value
            }
        })
        dialog.show(childFragmentManager, "settings")
    }

    private fun setupFontSizes() {
        // Saves the offset so a later createAll restores it, then makes the selected page re-apply
        // its sizes, which throws if getPageData never ran.
        SharedDataHelper.setNewsDetailsFontSize(fontSize)
        selectedDetailsFragment!!.setupFontSizes()
    }

    private fun getNewsListId(): Long {
        return 0
    }

     fun setFavorite() {
        getPageData(newsViewPager!!.currentItem)
        launch(Dispatchers.IO) {
            // Toggles the favorite on the IO dispatcher: it removes the item if the repository
            // holds it and adds it otherwise, using the customer token.
            if (MyNewsItemRepository.hasByNewsItemId(selectedNewsItem!!.newsItemId)) {
                val list = ArrayList<Long>()
                list.add(selectedNewsItem!!.newsItemId)
                MyNewsSystemService.removeByList(list, CustomerHelper.getToken())
            } else {
                MyNewsSystemService.add(selectedNewsItem!!.newsItemId, CustomerHelper.getToken())
            }

            withContext(Dispatchers.Main) {

            }
        }
    }

    private fun updateAllFontSizes() {
        // Base sizes are 15 for the title and 10 for content and detail, each plus the shared
        // offset.
        titleFontSize = 15 + fontSize
        contentFontSize = 10 + fontSize
        detailFontSize = 10 + fontSize
    }

    fun listenNews(startingNewsItem: NewsItem) {
        // Only items with a non-empty audio URL are queued. The start index is the position of
        // startingNewsItem in that filtered list, or -1 if it has no audio or is absent.
        val list = newsItemList!!.filter { it.audioUrl != null && it.audioUrl.isNotEmpty() }
        PlayerSystemService.listenNews(
            context, ArrayList(list), ArrayList(list).indexOf(startingNewsItem),
            false, 0, true, "Details",
            object : PlayerSystemServiceListenForNewsListener {
                override fun onListen() {
                    Logger.i("The player was opened")
                }

                override fun onError(message: String) {
                    // Each failure path hides the progress dialog before showing anything else.
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    // When the player reports no access, the user is sent to the subscription page
                    // with news-block and pricing-page as the reference action.
                    AppUtil.goToSubscription(
                        context,
                        null,
                        ReferenceAction("news-block", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                    )
                }

                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    // Returns null, so no player intent is supplied from here.
                    return null
                }
            }
        )
    }

    companion object {
        /**
         * Stores the arguments under the keys that onGetArguments reads, and isNewsSearch!! throws
         * if null is passed.
         */
        fun newInstance(newsItemList: ArrayList<NewsItem>?, newsItem: NewsItem?, isNewsSearch: Boolean?): NewsMainDetailsFragment {
            val fragment = NewsMainDetailsFragment()
            val arguments = Bundle()
            arguments.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
            arguments.putParcelable("NEWS_ITEM_PARAM", newsItem)
            arguments.putBoolean("NEWS_ITEM_SEARCH_AUDIO", isNewsSearch!!)
            fragment.arguments = arguments
            return fragment
        }
    }
}
