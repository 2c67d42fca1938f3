/*
 * Sends analytics events from across the app to Facebook App Events through one shared
 * AppEventsLogger, and also wraps Facebook login and the lookup of the user's profile picture.
 * enable must succeed first: until it finds a non-empty app id, isEnabled stays false and every
 * on* method returns at once without logging anything. Each on* method fills a HashMap of
 * parameters, either directly or through ReferenceUtil helpers, and passes it with a fixed event
 * name to sendEventWithParams, which turns the map into a Bundle and logs it. The login methods
 * share the callbackManager field: setupCallbackManager creates it, logInWithReadPermissions uses
 * it, and clearCallbackManager drops it.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FacebookProfileImage
import com.cioccarellia.kite.Kite
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object FacebookUtils {

    /**
     * Null until enable succeeds; every send goes through logger?., so nothing reaches the SDK
     * while it is null.
     */
    private var logger: AppEventsLogger? = null
    /**
     * Guard read by every on* method; it is only ever set to true, and only by enable.
     */
    private var isEnabled = false
    /**
     * Set by setupCallbackManager and cleared by clearCallbackManager; logInWithReadPermissions
     * does nothing while it is null.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Only the first successful call has any effect. If the app id resource is empty, the method
     * returns before setting isEnabled, so a later call can try again.
     */
    fun enable(context: Context) {
        if (isEnabled) return

        val facebookAppId = Kite.string[R.string.facebook_app_id]
        if (TextUtils.isEmpty(facebookAppId)) return
        this.isEnabled = true
        this.logger = AppEventsLogger.newLogger(context, facebookAppId)
        // isEnabled is always true at this point, so this turns on automatic app event logging and
        // advertiser ID collection.
        FacebookSdk.setAutoLogAppEventsEnabled(this.isEnabled)
        FacebookSdk.setAdvertiserIDCollectionEnabled(this.isEnabled)

        Logger.d("[FacebookUtils : enable] Enabled")
    }

    /**
     * The UTM fields are added by ReferenceUtil; this method only supplies the event name and the
     * map.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        sendEventWithParams("SessionStart", params)
    }

    /**
     * The event is logged under the name "ScreenName", not "ScreenView".
     */
    fun onScreenView(screenName: String, screenType: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["screen_name"] = screenName
        params["screen_type"] = screenType
        sendEventWithParams("ScreenName", params)
    }

    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["url"] = url
        params["http_code"] = httpCode
        sendEventWithParams("ApiError", params)
    }

    /**
     * Logs two events in order: "Login" carrying the method, then "UserIdentification" with an
     * empty bundle.
     */
    fun onLogin(method: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["identification_method"] = method
        sendEventWithParams("Login", params)
        sendEventWithParams("UserIdentification")
    }

    /**
     * Same pair as onLogin, with "CompleteRegistration" in place of "Login".
     */
    fun onRegister(method: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["identification_method"] = method
        sendEventWithParams("CompleteRegistration", params)
        sendEventWithParams("UserIdentification")
    }

    fun onForgetPassword() {
        if (!isEnabled) return
        sendEventWithParams("ForgetPassword")
    }

    /**
     * Null strings become "", so display_tab, url and image are always in the bundle; the two
     * positions are stored as Ints.
     */
    fun onBannerClick(
        screenName: String?,
        bannerSize: String?,
        carouselPosition: Int,
        bannerPosition: Int,
        bannerImage: String?,
        bannerUrl: String?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["display_tab"] = screenName ?: ""
        params["url"] = bannerUrl ?: ""
        params["image"] = bannerImage ?: ""
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition
        sendEventWithParams("BannerClick", params)
    }

    /**
     * Same parameter layout as onBannerClick, logged as "VideoClick".
     */
    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["display_tab"] = screenName ?: ""
        params["url"] = videoUrl ?: ""
        params["image"] = videoImage ?: ""
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition
        sendEventWithParams("VideoClick", params)
    }

    /**
     * Bypasses sendEventWithParams and passes the push payload Bundle and action straight to the
     * SDK's push-open logging.
     */
    fun onPushNotification(payload: Bundle, action: String?) {
        if (!isEnabled) return
        logger?.logPushNotificationOpen(payload, action)
    }

    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        sendEventWithParams("DailyOpen", params)
    }

    /**
     * Product fields are added before UTM fields in the same map, so if both helpers write the
     * same key, the UTM value is kept.
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        sendEventWithParams("DailyReproduce", params)
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["previous_marketplace"] = previous
        params["new_marketplace"] = new
        sendEventWithParams("SwitchedMarketplace", params)
    }

    fun onCategoryView(name: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["category_name"] = name
        sendEventWithParams("CategoryView", params)
    }

    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["category_name"] = parentName
        params["subcategory_name"] = name
        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled) return
        sendEventWithParams("ExploreView")
    }

    /**
     * The radio methods log under "Music..." event names.
     */
    fun onRadioViewUnique() {
        if (!isEnabled) return
        sendEventWithParams("MusicViewUnique")
    }

    fun onNewsViewUnique() {
        if (!isEnabled) return
        sendEventWithParams("NewsViewUnique")
    }

    fun onRadioCategoryView(name: String) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["category_name"] = name
        sendEventWithParams("MusicCategoryView", params)
    }

    /**
     * Each key is added only when its argument is non-null, so a cast with no device sends no
     * cast_device key at all. onRadioReproduce instead always sends both keys, using "" for null.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        categoryName?.apply { params["category_name"] = this }
        radioName?.apply { params["playlist_name"] = this }
        castDevice?.apply { params["cast_device"] = this }
        sendEventWithParams("MusicCast", params)
    }

    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["category_name"] = categoryName ?: ""
        params["playlist_name"] = radioName ?: ""
        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled) return
        sendEventWithParams("NewsReproduce")
    }

    /**
     * The id is a Long and is stored with putLong; null arguments leave their keys out.
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        id?.apply { params["news_id"] = this }
        title?.apply { params["news_title"] = this }
        channel?.apply { params["news_channel"] = this }
        sendEventWithParams("NewsArticleRead", params)
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        id?.apply { params["news_id"] = this }
        title?.apply { params["news_title"] = this }
        channel?.apply { params["news_channel"] = this }
        sendEventWithParams("NewsArticleListen", params)
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        id?.apply { params["news_id"] = this }
        title?.apply { params["news_title"] = this }
        channel?.apply { params["news_channel"] = this }
        sendEventWithParams("NewsShare", params)
    }

    /**
     * Sends nothing unless both references are present and the search term is non-empty; for
     * example, a term of "" drops the event entirely.
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled || refProduct == null || refSearch == null || refSearch.term.isEmpty()) return
        val params = hashMapOf<String, Any>()
        params["content_id"] = refProduct.id
        params["content_name"] = refProduct.name
        params["search_term"] = refSearch.term
        sendEventWithParams("SearchEpisode", params)
    }

    /**
     * Requires a product; the episode title is optional.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        params["content_id"] = refProduct.id
        params["content_name"] = refProduct.name
        chapterTitle?.apply { params["episode_title"] = this }
        sendEventWithParams("ProductEpisodeDownload", params)
    }

    /**
     * With null terms the "Search" event is still logged, with an empty bundle.
     */
    fun onSearch(terms: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        terms?.apply { params["search_term"] = this }
        sendEventWithParams("Search", params)
    }

    fun onSearchResultClick(terms: String?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        terms?.apply { params["search_term"] = this }
        sendEventWithParams("SearchResultClick", params)
    }

    fun onRequestSupport() {
        if (!isEnabled) return
        sendEventWithParams("RequestSupport")
    }

    fun onEnterKidsMode() {
        if (!isEnabled) return
        sendEventWithParams("EnterKidsMode")
    }

    fun onRatingDialogOpened() {
        if (!isEnabled) return
        sendEventWithParams("RatingDialogOpened")
    }

    /**
     * The rating is an Int and reaches the bundle through putInt.
     */
    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["user_rating"] = rating
        sendEventWithParams("RatingDialogFinished", params)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled) return
        sendEventWithParams("NPSDialogOpened")
    }

    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["user_nps"] = rating
        sendEventWithParams("NPSDialogFinished", params)
    }

    /**
     * planId is always sent. The price is a String stored under the key "value", so it goes into
     * the bundle as text, not as a number.
     */
    fun onSubscriptionError(
        planId: String,
        planName: String?,
        planPrice: String?,
        errorMessage: String?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        params["plan_id"] = planId
        planName?.apply { params["plan_name"] = this }
        planPrice?.apply { params["value"] = this }
        errorMessage?.apply { params["error_message"] = this }
        sendEventWithParams("SubscriptionError", params)
    }

    /**
     * This and the following product methods return without logging when refProduct is null.
     * onProductView, onProductPreview and onProductReproduce still log in that case.
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductDownload", params)
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductChapterDownload", params)
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductShare", params)
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ShareOthersStart", params)
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("AddToList", params)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("RemoveFromList", params)
    }

    /**
     * Logged as the SDK-style "ViewContent" event, and uses ReferenceUtil's Facebook-specific
     * product helper rather than appendRefProductToParams, which the preview and reproduce events
     * use.
     */
    fun onProductView(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParamsForFacebook(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        sendEventWithParams("ViewContent", params)
    }

    fun onProductPreview(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        sendEventWithParams("ProductPreview", params)
    }

    fun onProductReproduce(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        sendEventWithParams("ProductReproduce", params)
    }

    /**
     * Shares the "InitiateCheckout" event name with onPlanView; only the parameters differ, since
     * this one carries no plan id.
     */
    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        sendEventWithParams("InitiateCheckout", params)
    }

    /**
     * plan_id and plan_name are put after the ReferenceUtil helpers run, so they overwrite any
     * value those helpers stored under the same keys.
     */
    fun onPlanView(
        planId: String,
        planName: String?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.apply { params["plan_name"] = this }
        sendEventWithParams("InitiateCheckout", params)
    }

    /**
     * The subscription id is a Long and is omitted when null; plan keys follow the same ordering
     * as in onPlanView.
     */
    fun onSubscribe(
        planId: String,
        planName: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.apply { params["plan_name"] = this }
        subscriptionId?.apply { params["subscription_id"] = this }
        sendEventWithParams("Subscribe", params)
    }

    /**
     * The product is optional here; the stories channel and type are always sent.
     */
    fun onStoriesShareStart(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        sendEventWithParams("StoriesShareStart", params)
    }

    /**
     * Adds the background to the same keys that onStoriesShareStart sends.
     */
    fun onStoriesShareComplete(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String,
        storiesBackground: String
    ) {
        if (!isEnabled) return
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        params["stories_background"] = storiesBackground
        sendEventWithParams("StoriesShareComplete", params)
    }

    /**
     * Every event passes through here. With no params, the event is logged with an empty Bundle.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>? = null) {
        logger?.logEvent(eventName, createBundleFromParams(params))
    }

    // Values of any type other than the ones listed below are left out of the bundle
    private fun createBundleFromParams(params: HashMap<String, Any>?): Bundle {
        // For example, {"url": "/x", "http_code": 404} becomes putString("url") plus
        // putInt("http_code"). A Date is stored as a String formatted by DateTime.
        val bundle = Bundle()
        params?.forEach {
            when (val value = it.value) {
                is Int -> bundle.putInt(it.key, value)
                is Double -> bundle.putDouble(it.key, value)
                is Float -> bundle.putFloat(it.key, value)
                is Long -> bundle.putLong(it.key, value)
                is String -> bundle.putString(it.key, value)
                is Date -> bundle.putString(it.key, DateTime.getStringFromDateTime(value))
            }
        }
        return bundle
    }

    /**
     * Needs a current Facebook access token; without one, onError runs at once. redirect=false
     * asks the Graph API to return JSON that describes the picture rather than the image bytes.
     * The callback runs when the async request completes.
     */
    fun getProfileImage(
        onSuccess: ((imageUrl: String) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        AccessToken.getCurrentAccessToken()?.let {
            GraphRequest(
                it,
                "me/picture?type=large&redirect=false",
                null,
                HttpMethod.GET,
                {
                    // A response with an error, or with no raw body, is reported through onError
                    // and is not parsed.
                    val rawResponse = it.rawResponse
                    if (it.error != null || rawResponse == null) {
                        onError?.invoke()
                    } else {
                        // ignoreUnknownKeys lets the response carry fields that
                        // FacebookProfileImage does not declare; only data.url is passed on.
                        val jsonImage = Json { ignoreUnknownKeys = true }
                        val profileImage = jsonImage.decodeFromString<FacebookProfileImage>(
                            rawResponse
                        )
                        onSuccess?.invoke(profileImage.data.url)
                    }
                }
            ).executeAsync() ?: onError?.invoke()
        } ?: onError?.invoke()
    }

    /**
     * After this call, logInWithReadPermissions does nothing until setupCallbackManager runs
     * again.
     */
    fun clearCallbackManager() {
        this.callbackManager = null
    }

    /**
     * Each call creates a fresh CallbackManager and registers a new callback on the LoginManager
     * singleton, replacing the field's previous manager. Call it before logInWithReadPermissions
     * so login results reach these lambdas.
     */
    fun setupCallbackManager(
        onSuccess: ((token: String) -> Unit)? = null,
        onError: ((message: String) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        this.callbackManager = CallbackManager.Factory.create()
        this.callbackManager?.let {
            LoginManager.getInstance().registerCallback(it, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // Only the token string is passed on, not the whole LoginResult.
                    onSuccess?.invoke(result.accessToken.token)
                }

                override fun onCancel() {
                    onCancel?.invoke()
                }

                override fun onError(error: FacebookException) {
                    // When the exception has no localized message, the callback receives "".
                    onError?.invoke(error.localizedMessage ?: "")
                }
            })
        }
    }

    /**
     * Starts the login from the given fragment. The outcome is delivered to the callbacks
     * registered in setupCallbackManager through the stored manager.
     */
    fun logInWithReadPermissions(fragment: Fragment, permissions: ArrayList<String>) {
        callbackManager?.let {
            LoginManager.getInstance().logInWithReadPermissions(fragment, it, permissions)
        }
    }

}
