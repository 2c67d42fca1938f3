/*
 * Gathers app-wide navigation and helper routines into one singleton object that also serves as a
 * main-thread coroutine scope. Most entry points take a nullable Context and return silently when
 * it is null. Otherwise they do one of three things: start an activity by intent, add a fragment
 * to the current BaseActivity's fragment manager, or post an EventChangeItemNavigation on the
 * default EventBus so a subscriber can switch tabs. Product and news opening goes through
 * media-type or access checks, some of them on the IO dispatcher, then returns to the main thread
 * to open the player, reader or news reader, show dialogs, or fall back to the subscription flow.
 * Image URL builders pick a served size from size lists kept in the application data and join it
 * into marketplace media paths. Session helpers reset shared state and post change events so
 * listeners refresh: downloads, player, last product and the remote-config check.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventLastProductChanged
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.systemservice.ReaderSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountProfileActivity
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.activity.CategoryActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.NewsReadActivity
import br.com.brisatia.ubookapp.ui.activity.NewsSearchActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkListActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.PurchaseHistoryListActivity
import br.com.brisatia.ubookapp.ui.activity.TestActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.ui.digitallicense.list.views.DigitalLicenseListActivity
import br.com.brisatia.ubookapp.ui.fragment.NewsSearchFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchBaseFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragmentNotFullContent
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsPlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsPodcastEpisodeFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsUplayEpisodeFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragmentForBrisatiaMusic
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.StartCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Category
import com.brisatia.domain.Customer
import com.brisatia.domain.ImageSize
import com.brisatia.domain.LastProduct
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.CategoryRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.AppSystemService
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 *
 * Class with availables utils on App
 *
 */
object AppUtil : CoroutineScope {
    /**
     * Holds only the main dispatcher and no Job. Every launch in this object therefore starts on
     * the main thread unless given another dispatcher, and nothing here cancels those coroutines
     * when the screen that started them goes away.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Builds a new list on every read, so each caller gets its own mutable copy. It holds four 2:3
     * sizes ordered from largest (600x900) to smallest (150x225).
     */
    val allRectangularImageSizes: List<ImageSize>
        get() {
            val list = ArrayList<ImageSize>()
            list.add(ImageSize(600, 900))
            list.add(ImageSize(400, 600))
            list.add(ImageSize(200, 300))
            list.add(ImageSize(150, 225))
            return list
        }

    /**
     * Same shape as the rectangular list but square, from 600x600 down to 150x150, rebuilt on each
     * access.
     */
    val allSquareImageSizes: List<ImageSize>
        get() {
            val list = ArrayList<ImageSize>()
            list.add(ImageSize(600, 600))
            list.add(ImageSize(400, 400))
            list.add(ImageSize(200, 200))
            list.add(ImageSize(150, 150))
            return list
        }

    /**
     * Four square sizes from 1600 down to 400, largest first like the other two lists, rebuilt on
     * each access.
     */
    val allNewsRectangularImageSizes: List<ImageSize>
        get() {
            val list = ArrayList<ImageSize>()
            list.add(ImageSize(1600, 1600))
            list.add(ImageSize(1024, 1024))
            list.add(ImageSize(600, 600))
            list.add(ImageSize(400, 400))
            return list
        }

