/*
 * Routes app-link destinations to screens, and most entries first require
 * CustomerHelper.isLogged(); when no one is logged in they only write an error log. Entries that
 * need server data show a progress dialog, fetch on Dispatchers.IO inside this object's own
 * coroutine scope, then switch back to the main thread and hand the result to AppUtil or to one of
 * the private handlers at the bottom. Every branch of those coroutines ends by closing the dialog,
 * since it is the only UI state the entries share. The other entries forward directly to AppUtil,
 * Utils or EventBus on the caller's thread. A null context turns every entry into a no-op.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Patterns

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetChapterData
import com.brisatia.systemservice.ProductSystemServiceGetData
import com.brisatia.systemservice.RadioSystemService
import com.brisatia.systemservice.RadioSystemServiceGetChannelsByCategoryData
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * The singleton is its own CoroutineScope, so launch calls in the entries below need no scope from
 * the caller.
 */
object AppLinkUtil : CoroutineScope {

    /**
     * The context holds only a dispatcher and no Job, so nothing here cancels the coroutines. A
     * fetch keeps running and still calls its main-thread handler even if the screen that started
     * it has gone away.
     */
    override val coroutineContext = Dispatchers.Main

    /**
     * Loads the catalog product and hands it to AppUtil.processProductAction with all four
     * reference values unchanged. The return inside context?.let is a non-local return from this
     * function, because let is inline; the same pattern is used by every entry below.
     */
    fun openProductDetails(context: Context?, catalogId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openProductDetails] Customer is not logged")
                return
            }

            // The dialog is shown before the launch. Both result handlers close it, so a new exit
            // path added to the coroutine must also call UIUtil.hideProgressDialog.
            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                // Runs on the IO dispatcher. The result carries its own success flag, which is
                // checked next, and it is never tested for null.
                val data = ProductSystemService.get(catalogId, true, true)
                if (data.response.success) {
                    withContext(Dispatchers.Main) {
                        // UI work has to go back to the main thread. The lambda's context `it` is
                        // the same non-null context the entry was called with.
                        openProductDetailsScreen(data = data, context = it, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // On failure the user sees no message; the handler only closes the
                        // progress dialog.
                        showProductDetailsError()
                    }
                }
            }
        }
    }

    /**
     * Fetches the channels of a category, but only the success of that fetch is used. The
     * navigation that follows receives just the context, not the categoryId or the loaded list.
     */
    fun openRadioCategoryDetails(context: Context?, categoryId: Long) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openRadioCategoryDetails] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                val list = RadioSystemService.getChannelsByCategory(categoryId)
                // A null result goes straight to the error handler. A non-null result with a
                // failed response reaches the same error handler through openRadioCategoryScreen.
                if (list != null) {
                    withContext(Dispatchers.Main) {
                        openRadioCategoryScreen(context = it, radioList = list)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showRadioCategoryError()
                    }
                }
            }
        }
    }

    /**
     * Resolves a chapter id to its product and chapter, then opens it through
     * AppUtil.processProductPodcastAction. This takes two sequential requests in the same IO
     * coroutine.
     */
    fun openProductMoreDetails(context: Context?, chapterId: Long, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openProductMoreDetails] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                // Needs the customer token, which is why the login check above comes first. A null
                // result means the chapter could not be loaded at all and leads to
                // showChapterNotFound.
                val data = ProductSystemService.getChapter(chapterId, CustomerHelper.getToken())
                if (data != null) {
                    if (data.response.success) {
                        // The second request uses the catalogId from the chapter response. It
                        // loads the product with its chapter list so the chapter's position can be
                        // found.
                        val product = ProductSystemService.get(data.product.catalogId, true, true)
                        if (product.response.success) {
                            // This is the only use of the freshly loaded product: its chapter list
                            // gives the position of chapterId. The call below still passes
                            // data.product and data.chapter from the chapter response.
                            val index = ProductChapterHelper.getIndexByChapterIdAndList(chapterId, product.chapters)
                            // myProductListId -1 and refSearch null are passed as fixed values
                            // for every deep link handled here.
                            withContext(Dispatchers.Main) {
                                AppUtil.processProductPodcastAction(context = context, product = data.product, productChapter = data.chapter, refScreen = refScreen, refSearch = null, myProductListId = -1L, position = index)
                                // Here the dialog is closed after the podcast action is started,
                                // not before as in the other success handlers.
                                UIUtil.hideProgressDialog()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                showProductLoadError(data = product, context = context)
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            showProductMoreDetailsError(data, context)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showChapterNotFound()
                    }
                }
            }
        }
    }

    /**
     * Loads one news item and passes it to AppUtil.processNewsItemAction, together with a list
     * that holds only that item.
     */
    fun openNewsDetails(context: Context?, newsItemId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openNewsDetails] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                val data = NewsSystemService.getByNewsItemId(newsItemId)
                // The one-item list is built before success is checked, so it always holds
                // data.newsItem, even for a failed response. It is only used on the success
                // branch.
                val list = ArrayList<NewsItem>().apply {
                    add(data.newsItem)
                }
                if (data.response.success) {
                    withContext(Dispatchers.Main) {
                        openNewsDetailsScreen(context = it, data = data, newsList = list, refAction = refAction, refScreen = refScreen)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showNewsDetailsError()
                    }
                }
            }
        }
    }

    /**
     * Same fetch as openNewsDetails. The success handler only closes the progress dialog; the
     * loaded item and the subscription references go no further than that handler.
     */
    fun openNewsSearchDetails(context: Context?, newsItemId: Long, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openNewsSearchDetails] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                val data = NewsSystemService.getByNewsItemId(newsItemId)
                val list = ArrayList<NewsItem>().apply {
                    add(data.newsItem)
                }
                if (data.response.success) {
                    withContext(Dispatchers.Main) {
                        openNewsSearchDetailsScreen(context = it, data = data, newsList = list, seeOnBrisatiaDisplay = true, refActionForSubscription = refActionForSubscription, refScreenForSubscription = refScreenForSubscription)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showNewsSearchDetailsError()
                    }
                }
            }
        }
    }

    /**
     * Loads a news item and starts playback through PlayerSystemService.listenNews. The listener
     * below handles progress, errors and missing access.
     */
    fun openNewsSearchListen(context: Context?, newsItemId: Long?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openNewsSearchListen] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                // The id is force-unwrapped, so this entry expects a non-null newsItemId.
                val data = NewsSystemService.getByNewsItemId(newsItemId!!)
                withContext(Dispatchers.Main) {
                    val list = ArrayList<NewsItem>()
                    if (data.response.success) {
                        // The dialog is closed before playback starts. listenNews can show it
                        // again through onShowLoading and close it through onHideLoading.
                        UIUtil.hideProgressDialog()
                        list.add(data.newsItem)
                        // The list is passed with start index 0, so the single fetched item is the
                        // one played.
                        PlayerSystemService.listenNews(context, list, 0, false, 0L, true, "Details", object: PlayerSystemServiceListenForNewsListener {
                            override fun onShowLoading() {
                                UIUtil.showProgressDialog(context)
                            }

                            override fun onHideLoading() {
                                UIUtil.hideProgressDialog()
                            }

                            // A playback error closes the dialog and shows the message under the
                            // dialog_title string resource, read through Kite.
                            override fun onError(message: String) {
                                UIUtil.hideProgressDialog()
                                UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                            }

                            // When the customer has no access, the subscription screen opens with
                            // the subscription reference values given to this entry.
                            override fun onCannotAccess() {
                                UIUtil.hideProgressDialog()
                                AppUtil.goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
                            }

                            override fun onListen() {
                                Logger.i("The player was opened")
                            }

                            // Returns null, so this listener supplies no intent of its own for the
                            // player.
                            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                                return null
                            }
                        })
                    } else {
                        // A failed fetch closes the dialog without showing any message.
                        UIUtil.hideProgressDialog()
                    }
                }
            }
        }
    }

    @Throws(InterruptedException::class)
    fun openCategoryScreen(context: Context?, categoryId: Long) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openCategoryScreen] Customer is not logged")
                return
            }

            val category = AppUtil.getCategory(categoryId)
            // The cast requires the context to be a BaseActivity, whose fragment manager receives
            // the CategoryFragment. Any other Context type throws ClassCastException.
            UtilKotlin.addFragment(CategoryFragment.newInstance(category), (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    fun openProductListFromCategory(context: Context?, categoryId: Long, subcategoryId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openProductListFromCategory] Customer is not logged")
                return
            }

            // The category name is passed as an empty string; only the ids identify the list.
            AppUtil.goToProductListFragmentFromCategory(context = it, categoryId = categoryId, subcategoryId = subcategoryId, categoryName = "", refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        }
    }

    fun openProductListFromCarousel(context: Context?, carouselId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openProductListFromCarousel] Customer is not logged")
                return
            }

            // The carousel reference is built from the id, so carouselId 42 gives
            // ReferenceAction("product-list", "42"). Any refActionForCarousel the caller might
            // hold is not used here.
            val refActionForCarousel = ReferenceAction("product-list", carouselId.toString())
            AppUtil.goToProductListFragmentFromCarousel(context = it, carouselId = carouselId, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        }
    }

    /**
     * Opens the subscription screen only when isAppSubscriptionActive() is false. For an active
     * subscriber the call does nothing, unlike goToSubscription, which sends subscribers to the
     * profile.
     */
    fun openSubscription(context: Context?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openSubscription] Customer is not logged")
                return
            }

            if (!CustomerHelper.isAppSubscriptionActive()) {
                AppUtil.goToSubscription(context, null, refAction, refScreen)
            }
        }
    }

    fun goToRadioCategoryList(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToRadioCategoryList] Customer is not logged")
                return
            }

            AppUtil.goToRadioCategoryList(it)
        }
    }

    fun openGoogleIABSubscription(context: Context?, code: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openGoogleIABSubscription] Customer is not logged")
                return
            }

            // TextUtils.isEmpty is true for both null and "", so either one ends the call. That
            // makes code.orEmpty() below always return the real code.
            if(TextUtils.isEmpty(code)) {
                return
            }

            // The purchase itself is not started here. It is posted on the default EventBus for
            // whichever subscriber handles EventStartGoogleIAB.
            EventBus.getDefault().post(EventStartGoogleIAB(code.orEmpty(), refAction, refScreen))
        }
    }

    fun openPopupURL(context: Context?, url: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : openPopupURL] Customer is not logged")
                return
            }

            // Patterns.WEB_URL with matches() must match the whole string. A value with text
            // around a URL, such as "see example.com", is ignored without any message.
            if (!Patterns.WEB_URL.matcher(url as CharSequence).matches()) {
                return
            }

            // The popup is loaded with GET. It has no listener and no subscription references.
            Utils.showPopupWithURL(context = it, url = url, methodType = PopupWebMethodType.GET, refAction = refAction, refScreen = refScreen, refActionForSubscription = null, refScreenForSubscription = null, listener = null)
        }
    }

    /**
     * Unlike most entries, this one needs no login. Any string that fully matches WEB_URL opens in
     * the in-app web view with an empty title.
     */
    fun openInternalURL(context: Context?, url: String?) {
        context?.let {
            if (!Patterns.WEB_URL.matcher(url as CharSequence).matches()) {
                return
            }

            AppUtil.goToWebViewActivity(context, "", url)
        }
    }

    /**
     * No login check here either. The same whole-string URL match decides whether
     * Utils.openExternalURL is called.
     */
    fun openExternalURL(context: Context?, url: String?) {
        context?.let {
            if (!Patterns.WEB_URL.matcher(url as CharSequence).matches()) {
                return
            }

            Utils.openExternalURL(context, url)
        }
    }

    fun goToAccountNavigationItem(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToAccountNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToAccountNavigationItem()
        }
    }

    fun goToHomeNavigationItem(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToHomeNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToHomeNavigationItem()
        }
    }

    /**
     * Empty queries are ignored.
     */
    fun goToSearchNavigationItem(context: Context?, query: String) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToSearchNavigationItem] Customer is not logged")
                return
            }

            if(TextUtils.isEmpty(query)) {
                return
            }

            // The regex [+] matches a literal plus sign, so every plus becomes a space:
            // "harry+potter" reaches search as "harry potter". Percent-encoded text is left as it
            // is.
            AppUtil.goToSearchNavigationItem(query.replace("[+]".toRegex(), " "))
        }
    }

    /**
     * This entry works without a login by design of its branches: a logged-in customer goes to the
     * profile instead of the login screen.
     */
    fun goToHomeLoginActivity(context: Context?) {
        context?.let {
            if (CustomerHelper.isLogged()) {
                AppUtil.goToProfile(context)
            } else {
                AppUtil.goToHomeLoginActivity(context)
            }
        }
    }

    /**
     * Same branching as goToHomeLoginActivity, but a customer who is not logged in goes to the
     * sign-up screen.
     */
    fun goToHomeSignUpActivity(context: Context?) {
        context?.let {
            if (CustomerHelper.isLogged()) {
                AppUtil.goToProfile(context)
            } else {
                AppUtil.goToHomeSignUpActivity(context)
            }
        }
    }

    /**
     * Checks hasAppSubscription(), not isAppSubscriptionActive() as openSubscription does. With an
     * app subscription the customer goes to the profile; otherwise to the subscription screen.
     */
    fun goToSubscription(context: Context?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToSubscription] Customer is not logged")
                return
            }

            if (CustomerHelper.hasAppSubscription()) {
                AppUtil.goToProfile(context)
            } else {
                AppUtil.goToSubscription(context, null, refAction, refScreen)
            }
        }
    }

    fun goToMyProductsNavigationItem(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToMyProductsNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToMyProductsNavigationItem()
        }
    }

    /**
     * Loads the catalog product and opens it with the player shown. The subscription reference
     * values are passed through for AppUtil.openProduct to use.
     */
    fun goToPlayer(context: Context?, catalogId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToPlayer] Customer is not logged")
                return
            }

            UIUtil.showProgressDialog(context)
            launch(Dispatchers.IO) {
                val data = ProductSystemService.get(catalogId, true, true)
                if (data.response.success) {
                    withContext(Dispatchers.Main) {
                        // The dialog is closed before openProduct runs. That call starts with
                        // chapterIndex -1, no chapter, listId -1 and preview mode off.
                        UIUtil.hideProgressDialog()
                        // The player entry passes dismissPlayer true and the "Player" origin.
                        AppUtil.openProduct(context = context, product = data.product, chapterIndex = -1, chapter = null, previewMode = false, listId = -1, showPlayer = true, accessSource = "Player", refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForSubscription = refActionForSubscription, refScreenForSubscription = refScreenForSubscription, openProductListener = null)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showGoToPlayerError()
                    }
                }
            }
        }
    }

    fun goToExploreNavigationItem(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToExploreNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToExploreNavigationItem()
        }
    }

    /**
     * fromPush is passed unchanged to the navigation call.
     */
    fun goToNewsNavigationItem(context: Context?, fromPush: Boolean) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToNewsNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToNewsNavigationItem(fromPush)
        }
    }

    /**
     * Same pass-through of fromPush as the news entry, for the radio tab.
     */
    fun goToRadioNavigationItem(context: Context?, fromPush: Boolean) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToRadioNavigationItem] Customer is not logged")
                return
            }

            AppUtil.goToRadioNavigationItem(fromPush)
        }
    }

    fun goToKids(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToKids] Customer is not logged")
                return
            }

            AppUtil.goToKidsActivity(it)
        }
    }

    fun goToMyDigitalLicences(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToMyDigitalLicences] Customer is not logged")
                return
            }

            AppUtil.goToDigitalLicenseListActivity(it)
        }
    }

    fun goToPurchaseHistoryActivity(context: Context?) {
        context?.let {
            if (!CustomerHelper.isLogged()) {
                Logger.e("[AppLinkUtil : goToPurchaseHistoryActivity] Customer is not logged")
                return
            }

            AppUtil.goToPurchaseHistoryActivity(it)
        }
    }

    // Main-thread handlers for the results loaded in the coroutines above

    private fun openProductDetailsScreen(data: ProductSystemServiceGetData, context: Context, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        // Closes the dialog before the product action starts, so any screen that action opens
        // appears with no dialog over it.
        UIUtil.hideProgressDialog()
        AppUtil.processProductAction(context, data.product, refAction, refScreen, refSearch, refActionForCarousel)
    }

    private fun showProductDetailsError() {
        UIUtil.hideProgressDialog()
    }

    private fun openRadioCategoryScreen(context: Context, radioList: RadioSystemServiceGetChannelsByCategoryData) {
        UIUtil.hideProgressDialog()
        // This second success check lets a non-null but failed radio response reach the same error
        // handler as a null one. Either way the dialog is closed twice, which the branches assume
        // hideProgressDialog tolerates.
        if (radioList.response.success) AppUtil.goToRadioCategoryList(context) else showRadioCategoryError()
    }

    private fun showRadioCategoryError() {
        UIUtil.hideProgressDialog()
    }

    /**
     * Ends the second request of openProductMoreDetails; the failed product data and the context
     * are not read.
     */
    private fun showProductLoadError(data: ProductSystemServiceGetData, context: Context) {
        UIUtil.hideProgressDialog()
    }

    /**
     * Handles a chapter response that arrived but reported failure; it only closes the dialog.
     */
    private fun showProductMoreDetailsError(data: ProductSystemServiceGetChapterData, context: Context) {
        UIUtil.hideProgressDialog()
    }

    /**
     * Handles a null chapter response, the case that openProductMoreDetails checks before looking
     * at the success flag.
     */
    private fun showChapterNotFound() {
        UIUtil.hideProgressDialog()
    }

    private fun openNewsDetailsScreen(context: Context, data: NewsSystemServiceGetByNewsItemIdData, newsList: ArrayList<NewsItem>, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        UIUtil.hideProgressDialog()
        // The one-item list built in openNewsDetails is passed along with the item itself.
        AppUtil.processNewsItemAction(context, data.newsItem, newsList, refAction, refScreen)
    }

    private fun showNewsDetailsError() {
        UIUtil.hideProgressDialog()
    }

    /**
     * Success handler of openNewsSearchDetails; its only effect is closing the progress dialog.
     */
    private fun openNewsSearchDetailsScreen(context: Context, data: NewsSystemServiceGetByNewsItemIdData, newsList: ArrayList<NewsItem>, seeOnBrisatiaDisplay: Boolean, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        UIUtil.hideProgressDialog()
    }

    private fun showNewsSearchDetailsError() {
        UIUtil.hideProgressDialog()
    }

    /**
     * A failed product fetch for the player closes the dialog without opening anything.
     */
    private fun showGoToPlayerError() {
        UIUtil.hideProgressDialog()
    }
}
