/*
 * Fans analytics events out to several tracking back ends (Firebase, Facebook, Kochava, CleverTap
 * and, at enable time, Firebase Remote Config) from one singleton. Most entry points launch a
 * coroutine on the main dispatcher and forward their arguments to a top-level function imported
 * under an alias, or to a new instance of a per-event class, so the caller returns before anything
 * is reported. A few entry points instead call the per-back-end utilities directly and
 * synchronously on the caller's thread. Several events first run checkSession, which reports a
 * session start to four back ends and renews the shared ApplicationSession when it has expired.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle
import br.com.brisatia.ubookapp.app.Application
import com.google.firebase.messaging.RemoteMessage
import br.com.brisatia.ubookapp.utils.onBannerClick as bannerClick
import br.com.brisatia.ubookapp.utils.onCategoryView as categoryView
import br.com.brisatia.ubookapp.utils.onCustomerDataChanged as customerDataChanged
import br.com.brisatia.ubookapp.utils.onDailyOpen as dailyOpen
import br.com.brisatia.ubookapp.utils.onDailyReproduce as dailyReproduce
import br.com.brisatia.ubookapp.utils.onEnterKidsMode as enterKidsMode
import br.com.brisatia.ubookapp.utils.onExploreView as exploreView
import br.com.brisatia.ubookapp.utils.onForgetPassword as forgetPassword
import br.com.brisatia.ubookapp.utils.onLogin as login
import br.com.brisatia.ubookapp.utils.onNPSDialogFinished as npsDialogFinished
import br.com.brisatia.ubookapp.utils.onNPSDialogOpened as npsDialogOpened
import br.com.brisatia.ubookapp.utils.appEventsOnRegister as register
import br.com.brisatia.ubookapp.utils.appEventsOnRemoveFromList as removeFromList
import br.com.brisatia.ubookapp.utils.appEventsOnRequestSupport as requestSupport
import br.com.brisatia.ubookapp.utils.appEventsOnScreenView as screenView
import br.com.brisatia.ubookapp.utils.appEventsOnSearch as search
import br.com.brisatia.ubookapp.utils.appEventsOnSearchEpisode as searchEpisode
import br.com.brisatia.ubookapp.utils.appEventsOnSearchResultClick as searchResultClick
import br.com.brisatia.ubookapp.utils.appEventsOnShareOthersStart as shareOthersStart
import br.com.brisatia.ubookapp.utils.appEventsOnSubcategoryView as subcategoryView
import br.com.brisatia.ubookapp.utils.appEventsOnSubscribe as subscribe
import br.com.brisatia.ubookapp.utils.appEventsOnSubscriptionError as subscriptionError
import br.com.brisatia.ubookapp.utils.switchedMarketplaceEvents as switchedMarketplace
import br.com.brisatia.ubookapp.utils.videoClickEvents as videoClick
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.session.ApplicationSession
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Being its own CoroutineScope lets every entry point call launch without a scope argument; the
 * context holds no Job, so launched coroutines have no common parent and are never cancelled as a
 * group.
 */
object AppEvents: CoroutineScope {
    /**
     * Every launch block runs on the main thread, and is queued as a separate step rather than run
     * inline, even when the entry point is itself called from the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Enables each back end with the given context, in a fixed order: Firebase, Facebook, Kochava,
     * CleverTap, then Remote Config.
     */
    fun enableAll(applicationContext: Context) {
        FirebaseUtils.enable(applicationContext)
        FacebookUtils.enable(applicationContext)
        KochavaUtils.enable(applicationContext)
        CleverTapUtils.enable(applicationContext)
        FirebaseRemoteConfigUtil.enable(applicationContext)
    }

    /**
     * Does nothing when no shared session exists; otherwise it checks expiry with isExpired(false)
     * and, only when that reports expired, emits a session start and renews. It runs synchronously
     * on whatever thread calls it, including the main-thread coroutines that call it first.
     */
    fun checkSession() {
        ApplicationSession.shared()?.let { session ->
            if (session.isExpired(false)) {
                Logger.d("[AppEvents : checkSession] Session will be renewed because is expired or invalid")
                // The session start is reported before renew is called, using the UTM reference
                // stored in the application's app data, which may be null.
                onSessionStart(Application.instance.appData.referenceUtm)
                session.renew()
            }
        }
    }

    /**
     * Called synchronously with no launch, so the four back ends are notified in this order before
     * the method returns; a null refUTM is passed on as is.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        FirebaseUtils.onSessionStart(refUTM)
        KochavaUtils.onSessionStart(refUTM)
        CleverTapUtils.onSessionStart(refUTM)
        FacebookUtils.onSessionStart(refUTM)
    }

    /**
     * Typical forwarding pattern: the arguments are captured by the coroutine and handed to the
     * aliased top-level function once the main dispatcher runs it.
     */
    fun onScreenView(screenName: String, screenType: String) { launch { screenView(screenName, screenType) } }