    /**
     * Starts the main screen as the only activity in a fresh task, because NEW_TASK and CLEAR_TASK
     * are combined, and with no transition animation.
     */
    fun goToMainActivity(context: Context?) {
        if (context != null) {
            context.startActivity(MainActivity.newIntent(context)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION))
        }
    }

    /**
     * Logs the plan-list view event, then picks one of two flows. A podcast product sold directly
     * to the customer goes to checkout for its first suggested plan. Anything else, including a
     * null product, opens the marketplace plan list in a popup web view. Both flows receive the
     * same refAction/refScreen pair twice, once as the origin and once as the subscription
     * reference.
     */
    fun goToSubscription(context: Context?, product: Product? = null,
                         refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context != null) {
            AppEvents.onPlanListView(refAction, refScreen)
            var useCheckout = false
            // Stays 0 when the product has no suggested plans, so checkout is then opened with
            // plan 0 in its URL.
            var planId: Long = 0

            // All three conditions must hold. A non-podcast product or one not sold to the
            // customer keeps useCheckout false even if it has suggested plans.
            if (product != null && ProductHelper.isPodcastType(product) && product.businessModelCustomerSale) {
                if (product.suggestedPlans.size > 0) {
                    planId = product.suggestedPlans[0].planId
                }

                useCheckout = true
            }

            if (useCheckout) {
                gotoCheckoutByPlan(context, planId, refAction, refScreen, refAction, refScreen)
            }
            else {
                // The URL is the marketplace base joined with the plan list path, sent with the
                // POST_SUBSCRIPTION method type and no extra payload.
                PopupWebSystemService.openURL(
                        context, MarketplaceHelper.getMarketplaceUrl() + "/backend/listPlans",
                        PopupWebMethodType.POST_SUBSCRIPTION, refAction, refScreen, refAction, refScreen, null)
            }
        }
    }

    /**
     * Records a support-request event before opening the URL inside the app. The reference
     * parameters are accepted but not passed on.
     */
    fun gotoFAQ(context: Context?, url: String?,
                refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context != null) {
            AppEvents.onRequestSupport()

            AppLinkUtil.openInternalURL(context, url)
        }
    }

    /**
     * Opens the given URL in the popup web view with a plain POST and no subscription references.
     */
    fun gotoMyData(context: Context?, url: String?,
                refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context != null) {
            PopupWebSystemService.openURL(
                    context, url,
                    PopupWebMethodType.POST, refAction, refScreen, null, null, null)
        }
    }

    /**
     * Shows a progress dialog, then fetches a fresh auto-login token on the IO dispatcher. Back on
     * the main thread it hides the dialog and opens a checkout URL that embeds the token and plan
     * id. Example: token "abc" and plan 7 give base +
     * "/autologin/index/id/abc/route/checkout/plan/7?target=app". The context is captured by the
     * coroutine and used after the token call returns.
     */
    fun gotoCheckoutByPlan(context: Context?, planId: Long,
                           refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                           refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        if (context != null) {
            UIUtil.showProgressDialog(context)

            launch(Dispatchers.IO) {
                val customerData = CustomerSystemService.getAutoLoginToken()
                val autoLoginToken = customerData.autoLoginToken

                // Dialog and popup work must run on the main thread, so both happen inside this
                // block rather than in the IO block.
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()

                    PopupWebSystemService.openURL(
                            context, MarketplaceHelper.getMarketplaceUrl() + "/autologin/index/id/" +
                            autoLoginToken + "/route/checkout/plan/" + planId + "?target=app",
                            PopupWebMethodType.GET, refAction, refScreen,
                            refActionForSubscription, refScreenForSubscription, null)
                }
            }
        }
    }

    /**
     * These navigation helpers only post an EventChangeItemNavigation on the default EventBus. The
     * tab switch happens in whichever subscriber is registered, and nothing changes if none is.
     */
    fun goToAccountNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.ACCOUNT))
    }

    /**
     * The fromPush flag travels inside the event, letting the receiver tell a push-driven switch
     * from a user one.
     */
    fun goToRadioNavigationItem(fromPush: Boolean) {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.RADIO, fromPush))
    }

    fun goToHomeNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.HOME))
    }

    fun goToExploreNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.EXPLORE))
    }

    fun goToNewsNavigationItem(fromPush: Boolean) {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.NEWS, fromPush))
    }

    fun goToMyProductsNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.MY_PRODUCTS))
    }

    fun goToPodcastNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.PODCAST))
    }

    fun goToNewsstandNavigationItem() {
        EventBus.getDefault().post(
                EventChangeItemNavigation(ItemNavigationEnum.NEWSSTAND))
    }

    /**
     * The search query is carried in the event for the search tab to use.
     */
    fun goToSearchNavigationItem(query: String) {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.SEARCH, query))
    }

    fun goToLibraryNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.LIBRARY))
    }

    /**
     * Context and product are both required; if either is null, nothing opens.
     */
    fun goToPlayerBookmarkListActivity(context: Context?, product: Product?) {
        if (context != null && product != null) {
            context.startActivity(PlayerBookmarkListActivity.newIntent(context, product))
        }
    }

    /**
     * listId is passed through to the chapter list screen unchanged; a null context or product
     * does nothing.
     */
    fun goToPlayerChapterListActivity(context: Context?, product: Product?, listId: Long) {
        if (context != null && product != null) {
            context.startActivity(PlayerChapterListActivity.newIntent(context, product, listId))
        }
    }

    /**
     * Same contract as goToPlayerChapterListActivity but starts the kids variant of the chapter
     * list.
     */
    fun goToKidsPlayerChapterListActivity(context: Context?, product: Product?, listId: Long) {
        if (context != null && product != null) {
            context.startActivity(KidsPlayerChapterListActivity.newIntent(context, product, listId))
        }
    }

    /**
     * Resets the task to the intro screen with no animation flag. When called from an Activity it
     * also overrides the pending transition with zero resources, so neither enter nor exit
     * animation plays.
     */
    fun goToHomeActivity(context: Context?) {
        if (context != null) {
            context.startActivity(
                    StartIntroActivity.newIntent(context)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            )

            if (context is Activity) {
                (context as Activity).overridePendingTransition(0, 0)
            }
        }
    }

    fun goToHomeLoginActivity(context: Context?) {
        if (context != null) {
            // The marketplace configuration decides the login style: the mobile login screen when
            // hasMobileLogin is set, otherwise the standard login screen.
            if (ApplicationCore.shared().marketplace.hasMobileLogin) {
                context.startActivity(StartLoginMobileActivity.newIntent(context))
            }
            else {
                context.startActivity(StartLoginActivity.newIntent(context))
            }
        }
    }

    fun goToHomeSignUpActivity(context: Context?) {
        if (context != null) {
            context.startActivity(StartSignUpActivity.newIntent(context))
        }
    }

    /**
     * Unlike most helpers here, the context is non-null; a null product does nothing. The intent
     * disables the system transition, and a fade is applied right after startActivity, so the fade
     * takes the place of the default animation.
     */
    fun goToProductDetailsActivity(context: Context, product: Product?,
                                   refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                   refSearch: ReferenceSearch?) {
        if (product != null) {
            val intent = ProductDetailsActivity.newIntent(context, product, refAction, refScreen, refSearch)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
            UIUtil.applyFadeAnimation(context)
        }
    }

    /**
     * Dispatches a product tap. Products with catalogId 0 are ignored, and series products are
     * routed by their engine string. Other products open the details fragment only when the
     * context is an Activity. Every fragment path casts the context to BaseActivity, so any other
     * Activity type throws ClassCastException there.
     */
    fun processProductAction(context: Context?, product: Product?,
                             refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
                             refActionForCarousel: ReferenceAction?) {
        if (context != null && product != null) {
            if (product.catalogId == 0L) {
                return
            }

            if (product.isSerie) {
                val engine = product.engine

                // "serie" opens the episode list fragment and "serie-with-details" opens the
                // details fragment. Any other engine value is only logged and nothing opens.
                if (engine == "serie") {
                    goToSerieProductListFragment(context, product, refAction, refScreen, refSearch, refActionForCarousel)
                }
                else if (engine == "serie-with-details") {
                    goToProductDetailsFragment(context, product, refAction, refScreen, refSearch)
                }
                else {
                    Logger.e("[AppUtil : processProductAction] Invalid series engine")
                }
            }
            else if (context is Activity) {
                // A non-series product from a non-Activity context falls through without opening
                // anything.
                goToProductDetailsFragment(context, product, refAction, refScreen, refSearch)
            }
        }
    }

    /**
     * Opens the license exchange screen only from an Activity and for a product with a non-zero
     * catalogId; other inputs do nothing. The intent carries NEW_TASK.
     */
    fun processDigitalLicenseExchangeAction(context: Context?, product: Product?) {
        if (context != null && product != null) {
            if (product.catalogId == 0L) {
                return
            }

            if (context is Activity) {
                context.startActivity(
                    DigitalLicenseExchangeActivity.newIntent(
                        context, product
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * This overload requires newsAround to be non-null: a null list throws from the !! before any
     * screen opens. Items with newsItemId 0 are ignored.
     */
    fun processNewsItemAction(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?,
                              refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context != null && newsItem != null) {
            if (newsItem.newsItemId == 0L) {
                return
            }

            goToNewsItemDetailsActivity(context, newsItem, newsAround!!, refAction, refScreen)
        }
    }

    /**
     * Variant that forwards isNewsSearch and tolerates a null newsAround; the private helper then
     * simply does nothing.
     */
    fun processNewsItemAction(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?,
                              isNewsSearch: Boolean,
                              refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        if (context != null && newsItem != null) {
            if (newsItem.newsItemId == 0L) {
                return
            }

            goToNewsItemDetailsActivity(
                context, newsItem, newsAround, isNewsSearch, refActionForSubscription, refScreenForSubscription)
        }
    }

    /**
     * Switches navigation to the radio tab (flagged as from push), then stacks the radio category
     * list on the current fragment manager. The context must be a BaseActivity.
     */
    fun goToRadioCategoryList(context: Context) {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.RADIO, true))

        val fragment = RadioCategoryListFragment.newInstance()

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Requires an Activity context and a category. The concrete fragment class depends on an
     * EnvironmentHelper flavor check, and both choices share the RadioCategoryDetailsFragment
     * type, so the add call is the same.
     */
    fun openRadioCategoryDetail(context: Context?, radioCategory: RadioCategory?) {
        if (context != null && radioCategory != null) {
            if (context is Activity) {
                EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.RADIO, true))

                val fragment: RadioCategoryDetailsFragment

                if (EnvironmentHelper.isBrisatiaMusic()) {
                    fragment = RadioCategoryDetailsFragmentForBrisatiaMusic.newInstance(radioCategory)
                }
                else {
                    fragment = RadioCategoryDetailsFragment.newInstance(radioCategory)
                }

                UtilKotlin.addFragment(
                    fragment, (context as BaseActivity).getCurrentFragmentManager())
            }
        }
    }

    /**
     * Returns false only for catalogType "uplay". Every other type, including an empty string,
     * shows the icon.
     */
    fun needShowMediaTypeIcon(product: Product): Boolean {
        return product.catalogType != "uplay"
    }

    /**
     * Scans the customer's bundle licenses linearly and returns the first whose product catalogId
     * matches. A null product or no match returns null.
     */
    fun getExchangeableDigitalLicense(product: Product?) : SubscriptionAddon? {
        for (addon: SubscriptionAddon in ApplicationCore.shared().customer.bundleDigitalLicenses) {
            if (product != null && addon.product.catalogId == product.catalogId) {
                return addon
            }
        }

        return null
    }

    /**
     * Finds the first license matching the product and formats its deliveryScheduledTo as a SHORT
     * date in the default locale. The formatter is set to UTC, so the printed calendar day is the
     * UTC day whatever the device time zone. Returns an empty string when no license matches.
     */
    fun getExpireDateFromExchangeableProduct(product: Product, fullDate: Boolean) : String {
        for (addon: SubscriptionAddon in ApplicationCore.shared().customer.bundleDigitalLicenses) {
            if (addon.product.catalogId == product.catalogId) {
                if (fullDate) {
                    val expire = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                    expire.timeZone = TimeZone.getTimeZone("UTC")
                    return expire.format(addon.deliveryScheduledTo)
                }

                val expire = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                expire.timeZone = TimeZone.getTimeZone("UTC")
                return expire.format(addon.deliveryScheduledTo)
            }
        }

        return ""
    }

    /**
     * Opens the series as a SERIE list in LIST style; the references and the carousel action reach
     * the fragment unchanged.
     */
    private fun goToSerieProductListFragment(context: Context, product: Product,
                                             refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
                                             refActionForCarousel: ReferenceAction?) {
        val fragment = ProductListFragment.newInstance(
                product, ProductListTypeEnum.SERIE, ProductListStyleEnum.LIST,
                refAction, refScreen, refSearch, refActionForCarousel)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Non-null overload in which the caller chooses the list style. The nullable overload further
     * down fixes LIST and asserts non-null terms.
     */
    fun goToProductListFragmentFromSearch(context: Context,
                                           searchTerms: String, searchFilterType: String,
                                           productListStyle: ProductListStyleEnum,
                                           refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                           refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        val fragment = ProductListFragment.newInstance(
                searchTerms, searchFilterType, productListStyle,
                refAction, refScreen, refSearch, refActionForCarousel)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Shared by the series-with-details branch and the non-series branch of processProductAction.
     * The context must be a BaseActivity.
     */
    private fun goToProductDetailsFragment(context: Context, product: Product,
                                           refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        val fragment = ProductDetailsFragment.newInstance(product, refAction, refScreen, refSearch)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Adds the featured page fragment for one page layout id on top of the current BaseActivity
     * fragment stack.
     */
    fun goToFeaturedForIdFragment(context: Context, pageLayoutId: Long) {
        val fragment = FeaturedFragmentForId.newInstance(pageLayoutId)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * productChapter must not be null; the !! throws before any fragment is created. The episode
     * details fragment is added on top of the current BaseActivity fragment stack.
     */
    fun processProductPodcastAction(context: Context, product: Product,
                                     productChapter: ProductChapter?,
                                     refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long,
                                     position: Int) {
        val showMediaIcon = needShowMediaTypeIcon(product)

        val fragment = ProductDetailsPodcastEpisodeFragment.newInstance(
                product, productChapter!!, refScreen, refSearch, myProductListId, position)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Same contract as processProductPodcastAction, but builds the uplay episode details fragment.
     */
    fun processProductUplayAction(context: Context, product: Product,
                                     productChapter: ProductChapter?,
                                     refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long,
                                     position: Int) {
        val showMediaIcon = needShowMediaTypeIcon(product)

        val fragment = ProductDetailsUplayEpisodeFragment.newInstance(
                product, productChapter!!, refScreen, refSearch, myProductListId, position)

        UtilKotlin.addFragment(
            fragment, (context as BaseActivity).getCurrentFragmentManager())
    }

    /**
     * Opens the news reader with a fade and the audio-search flag off. When access is denied, the
     * loading dialog is hidden and the plan list opens, because goToSubscription receives a null
     * product and so never takes the checkout path.
     */
    private fun goToNewsItemDetailsActivity(context: Context, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?,
                                     refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        if (newsItem != null && newsAround != null) {
            openNewsRead(context, newsAround, newsItem, false,
                    true, object: OpenNewsReadListener {
                override fun onOpen() { }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()

                    goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
                }
            })
        }
    }

    /**
     * Same as the overload above, except the audio-search flag is forwarded to openNewsRead
     * instead of false.
     */
    private fun goToNewsItemDetailsActivity(context: Context, newsItem: NewsItem?,
                                     newsAround: ArrayList<NewsItem>?, isNewsSearchAudio: Boolean,
                                     refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        if (newsItem != null && newsAround != null) {
            openNewsRead(context, newsAround, newsItem,
                    isNewsSearchAudio, true, object: OpenNewsReadListener {
                override fun onOpen() { }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()

                    goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
                }
            })
        }
    }

    /**
     * Terminates the current player before starting the kids main screen in a new task.
     */
    fun goToKidsActivity(context: Context?) {
        if (context != null) {
            PlayerUtil.terminate()

            context.startActivity(
                KidsMainActivity.newIntent(context)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * Also terminates the player first, then starts the test screen without extra flags.
     */
    fun goToTestActivity(context: Context?) {
        if (context != null) {
            PlayerUtil.terminate()

            context.startActivity(TestActivity.newIntent(context))
        }
    }

    /**
     * Always uses LIST style, in contrast to goToSeeMoreFromCarousel, which maps the carousel's
     * own style string.
     */
    fun goToProductListFragmentFromCarousel(context: Context?, carouselId: Long,
                                            refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                            refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        if (context != null) {
            val fragment = ProductListFragment.newInstance(
                    carouselId, ProductListTypeEnum.CAROUSEL, ProductListStyleEnum.LIST,
                    refAction, refScreen, refSearch, refActionForCarousel)

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    /**
     * The carousel's style string becomes a ProductListStyleEnum through fromValue; how an unknown
     * string is mapped is decided there.
     */
    fun goToSeeMoreFromCarousel(context: Context?, carouselId: Long, carouselStyle: String,
                                refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        if (context != null) {
            val fragment = ProductListFragment.newInstance(
                    carouselId, ProductListTypeEnum.CAROUSEL, ProductListStyleEnum.fromValue(carouselStyle),
                    refAction, refScreen, refSearch, refActionForCarousel)

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    /**
     * A null categoryName becomes an empty string before it reaches the fragment.
     */
    fun goToProductListFragmentFromCategory(context: Context?, categoryId: Long, subcategoryId: Long,
                                             categoryName: String?,
                                             refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                             refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        if (context != null) {
            val fragment = ProductListFragment.newInstance(
                    categoryId, subcategoryId, categoryName ?: "",
                    ProductListStyleEnum.LIST, refAction, refScreen, refSearch, refActionForCarousel)

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    /**
     * Both searchTerms and searchFilterType are asserted non-null, so a null in either throws
     * NullPointerException once the context check passes.
     */
    fun goToProductListFragmentFromSearch(context: Context?,
                                          searchTerms: String?, searchFilterType: String?,
                                          refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                                          refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        if (context != null) {
            val fragment = ProductListFragment.newInstance(
                    searchTerms!!, searchFilterType!!, ProductListStyleEnum.LIST,
                    refAction, refScreen, refSearch, refActionForCarousel) as ProductListFragment

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    fun goToPurchaseHistoryActivity(context: Context?) {
        if (context != null) {
            context.startActivity(PurchaseHistoryListActivity.newIntent(context))
        }
    }

    fun goToDigitalLicenseListActivity(context: Context?) {
        if (context != null) {
            context.startActivity(DigitalLicenseListActivity.newIntent(context))
        }
    }

    /**
     * A null category is handed to the intent factory as it is.
     */
    fun goToSubcategoryActivity(context: Context?, category: Category?) {
        if (context != null) {
            context.startActivity(CategoryActivity.newIntent(context, category))
        }
    }

    /**
     * The marketplace setting useGroupedSearch selects the grouped search fragment; otherwise the
     * non-full-content variant is used. Both extend SearchBaseFragment, so the add call is shared.
     */
    fun goToSearchFragment(context: Context?, query: String) {
        if (context != null) {
            val fragment: SearchBaseFragment

            if (ApplicationCore.shared().marketplace.useGroupedSearch) {
                fragment = SearchFragment.newInstance(query)
            }
            else {
                fragment = SearchFragmentNotFullContent.newInstance(query)
            }

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    fun goToNewsSearchFragment(context: Context?, query: String?) {
        if (context != null) {
            val fragment = NewsSearchFragment.newInstance(query)

            UtilKotlin.addFragment(
                fragment, (context as BaseActivity).getCurrentFragmentManager())
        }
    }

    fun goToNewsSearchActivity(context: Context?, query: String) {
        if (context != null) {
            context.startActivity(NewsSearchActivity.newIntent(context, query))
        }
    }

    fun goToMarketplaceListActivity(context: Context?) {
        if (context != null) {
            context.startActivity(MarketplaceListActivity.newIntent(context))
        }
    }

    fun goToAccountActivity(context: Context?) {
        if (context != null) {
            context.startActivity(AccountProfileActivity.newIntent(context))
        }
    }

    /**
     * The context is only checked for null. The profile is reached by switching to the account
     * navigation item, not by starting an activity.
     */
    fun goToProfile(context: Context?) {
        if (context != null) {
            goToAccountNavigationItem()
        }
    }

    /**
     * The intent is built against the application instance and started from the given context.
     * setFlags replaces any existing flags with NO_ANIMATION alone.
     */
    fun goToHomeCompleteRegisterActivity(context: Context?) {
        if (context != null) {
            val intent = Intent(Application.instance, StartCompleteRegistrationActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            context.startActivity(intent)
        }
    }

    /**
     * Context, url and title must all be non-null; the overload below drops the title requirement.
     */
    fun goToWebViewActivity(context: Context?, title: String?, url: String?) {
        if (context != null && url != null && title != null) {
            context.startActivity(WebViewActivity.newIntent(context, url, title))
        }
    }

    fun goToWebViewActivity(context: Context?, url: String?) {
        if (context != null && url != null) {
            context.startActivity(WebViewActivity.newIntent(context, url))
        }
    }

    /**
     * Blocks the calling thread with runBlocking until the repository lookup finishes on the IO
     * dispatcher. The caller therefore waits, main thread included, and receives the category or
     * null when none is found.
     */
    fun getCategory(categoryId: Long): Category? {
        val ref = Ref.ObjectRef<Category>()
        ref.element = null

        runBlocking(Dispatchers.IO) {
            ref.element = CategoryRepository.findByCategoryId(categoryId)
        }

        return ref.element
    }

    /**
     * Square convenience that passes size as both width and height, which routes the size lookup
     * to the square list.
     */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String,
                                   imageName: String?, size: Int): String {
        return getImageUrlFromNameAndSize(catalogId, catalogType, imageName, size, size)
    }

    /**
     * Returns an empty string for a null image name. Otherwise it chooses a served size and builds
     * mediaUrl/catalog/<folder>/<catalogId>/<w>x<h>/<name>. Example: catalogId 42, type "ebook",
     * chosen size 200x300 and name "c.jpg" give .../catalog/ebook-cover-image/42/200x300/c.jpg.
     */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String,
                                   imageName: String?, width: Int, height: Int): String {
        var result = ""

        if (imageName != null) {
            val mediaUrl = MarketplaceHelper.getMarketplaceMediaUrl()
            val imageSize: ImageSize

            // Equal sides use the square size list; any other shape uses the rectangular list.
            // Only the chosen entry's dimensions reach the URL, not the requested ones.
            if (width == height) {
                imageSize = getImageSizeFromSize(width)
            }
            else {
                imageSize = getImageSizeFromSize(width, height)
            }

            // The four ebook catalog types use the ebook-cover-image folder; every other type,
            // including an empty one, uses book-cover-image.
            if (catalogType == "ebook" || catalogType == "ebook-magazine" ||
                catalogType == "ebook-newspaper" || catalogType == "ebook-abridgment") {
                result = mediaUrl + "/catalog/ebook-cover-image/" + catalogId +
                        "/" + imageSize.width+ "x" + imageSize.height + "/" + imageName
            }
            else {
                result = mediaUrl + "/catalog/book-cover-image/" + catalogId +
                        "/" + imageSize.width+ "x" + imageSize.height + "/" + imageName
            }

            Logger.v("[AppUtil : getImageUrlFromNameAndSize] Image to download (" + imageSize.width +
                    "x" + imageSize.height + "): $result")
        }

        return result
    }

    /**
     * Builds a news cover URL; the size comes from the news size list and only its width goes into
     * the path. Example: newsItemId 9, chosen width 600 and name "n.jpg" give
     * .../catalog/news-cover-image/9/600/n.jpg. A null name yields an empty string.
     */
    fun getNewsImageUrl(newsItemId: Long, imageName: String?, width: Int): String {
        var result = ""

        if (imageName != null) {
            val mediaUrl = MarketplaceHelper.getMarketplaceNewsMediaUrl()
            val imageSize = getNewsImageSizeFromSize(width)

            result = mediaUrl + "/catalog/news-cover-image/" + newsItemId +
                    "/" + imageSize.width + "/" + imageName

            Logger.v("[AppUtil : getNewsImageUrl] Image to download (" + imageSize.width +
                    "): $result")
        }

        return result
    }

    /**
     * Picks the smallest listed size whose width covers the request. The list must be non-null and
     * non-empty. Example with widths 600, 400, 200, 150: a request of 180 skips 150 and returns
     * the 200 entry, while a request of 700 finds nothing and returns the 600 entry.
     */
    private fun getImageSizeFromSize(width: Int, height: Int,
                                     imageSizeList: List<ImageSize>?): ImageSize
    {
        if (width > 0 && height > 0) {
            // Scans backward from the last entry down to index 1 and returns the first width that
            // is at least the requested width. Height is only checked to be positive and never
            // compared.
            for (i in imageSizeList!!.size - 1 downTo 1) {
                val imageSize: ImageSize = imageSizeList[i]

                if (imageSize.width >= width) {
                    return imageSize
                }
            }
        }

        // Fallback for a zero or negative dimension, or when no entry from index 1 onward is wide
        // enough: entry 0 is returned.
        return imageSizeList!![0]
    }

    /**
     * Rectangular lookups use the size list held in the application data.
     */
    private fun getImageSizeFromSize(width: Int, height: Int): ImageSize {
        return getImageSizeFromSize(width, height, Application.instance.appData.rectangularImageSizeList)
    }

    /**
     * Square lookups use the square list from the application data.
     */
    private fun getImageSizeFromSize(size: Int): ImageSize {
        return getImageSizeFromSize(size, size, Application.instance.appData.squareImageSizeList)
    }

    /**
     * News covers use their own list from the application data, compared by width only.
     */
    private fun getNewsImageSizeFromSize(size: Int): ImageSize {
        return getImageSizeFromSize(size, size, Application.instance.appData.newsRectangularImageSizeList)
    }

    /**
     * Opens a product by the media type ProductHelper reports. "listen" goes to the player
     * service, "read" to the reader service, and anything else hides the progress dialog and shows
     * a generic request error. Errors from either service are handled in the same order: an
     * upgrade dialog when showUpgrade is set, otherwise the subscription flow when
     * goToSubscription is set, otherwise an error dialog with the service's message.
     */
    fun openProduct(context: Context, product: Product?, chapterIndex: Int, chapter: ProductChapter?,
                    previewMode: Boolean, listId: Long, showPlayer: Boolean, accessSource: String?,
                    refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
                    refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
                    openProductListener: OpenProductListener?) {
        val mediaType = ProductHelper.getProductMediaType(product)

        // accessSource must be non-null on this path, as the !! throws otherwise.
        if (mediaType == "listen") {
            PlayerSystemService.listen(context, product, chapterIndex, chapter,
                    previewMode, listId, showPlayer, accessSource!!, refAction, refScreen, refSearch,
                    object: PlayerSystemServiceListenListener {
                        override fun onListen() {
                            Logger.i("The player was opened")
                        }

                        override fun onListenPreview(product: Product) {
                            UIUtil.hideProgressDialog()
                        }

                        // The progress dialog is always hidden before a dialog is chosen. Here the
                        // subscription redirect also depends on
                        // EnvironmentUtil.showSubscriptionIfCannotAccessProduct. It passes the
                        // product, so a podcast sold to the customer can go straight to checkout;
                        // when the check is false, nothing is shown.
                        override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                            UIUtil.hideProgressDialog()

                            if (showUpgrade) {
                                // The lambda runs when the user accepts the upgrade dialog and
                                // opens the plan list, since it passes a null product.
                                UIUtil.showUpgradePlanDialog(
                                    context, Kite.string.get(R.string.dialog_title_access_listen),
                                    message) {
                                    goToSubscription(context, null, refActionForSubscription,
                                        refScreenForSubscription)
                                }
                            }
                            else if (goToSubscription) {
                                if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                                    goToSubscription(context, product, refActionForSubscription,
                                        refScreenForSubscription)
                                }
                            }
                            else {
                                UIUtil.showErrorDialog(
                                    context, Kite.string.get(R.string.dialog_title), message)
                            }
                        }

                        override fun onShowLoading() {
                            UIUtil.showProgressDialog(context)
                        }

                        override fun onHideLoading() {
                            UIUtil.hideProgressDialog()
                        }

                        // The player asks for its launch intent through this callback. The answer
                        // comes from openProductListener, or is null when no listener was given.
                        override fun getPlayerIntent(
                            context: Context?,
                            product: Product?,
                            chapterIndex: Int,
                            listId: Long
                        ) : Intent? {
                            return openProductListener?.getPlayerIntent(
                                context,
                                product,
                                chapterIndex,
                                listId
                            )
                        }
                    })
        }
        else if (mediaType == "read") {
            // The product must be non-null here because of the !!. The reader starts from the
            // INITIAL state.
            ReaderSystemService.read(
                ReaderSystemServiceStateEnum.INITIAL, context, product!!, listId,
                previewMode, refAction, refScreen, refSearch, refActionForSubscription,
                refScreenForSubscription,
                object: ReaderSystemServiceProcessListener {
                    // Once the reader opens, posts a DOWNLOADED state event carrying the first
                    // available download queue item for download-state subscribers.
                    override fun onSuccess() {
                        Logger.i("The reader was opened")

                        EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
                                DownloadStateEnum.DOWNLOADED,
                                DownloadQueueSystemService.getFirstAvailableItem()))
                    }

                    // Unlike the player path, the subscription redirect here has no environment
                    // check and always passes a null product, so it opens the plan list rather
                    // than checkout. The upgrade dialog reuses the listen title string.
                    override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                        UIUtil.hideProgressDialog()

                        if (showUpgrade) {
                            UIUtil.showUpgradePlanDialog(
                                    context, Kite.string.get(R.string.dialog_title_access_listen),
                                    message) {
                                goToSubscription(
                                        context, null,
                                        refActionForSubscription, refScreenForSubscription)
                            }
                        }
                        else if (goToSubscription) {
                            goToSubscription(
                                    context, null,
                                    refActionForSubscription, refScreenForSubscription)
                        }
                        else {
                            UIUtil.showErrorDialog(
                                context, Kite.string.get(R.string.dialog_title), message)
                        }
                    }
                })
        }
        else {
            UIUtil.hideProgressDialog()

            UIUtil.showErrorDialog(
                context, Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.error_generic_request))
        }
    }

    /**
     * Decides from per-environment rules whether to hide the download action. Under one
     * EnvironmentHelper flavor, a product the customer cannot download hides it. Under another, a
     * product the customer cannot access hides it. Everywhere else, and whenever the rule passes,
     * the result is false. Access is queried up front even when that rule does not apply.
     */
    fun hideDownloadOption(product: Product): Boolean {
        val customerData = CustomerSystemService.canAccessProduct(product)

        if (EnvironmentHelper.isBrisatiaGo()) {
            if (!CustomerSystemService.canDownloadProduct(product).canDownload) {
                return true
            }
        }

        if (EnvironmentHelper.isClaro()) {
            if (!customerData.canAccess) {
                return true
            }
        }

        return false
    }

    /**
     * Series products follow the same routing as a catalog tap; everything else opens directly
     * with no specific chapter.
     */
    fun openProductFromMyProduct(context: Context, product: Product, chapterIndex: Int,
                                  previewMode: Boolean, listId: Long, showPlayer: Boolean,
                                  accessSource: String?,
                                  refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
                                  refActionForCarousel: ReferenceAction?,
                                  refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
                                  openProductListener: OpenProductListener?) {
        if (product.isSerie) {
            processProductAction(
                    context, product, refAction, refScreen, refSearch, refActionForCarousel)
        }
        else {
            openProduct(context, product, chapterIndex, null, previewMode, listId, showPlayer,
                accessSource, refAction, refScreen, refSearch, refActionForSubscription,
                refScreenForSubscription, openProductListener)
        }
    }

    /**
     * Reports only whether the system accessibility manager is enabled, not which services are
     * running.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val accessibilityManager = context.getSystemService(
            Context.ACCESSIBILITY_SERVICE
        ) as AccessibilityManager
        return accessibilityManager.isEnabled
    }

    /**
     * Converts milliseconds into a short duration label; leftover seconds are dropped. With hours:
     * 3,725,000 ms → 3725 s → h 1, m 2 → "01h02min". Without hours, minutes are raised to at least
     * 1, so 30,000 ms → m 0 → "01min". String.format uses the default locale.
     */
    fun toClockTimestampInSecondsFormatHourMinute(value: Long): String {
        val seconds = value / 1000
        val h = seconds / 3600
        var m = seconds % 3600 / 60
        val s: String

        if (h > 0) {
            val stringM = String.format("%02dmin", m)
            val stringH = String.format("%02dh", h)

            s = stringH + stringM
        }
        else {
            // Keeps any duration under one minute, including zero and negative values, from
            // showing as "00min".
            if (m <= 0) {
                m = 1
            }

            s = String.format("%02dmin", m)
        }

        return s
    }

    /**
     * Hands purchase processing to the background service as enqueued work, with the tag and the
     * restore flag as intent extras. A null context does nothing.
     */
    fun startProcessIABPurchasesBackgroundService(
        context: Context?, tag: String?, restorePurchaseMode: Boolean
    ) {
        if (context != null) {
            val intent = Intent(context, ProcessIABPurchasesBackgroundService::class.java)
            intent.putExtra("tag", tag)
            intent.putExtra("restorePurchaseMode", restorePurchaseMode)
            ProcessIABPurchasesBackgroundService.enqueueWork(context, intent)
        }
    }

    /**
     * Returns end minus begin in milliseconds, 0 when either date is null, and a negative value
     * when end is before begin.
     */
    fun getDifferenceInMilliSeconds(end: Date?, begin: Date?): Long {
        return if (begin != null && end != null) end.time - begin.time else 0L
    }

    /**
     * Builds a bookmark label from reader position data. Null data or neither key gives an empty
     * string.
     */
    fun getReaderBookmarkDescription(data: HashMap<*, *>?): String {
        if (data != null) {
            // The epub key takes precedence over the pdf key when both are present.
            if (data.containsKey("epub-page")) {
                // Pages are stored zero-based and shown one-based, so epub-page 4 with chapter
                // "Intro" fills the epub string with "Intro" and "5". A value that cannot be read
                // as an int falls back to 0 and shows page 1.
                val page = TypeUtil.getIntFromObject(data["epub-page"], 0) + 1
                val chapterTitle = TypeUtil.getStringFromObject(data["epub-chapter-name"], "")

                return Kite.string.get(R.string.dialog_ebook_epub_bookmark_dialog_item_description, chapterTitle, page.toString())
            }
            else if (data.containsKey("pdf-page")) {
                val page = TypeUtil.getIntFromObject(data["pdf-page"], 0) + 1

                return Kite.string.get(R.string.dialog_ebook_bookmark_dialog_item_description, page.toString())
            }
        }

        return ""
    }

    /**
     * Clears the local session in a set order: stop all downloads, terminate the player, clear
     * reader settings, then reset and persist the last product. It then flags my-products for a
     * forced reload in state NOT_LOADED and drops the remote-config check. Only after that does it
     * run the customer logout and signal that customer data changed.
     */
    fun doLocalLogout() {
        DownloadBackgroundService.actionStopAll(Application.instance)
        PlayerUtil.terminate()
        ReaderSettingsUtil.clearLocal()

        clearAndNotifyLastProduct()

        Application.instance.appData.isForceRefreshMyProducts = true
        Application.instance.appData.myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED

        // Forces reloading the remote config data
        SharedDataHelper.eventCheckRemove("remote-config")

        CustomerHelper.onCustomerLogout()
        AppEvents.onCustomerDataChanged()
    }

    /**
     * Replaces the shared last product, persists it, then posts EventLastProductChanged. Because
     * the assignment comes before the post, subscribers reading
     * ApplicationCore.shared().lastProduct see the new value. The log line shows catalogId, type
     * and newsItemId but not chapterId or radioChannelId.
     */
    fun setAndNotifyLastProduct(catalogId: Long, catalogType: String?, chapterId: Long,
                                 coverImage: String?, newsItemId: Long, radioChannelId: Long) {
        Logger.d(String.format(Locale.getDefault(),
                "[AppUtil : setAndNotifyLastProduct] New last product defined (%d / %s / %d)...",
            catalogId, TypeUtil.getSafeString(catalogType), newsItemId))

        // Nullable strings pass through TypeUtil.getSafeString before they are stored in
        // LastProduct.
        val lastProduct = LastProduct(
                catalogId, TypeUtil.getSafeString(catalogType), chapterId,
                TypeUtil.getSafeString(coverImage), newsItemId, radioChannelId)

        ApplicationCore.shared().lastProduct = lastProduct

        SharedDataHelper.storeLastProduct()

        EventBus.getDefault().post(EventLastProductChanged())
    }

    /**
     * Writes a LastProduct of zero ids and empty strings, persists it, and posts the same change
     * event as setAndNotifyLastProduct.
     */
    private fun clearAndNotifyLastProduct() {
        Logger.d("[AppUtil : clearAndNotifyLastProduct]")

        val lastProduct = LastProduct(0, "", 0, "", 0, 0)
        ApplicationCore.shared().lastProduct = lastProduct

        SharedDataHelper.storeLastProduct()

        EventBus.getDefault().post(EventLastProductChanged())
    }

    /**
     * Stops downloads, terminates the player, removes temporary data through AppSystemService, and
     * flags my-products for refresh. It leaves the last product and customer state untouched.
     */
    fun removeAllFiles() {
        Logger.d("[AppUtil : removeAllFiles] Removing all files...")

        // Cancel any file downloads
        DownloadBackgroundService.actionStopAll(Application.instance)

        Logger.d("[AppUtil : removeAllFiles] All downloads was stopped")

        PlayerUtil.terminate()

        Logger.d("[AppUtil : removeAllFiles] Player was terminated")

        // Remove temporary files
        AppSystemService.removeTemporaryData()

        Logger.d("[AppUtil : removeAllFiles] Removed temporary data")

        Application.instance.appData.isForceRefreshMyProducts = true
    }

    fun getProductUrl(product: Product): String {
        return getProductUrl(product, null)
    }

    /**
     * Builds the product cover URL. Podcasts use the square dimension resource, whose equal sides
     * route to the square size list. Other products use the rectangular width and height
     * resources. Dimensions are truncated to int.
     */
    fun getProductUrl(product: Product, chapter: ProductChapter?): String {
        val coverImage: String?

        if (chapter != null && !TextUtils.isEmpty(chapter.coverImage)) {
            // A chapter with a non-empty cover wins. Otherwise the product cover is used, and it
            // must be non-null because the !! throws.
            coverImage = chapter.coverImage!!
        }
        else {
            coverImage = product.coverImage!!
        }

        val imageUrl: String

        if (ProductHelper.isPodcastType(product)) {
            val imageSize = Kite.dimension.get(R.dimen.cover_square_image_size).toFloat().toInt()

            imageUrl = getImageUrlFromNameAndSize(
                product.catalogId, product.catalogType, coverImage, imageSize
            )
        }
        else {
            val imageWidth = Kite.dimension.get(
                R.dimen.cover_rectangular_image_width
            ).toFloat().toInt()
            val imageHeight = Kite.dimension.get(
                R.dimen.cover_rectangular_image_height
            ).toFloat().toInt()

            imageUrl = getImageUrlFromNameAndSize(
                product.catalogId, product.catalogType, coverImage, imageWidth, imageHeight
            )
        }

        return imageUrl
    }

    /**
     * Returns null when the marketplace production base URL is null or empty. Only a catalogType
     * of exactly "ebook" gets the /ebook/ path; every other type, including the other ebook
     * variants, gets /audiobook/. Example: catalogId 42 of type "ebook" gives base + "/ebook/42".
     */
    fun getProductPageUrl(product: Product): String? {
        val marketplaceProductionBaseUrl = ApplicationCore.shared()
            .marketplace.productionBaseUrl

        if (TextUtils.isEmpty(marketplaceProductionBaseUrl)) {
            return null
        }

        if (product.catalogType == "ebook") {
            return marketplaceProductionBaseUrl + "/ebook/" + product.catalogId
        }
        else {
            return marketplaceProductionBaseUrl + "/audiobook/" + product.catalogId
        }
    }

    /**
     * Applies the same empty check as getProductPageUrl; otherwise returns the base URL followed
     * by "/login".
     */
    fun getLoginPageUrl(): String? {
        val marketplaceProductionBaseUrl = ApplicationCore.shared()
            .marketplace.productionBaseUrl

        if (TextUtils.isEmpty(marketplaceProductionBaseUrl)) {
            return null
        }

        return marketplaceProductionBaseUrl + "/login"
    }

    fun rateAppOnStore(context: Context?) {
        if (context != null) {
            try {
                context.startActivity(rateIntentForUrl(context, "market://details"))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(rateIntentForUrl(context, "https://play.google.com/store/apps/details"))
            }
        }
    }

    /**
     * Appends "?id=<package name>" to the given base. NO_HISTORY keeps the store page out of the
     * back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
     */
    private fun rateIntentForUrl(context: Context, url: String): Intent {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(java.lang.String.format("%s?id=%s", url, context.packageName))
        )

        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT

        intent.addFlags(flags)

        return intent
    }

    /**
     * Handles only the "redirect" action. Its url is asserted non-null, so a null url throws; a
     * non-empty url is posted as an EventOpenPopupWeb for a subscriber to open. An empty action,
     * or any other action, does nothing.
     */
    fun processCustomerLoginAdditionalData(customer: Customer) {
        Logger.d("[AppUtil : processCustomerLoginAdditionalData]")

        val action = customer.loginAdditionalData.action

        if (action.length > 0) {
            if (customer.loginAdditionalData.action == "redirect") {
                val url = customer.loginAdditionalData.url!!

                if (url.length > 0) {
                    EventBus.getDefault().post(EventOpenPopupWeb(url))
                }
            }
        }
    }

    /**
     * Signals that customer data changed, then drops the remote-config check marker.
     */
    fun onSubscriptionSuccess() {
        Logger.d("[AppUtil : onSubscriptionSuccess] Customer made a new subscription with success")

        // Forces reloading the remote config data
        AppEvents.onCustomerDataChanged()
        SharedDataHelper.eventCheckRemove("remote-config")
    }

    /**
     * Performs the same two steps as onSubscriptionSuccess; only the log message differs.
     */
    fun onSubscriptionRecovered() {
        Logger.d("[AppUtil : onSubscriptionRecovered] Customer made a new subscription recovery with success")

        // Forces reloading the remote config data
        AppEvents.onCustomerDataChanged()
        SharedDataHelper.eventCheckRemove("remote-config")
    }

    /**
     * Returns false for four EnvironmentHelper flavors, checked in turn, and true for every other
     * flavor.
     */
    fun hasStartPagerIndicator() : Boolean {
        if (EnvironmentHelper.isUreader()) {
            return false
        }

        if (EnvironmentHelper.isVolkswagen()) {
            return false
        }

        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }

        return true
    }

    /**
     * Reads the system's lowMemory flag from a fresh MemoryInfo snapshot taken on each call.
     */
    fun hasLowMemory() : Boolean {
        return getMemoryInfo().lowMemory
    }

    /**
     * Reaches ActivityManager through the application instance, so no activity context is needed.
     */
    private fun getMemoryInfo(): ActivityManager.MemoryInfo {
        val activityManager = Application.instance.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()

        activityManager.getMemoryInfo(memoryInfo)

        return memoryInfo
    }

    /**
     * Runs the channel lookup and the access check on the IO dispatcher, then switches back to the
     * main thread. With access, it calls onOpen, starts the news reader with the surrounding items
     * and the audio-search flag, and fades if asked. Without access, it calls onCannotAccess. A
     * null context does nothing, a null listener just skips the callbacks, and the context is held
     * across the background work.
     */
    fun openNewsRead(context: Context?, newsAround: ArrayList<NewsItem>, newsItem: NewsItem,
                      isNewsSearchAudio: Boolean,
                      fadeAnimation: Boolean, listener: OpenNewsReadListener?) {
        if (context != null) {
            if (listener != null) {
                listener.onHideLoading()
            }

            launch(Dispatchers.IO) {
                // The channel is passed to the intent factory exactly as the repository returns
                // it, whether or not one was found.
                val channel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
                val hasAccess = CustomerHelper.canAccessNewsItem()

                withContext(Dispatchers.Main) {
                    if (hasAccess) {
                        listener?.onOpen()

                        context.startActivity(NewsReadActivity.newIntent(
                                context, newsItem, channel, newsAround, isNewsSearchAudio))

                        if (fadeAnimation) {
                            UIUtil.applyFadeAnimation(context)
                        }
                    }
                    else {
                        listener?.onCannotAccess()
                    }
                }
            }
        }
    }
}