    fun onCustomerDataChanged() { launch { customerDataChanged() } }

    /**
     * Only Facebook receives push notification events through this path.
     */
    fun onPushNotification(payload: Bundle, action: String?) { launch { pushNotification(payload, action) } }

    /**
     * Only Firebase is told about a session extension; the other back ends are not called.
     */
    fun onSessionExtend() { launch { sessionExtend() } }

    private fun pushNotification(payload: Bundle, action: String?) {
        FacebookUtils.onPushNotification(payload, action)
    }

    private fun sessionExtend() {
        FirebaseUtils.onSessionExtend()
    }

    /**
     * The session check runs inside the coroutine, before the error reports, so when the session
     * has expired a session start reaches the back ends ahead of the API error event.
     */
    fun onApiError(url: String, httpCode: Int) {
        launch {
            checkSession()
            FirebaseUtils.onApiError(url, httpCode)
            KochavaUtils.onApiError(url, httpCode)
            CleverTapUtils.onApiError(url, httpCode)
            FacebookUtils.onApiError(url, httpCode)
        }
    }

    /**
     * Daily open and daily reproduce both carry the UTM reference through unchanged; a null
     * reference is forwarded as null.
     */
    fun onDailyOpen(refUTM: ReferenceUtm?) { launch { dailyOpen(refUTM) } }

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) { launch { dailyReproduce(refProduct, refUTM) } }

    fun onSwitchedMarketplace(previous: String, new: String) { launch { switchedMarketplace(previous, new) } }

    fun onLogin(method: String) { launch { login(method) } }

    fun onRegister(method: String) { launch { register(method) } }

    fun onForgetPassword() { launch { forgetPassword() } }

    fun onBannerClick(screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int, bannerImage: String?, bannerUrl: String?) { launch { bannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl) } }

    fun onVideoClick(screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int, videoImage: String?, videoUrl: String?) { launch { videoClick(screenName, videoSize, carouselPosition, videoPosition, videoImage, videoUrl) } }

    fun onCategoryView(name: String) { launch { categoryView(name) } }

    fun onSubcategoryView(name: String, parentName: String) { launch { subcategoryView(name, parentName) } }

    fun onExploreView() { launch { exploreView() } }

    /**
     * Radio, rating, product share and product view events construct a fresh handler object on
     * each call, so no state carries over between calls through that object.
     */
    fun onRadioViewUnique() { launch { AppEventsOnRadioViewUnique().radioViewUniqueEvents() } }

    fun onNewsViewUnique() { launch { newsViewUnique() } }

    fun onRadioCategoryView(name: String) { launch { AppEventsOnRadioCategoryView().radioCategoryViewEvents(name) } }

    /**
     * All three values may be null and are forwarded without checks.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) { launch { AppEventsOnRadioCast().radioCastEvents(categoryName, radioName, castDevice) } }

    fun onRadioReproduce(categoryName: String?, radioName: String?) { launch { AppEventsOnRadioReproduce().radioReproduceEvents(categoryName, radioName ) } }

    fun onNewsReproduce() { launch { newsReproduce() } }

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) { launch { newsArticleRead(id, title, channel) } }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) { launch { newsArticleListen(id, title, channel) } }

    fun onNewsShare(id: Long?, title: String?, channel: String?) { launch { newsShare(id, title, channel) } }

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) { launch { searchEpisode(refProduct, refSearch) } }

    /**
     * Episode downloads also pass the chapter title; chapter downloads pass only the product.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) { launch { productEpisodeDownload(refProduct, chapterTitle) } }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) { launch { productChapterDownload(refProduct) } }

    fun onProductShare(refProduct: ReferenceProduct?) { launch { AppEventsOnProductShare().productShareEvents(refProduct) } }

    fun onShareOthersStart(refProduct: ReferenceProduct?) { launch { shareOthersStart(refProduct) } }

    /**
     * Unlike removal, adding to a list calls the back ends directly inside the coroutine after a
     * session check, notifying Facebook first, then Firebase, Kochava and CleverTap.
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        launch {
            checkSession()
            FacebookUtils.onAddToList(refProduct)
            FirebaseUtils.onAddToList(refProduct)
            KochavaUtils.onAddToList(refProduct)
            CleverTapUtils.onAddToList(refProduct)
        }
    }

    /**
     * Removal goes through the aliased function and does not run checkSession here.
     */
    fun onRemoveFromList(refProduct: ReferenceProduct?) { launch { removeFromList(refProduct) } }

    fun onSearch(terms: String?) { launch { search(terms) } }

    fun onSearchResultClick(terms: String?) { launch { searchResultClick(terms) } }

    fun onRequestSupport() { launch { requestSupport() } }

    fun onEnterKidsMode() { launch { enterKidsMode() } }

    fun onRatingDialogOpened() { launch { AppEventsOnRatingDialogOpened().ratingDialogOpenedEvents() } }

    /**
     * The rating is forwarded as given; no range is checked at this level.
     */
    fun onRatingDialogFinished(rating: Int) { launch { AppEventsOnRatingDialogFinished().ratingDialogFinishedEvents(rating) } }

    fun onNPSDialogOpened() { launch { npsDialogOpened() } }

    fun onNPSDialogFinished(rating: Int) { launch { npsDialogFinished(rating) } }

    /**
     * Only planId is non-null; the other plan details and the error message may be missing.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) { launch { subscriptionError(planId, planName, planPrice, errorMessage) } }

    fun onProductDownload(refProduct: ReferenceProduct?) { launch { productDownload(refProduct) } }

    // Reader downloads (PDF and EPUB, full or preview) do not go through the download queue, so
    // their start is reported here as the product download the queue reports for the others.
    fun onProductDownloadPdfStart(refProduct: ReferenceProduct?) { launch { productDownload(refProduct) } }

    /**
     * Previews and full files report the same event, so nothing in the event distinguishes a
     * preview from a full download or PDF from EPUB.
     */
    fun onProductDownloadPdfPreviewStart(refProduct: ReferenceProduct?) { launch { productDownload(refProduct) } }

    fun onProductDownloadEpubStart(refProduct: ReferenceProduct?) { launch { productDownload(refProduct) } }

    fun onProductDownloadEpubPreviewStart(refProduct: ReferenceProduct?) { launch { productDownload(refProduct) } }

    /**
     * Callers always pass the product first, but the view and preview handlers take the action
     * first, so these wrappers reorder the arguments; the reproduce handler keeps the caller's
     * order.
     */
    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch { AppEventsOnProductView().productViewEvents(refAction, refProduct, refScreen, refSearch) } }

    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch { AppEventsOnProductPreview().productPreviewEvents(refAction, refProduct, refScreen, refSearch) } }

    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch { AppEventsOnProductReproduce().productReproduceEvents(refProduct, refAction, refScreen, refSearch) } }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch { planListView(refAction, refScreen) } }

    /**
     * planView receives the action before the plan id, unlike this method's own parameter order.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch { planView(refAction, planId, planName, refScreen) } }

    /**
     * Same reordering for subscriptions: the action moves to the front and the subscription id,
     * which may be null, follows the plan name.
     */
    fun onSubscribe(planId: String, planName: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch { subscribe(refAction, planId, planName, subscriptionId, refScreen) } }

    /**
     * Runs synchronously on the caller's thread with no launch, and only CleverTap receives the
     * message together with its bundle.
     */
    fun onPushMessageReceived(remoteMessage: RemoteMessage, bundle: Bundle) {
        CleverTapUtils.onPushMessageReceived(remoteMessage, bundle)
    }

    /**
     * Forwarded synchronously and only to CleverTap.
     */
    fun onPushNewTokenReceived(token: String) {
        CleverTapUtils.onPushNewTokenReceived(token)
    }

    /**
     * Synchronous and CleverTap only; the name ties it to the point before the application object
     * is created, so it does not rely on the coroutine scope.
     */
    fun onBeforeApplicationCreated() {
        CleverTapUtils.onBeforeApplicationCreated()
    }

    /**
     * Runs entirely on the caller's thread: the session check, and any renewal it triggers,
     * completes before the four back ends are told in order Firebase, Facebook, Kochava,
     * CleverTap.
     */
    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        checkSession()
        FirebaseUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
        FacebookUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
        KochavaUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
        CleverTapUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
    }

    /**
     * Also synchronous, but without a session check, so the start event is the one that refreshes
     * an expired session for a share.
     */
    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
        FirebaseUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
        FacebookUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
        KochavaUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
        CleverTapUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
    }

    /**
     * Sent only on Claro or BrisatiaGo builds and only to CleverTap; on other builds the call does
     * nothing.
     */
    fun LicenseExchangeStart(oldProduct: ReferenceProduct?) {
        if(EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaGo()) {
            CleverTapUtils.licenseExchangeStart(oldProduct)
        }
    }

    /**
     * Uses the same build gate as the start event; on any other build neither product is reported,
     * and both references may be null when passed to CleverTap.
     */
    fun LicenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) {
        if(EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaGo()) {
            CleverTapUtils.licenseExchangeComplete(oldProduct, newProduct)
        }
    }    
}
