package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import br.com.brisatia.ubookapp.app.Application

import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.RemoteMessage
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

import java.util.HashMap

/**
 * Thin wrapper around the default CleverTapAPI instance. Every tracking method returns at once
 * while isEnabled is false, and every SDK call uses ?. so nothing is sent if getDefaultInstance
 * returns null.
 */
object CleverTapUtils {
    // Is CleverTap enable
    var isEnabled = false
        /**
         * Only enable() can set this, and nothing shown ever clears it, so once enabled tracking
         * stays on for the life of the process.
         */
        private set

    /***
     * Enable CleverTap
     */
    fun enable(context: Context) {
        // If already enable, return
        if (isEnabled) return

        // Set enable
        isEnabled = true

        // Log
        Logger.d("[CleverTapUtils : enable] Enabled")
    }

    /***
     * On session start
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        // If not enable, ignore
        if (!isEnabled) return

        // Parameters
        val parameters: HashMap<String, Any> = hashMapOf()
        // refUTM may be null; the map is still sent, so SessionStart is tracked even with no
        // parameters.
        ReferenceUtil.appendRefUtmToParams(parameters, refUTM)

        // Track
        sendEventWithParams("SessionStart", parameters)
    }

    /***
     * On screen view
     */
    fun onScreenView(screenName: String, screenType: String) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["screen_name"] = screenName
        parameters["screen_type"] = screenType

        // Track
        sendEventWithParams("ScreenView", parameters)
    }

    /***
     * On customer data changed
     */
    fun onCustomerDataChanged() {
        // If not enable, ignore
        if (!isEnabled) return

        // Customer
        val customer = ApplicationCore.shared().customer ?: return

        // Set properties
        val properties = getCustomerProfileData()

        // Push profile
        CleverTapAPI.getDefaultInstance(Application.instance)?.pushProfile(properties)
    }

    /***
     * On API Error
     */
    fun onApiError(url: String, httpCode: Int) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["url"] = url
        parameters["http_code"] = httpCode

        // Track event
        sendEventWithParams("ApiError", parameters)
    }

    /***
     * On Daily Open
     */
    fun onDailyOpen(refUTM: ReferenceUtm?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefUtmToParams(parameters, refUTM)

        // Track event
        sendEventWithParams("DailyOpen", parameters)
    }

    /***
     * On Daily Reproduce
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        ReferenceUtil.appendRefUtmToParams(parameters, refUTM)

        // Track event
        sendEventWithParams("DailyReproduce", parameters)
    }

    /***
     * On Switched Marketplace
     */
    fun onSwitchedMarketplace(previous: String, new: String) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["previous_marketplace"] = previous
        parameters["new_marketplace"] = new

        // Track event
        sendEventWithParams("SwitchedMarketplace", parameters)
    }

    /***
     * On Login
     */
    fun onLogin(method: String) {
        // If not enable, ignore
        if (!isEnabled) return

        // Track profile identification
        val properties = getCustomerProfileData()
        // onUserLogin is called before the Login event so that CleverTap switches to (or creates)
        // the profile for this identity first, and the events that follow are recorded against
        // that user instead of the previous or anonymous one.
        CleverTapAPI.getDefaultInstance(Application.instance)?.onUserLogin(properties)

        // Track login
        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["identification_method"] = method
        sendEventWithParams("Login", parameters)

        // Track user identification
        sendEventWithParams("UserIdentification", null)
    }

    /***
     * On Register
     */
    fun onRegister(method: String) {
        // If not enable, ignore
        if (!isEnabled) return

        // Track profile identification
        val properties = getCustomerProfileData()
        // Same order as onLogin: identify the profile first, then send Register and
        // UserIdentification so both land on the new user.
        CleverTapAPI.getDefaultInstance(Application.instance)?.onUserLogin(properties)

        // Track register
        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["identification_method"] = method
        sendEventWithParams("Register", parameters)

        // Track user identification
        sendEventWithParams("UserIdentification", null)
    }

    /***
     * On Forget Password
     */
    fun onForgetPassword() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("ForgetPassword", null)
    }

    /***
     * On Banner click
     */
    fun onBannerClick(
        screenName: String?,
        bannerSize: String?,
        carouselPosition: Int,
        bannerPosition: Int,
        bannerImage: String?,
        bannerUrl: String?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        // Event parameters
        val parameters: HashMap<String, Any> = hashMapOf()
        // Null strings become "" so these keys are always present; the size argument is not sent
        // at all.
        parameters["display_tab"] = screenName ?: ""
        parameters["url"] = bannerUrl ?: ""
        parameters["image"] = bannerImage ?: ""
        parameters["inner_order"] = bannerPosition
        parameters["position"] = carouselPosition

        // Track event
        sendEventWithParams("BannerClick", parameters)
    }

    /***
     * On Video click
     */
    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        // Event parameters
        val parameters: HashMap<String, Any> = hashMapOf()
        // Same shape as onBannerClick, so both events can be compared on the same keys; videoSize
        // is not sent.
        parameters["display_tab"] = screenName ?: ""
        parameters["url"] = videoUrl ?: ""
        parameters["image"] = videoImage ?: ""
        parameters["inner_order"] = videoPosition
        parameters["position"] = carouselPosition

        // Track event
        sendEventWithParams("VideoClick", parameters)
    }

    /***
     * On Category view
     */
    fun onCategoryView(name: String) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["category_name"] = name

        // Track event
        sendEventWithParams("CategoryView", parameters)
    }

    /***
     * On Subcategory view
     */
    fun onSubcategoryView(name: String, parentName: String) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["category_name"] = parentName
        parameters["subcategory_name"] = name

        // Track event
        sendEventWithParams("SubcategoryView", parameters)
    }

    /***
     * On explore view
     */
    fun onExploreView() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("ExploreView", null)
    }

    /***
     * On Radio view unique
     */
    fun onRadioViewUnique() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("MusicViewUnique", null)
    }

    /***
     * On News view unique
     */
    fun onNewsViewUnique() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("NewsViewUnique", null)
    }

    /***
     * On Radio Category view
     */
    fun onRadioCategoryView(name: String) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["category_name"] = name

        // Track event
        sendEventWithParams("MusicCategoryView", parameters)
    }

    /***
     * On Radio cast
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()

        // Unlike onRadioReproduce, null values here leave the key out instead of sending "", so an
        // empty map is possible and the event still fires.
        if (categoryName != null) {
            parameters["category_name"] = categoryName
        }

        if (radioName != null) {
            parameters["playlist_name"] = radioName
        }

        if (castDevice != null) {
            parameters["cast_device"] = castDevice
        }

        // Track event
        sendEventWithParams("MusicCast", parameters)
    }

    /***
     * On Radio reproduce
     */
    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // Null becomes "", so both keys are always present on MusicReproduce.
        parameters["category_name"] = categoryName ?: ""
        parameters["playlist_name"] = radioName ?: ""

        // Track event
        sendEventWithParams("MusicReproduce", parameters)
    }

    /***
     * On News reproduce
     */
    fun onNewsReproduce() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("NewsReproduce", null)
    }

    /***
     * On News article read
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()

        // Each field is added only when non-null; with all three null the event is still sent with
        // an empty map.
        if (id != null) {
            parameters["news_id"] = id
        }

        if (title != null) {
            parameters["news_title"] = title
        }

        if (channel != null) {
            parameters["news_channel"] = channel
        }

        // Track event
        sendEventWithParams("NewsArticleRead", parameters)
    }

    /***
     * On News article listen
     */
    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()

        if (id != null) {
            parameters["news_id"] = id
        }

        if (title != null) {
            parameters["news_title"] = title
        }

        if (channel != null) {
            parameters["news_channel"] = channel
        }

        // Track event
        sendEventWithParams("NewsArticleListen", parameters)
    }

    /***
     * On News share
     */
    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()

        if (id != null) {
            parameters["news_id"] = id
        }

        if (title != null) {
            parameters["news_title"] = title
        }

        if (channel != null) {
            parameters["news_channel"] = channel
        }

        // Track event
        sendEventWithParams("NewsShare", parameters)
    }

    /***
     * On Search episode
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        // If not enable, ignore
        if (!isEnabled) return

        // Both references are required, and a blank search term also drops the event, so
        // SearchEpisode is only sent for a real search.
        if (refProduct == null || refSearch == null) return

        if (refSearch.term.isEmpty()) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["product_id"] = refProduct.id
        parameters["product_name"] = refProduct.name
        parameters["search_term"] = refSearch.term

        // Track event
        sendEventWithParams("SearchEpisode", parameters)
    }

    /***
     * On Episode Download
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        // Product is required; episode_title is optional.
        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["product_id"] = refProduct.id
        parameters["product_name"] = refProduct.name

        if (chapterTitle != null) {
            parameters["episode_title"] = chapterTitle
        }

        // Track event
        sendEventWithParams("ProductEpisodeDownload", parameters)
    }

    /***
     * On Search
     */
    fun onSearch(terms: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // A null term still sends the Search event, just without search_term.
        if (terms != null) {
            parameters["search_term"] = terms
        }

        // Track event
        sendEventWithParams("Search", parameters)
    }

    /***
     * On Search Result Click
     */
    fun onSearchResultClick(terms: String?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        if (terms != null) {
            parameters["search_term"] = terms
        }

        // Track event
        sendEventWithParams("SearchResultClick", parameters)
    }

    /***
     * On Request Support
     */
    fun onRequestSupport() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("RequestSupport", null)
    }

    /***
     * On Enter Kids Mode
     */
    fun onEnterKidsMode() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("EnterKidsMode", null)
    }

    /***
     * On Rating Dialog opened
     */
    fun onRatingDialogOpened() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("RatingDialogOpened", null)
    }

    /***
     * On Rating Dialog finished
     */
    fun onRatingDialogFinished(rating: Int) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["user_rating"] = rating

        // Track event
        sendEventWithParams("RatingDialogFinished", parameters)
    }

    /***
     * On NPS Dialog opened
     */
    fun onNPSDialogOpened() {
        // If not enable, ignore
        if (!isEnabled) return

        // Track event
        sendEventWithParams("NPSDialogOpened", null)
    }

    /***
     * On NPS Dialog finished
     */
    fun onNPSDialogFinished(rating: Int) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["user_nps"] = rating

        // Track event
        sendEventWithParams("NPSDialogFinished", parameters)
    }

    /***
     * On Subscription Error
     */
    fun onSubscriptionError(
        planId: String,
        planName: String?,
        planPrice: String?,
        errorMessage: String?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        parameters["plan_id"] = planId

        if (planName != null) {
            parameters["plan_name"] = planName
        }

        if (planPrice != null) {
            parameters["plan_price"] = planPrice
        }

        if (errorMessage != null) {
            parameters["error_message"] = errorMessage
        }

        // Track event
        sendEventWithParams("SubscriptionError", parameters)
    }

    /***
     * On Product Download
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        // A missing product skips the event entirely rather than sending it without product keys.
        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("ProductDownload", parameters)
    }

    /***
     * On Product Chapter Download
     */
    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("ProductChapterDownload", parameters)
    }

    /***
     * On Product Share
     */
    fun onProductShare(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("ProductShare", parameters)
    }

    /***
     * On Share with Others Start
     */
    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("ShareOthersStart", parameters)
    }

    /***
     * On Add To List
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("AddToList", parameters)
    }

    /***
     * On Remove From List
     */
    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        if (refProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)

        // Track event
        sendEventWithParams("RemoveFromList", parameters)
    }

    /***
     * On Product View
     */
    fun onProductView(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // These four calls all write into the same map; if two of them wrote the same key, the
        // later call would win.
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)
        ReferenceUtil.appendRefSearchToParams(parameters, refSearch)

        // Track event
        sendEventWithParams("ProductView", parameters)
    }

    /***
     * On Product Preview
     */
    fun onProductPreview(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)
        ReferenceUtil.appendRefSearchToParams(parameters, refSearch)

        // Track event
        sendEventWithParams("ProductPreview", parameters)
    }

    /***
     * On Product Reproduce
     */
    fun onProductReproduce(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)
        ReferenceUtil.appendRefSearchToParams(parameters, refSearch)

        // Track event
        sendEventWithParams("ProductReproduce", parameters)
    }

    /***
     * On Plan List View
     */
    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)

        // Track event
        sendEventWithParams("PlanListView", parameters)
    }

    /***
     * On Plan View
     */
    fun onPlanView(
        planId: String,
        planName: String?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // plan_id is written after the reference helpers, so it overrides any plan_id key they may
        // have added.
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)
        parameters["plan_id"] = planId

        if (planName != null) {
            parameters["plan_name"] = planName
        }

        // Track event
        sendEventWithParams("PlanView", parameters)
    }

    /***
     * On Subscribe
     */
    fun onSubscribe(
        planId: String,
        planName: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // As in onPlanView, the explicit plan keys are set last and take precedence.
        ReferenceUtil.appendRefActionToParams(parameters, refAction)
        ReferenceUtil.appendRefScreenToParams(parameters, refScreen)
        parameters["plan_id"] = planId

        if (planName != null) {
            parameters["plan_name"] = planName
        }

        if (subscriptionId != null) {
            parameters["subscription_id"] = subscriptionId
        }

        // Track event
        sendEventWithParams("Subscribe", parameters)
    }

    /***
     * On Stories Share Start
     */
    fun onStoriesShareStart(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        // refProduct may be null here, and the stories keys are always sent.
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        parameters["stories_channel"] = storiesChannel
        parameters["stories_type"] = storiesType

        // Track event
        sendEventWithParams("StoriesShareStart", parameters)
    }

    /***
     * On Stories share Complete
     */
    fun onStoriesShareComplete(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String,
        storiesBackground: String
    ) {
        // If not enable, ignore
        if (!isEnabled) return

        val parameters: HashMap<String, Any> = hashMapOf()
        ReferenceUtil.appendRefProductToParams(parameters, refProduct)
        parameters["stories_channel"] = storiesChannel
        parameters["stories_type"] = storiesType
        parameters["stories_background"] = storiesBackground

        // Track event
        sendEventWithParams("StoriesShareComplete", parameters)
    }

    /***
     * On push message received
     */
    fun onPushMessageReceived(remoteMessage: RemoteMessage, bundle: Bundle) {

        // Log
        Logger.d("[CleverTapUtils : onMessageReceived]")

        // Get data from notification
        val dataMap = remoteMessage.data

        // Process data
        try {
            // Parse CleverTap notification data
            if (dataMap.isNotEmpty()) {

                // Any non-empty data payload is treated as a CleverTap notification and reported
                // as viewed; the map's contents are not checked. Exceptions are caught below and
                // only logged, so a failure here never reaches the messaging service.
                CleverTapAPI.getDefaultInstance(Application.instance)?.pushNotificationViewedEvent(bundle)

                // Log
                Logger.d("[CleverTapUtils : onMessageReceived] CleverTap message parsed")
            }
        } catch (e: Exception) {
            // Log
            Logger.e("[CleverTapUtils : onMessageReceived] Error parsing FCM message: $e")
        }
    }

    /**
     * Not gated by isEnabled, so the FCM token is always forwarded even before enable() runs; the
     * second argument asks CleverTap to register the token.
     */
    fun onPushNewTokenReceived(token: String) {
        // Send push token to CleverTap
        CleverTapAPI.getDefaultInstance(Application.instance)?.pushFcmRegistrationId(token, true)
    }

    /**
     * Must run before Application.onCreate finishes so CleverTap sees the first activity lifecycle
     * events; also not gated by isEnabled. The cast expects Application.instance to be an
     * android.app.Application.
     */
    fun onBeforeApplicationCreated() {
        ActivityLifecycleCallback.register(Application.instance as android.app.Application)
    }

    /***
     * Send clevertap event with parameters
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>?) {
        // Send event
        if (params == null) {
            // Send event
            CleverTapAPI.getDefaultInstance(Application.instance)?.pushEvent(eventName)
        } else {
            // Send event
            CleverTapAPI.getDefaultInstance(Application.instance)?.pushEvent(eventName, params)
        }
    }

    private fun getCustomerProfileData(): HashMap<String, Any> {
        // Create properties
        val properties = hashMapOf<String, Any>()

        // With no signed-in customer this returns an empty map, so pushProfile and onUserLogin
        // then receive no properties at all rather than being skipped; callers cannot tell the two
        // cases apart.
        val customer = ApplicationCore.shared().customer ?: return properties

        // Customer Properties
        properties["customer_id"] = customer.customerId
        properties["nickname"] = customer.nickname
        properties["marketplace_name"] = customer.marketplace
        properties["marketplace_id"] = customer.marketplaceId
        properties["customer_register_date"] = customer.registerDate
        properties["total_subscriptions"] = customer.totalSubscriptions
        properties["total_billings"] = customer.totalBillings
        properties["total_payments"] = customer.totalPayments
        // This flag comes from CustomerHelper, not from the customer object, so it can disagree
        // with the subscription fields below if the two sources are out of step.
        properties["has_active_subscription"] = CustomerHelper.isAppSubscriptionActive()

        // Customer Subscription
        properties["lifecycle"] = customer.subscription.lifecycle
        properties["plan_name"] = customer.subscription.planName
        properties["plan_gateway"] = customer.subscription.gatewayName
        properties["plan_recurrence"] = customer.subscription.recurrence
        properties["plan_recurrence_type"] = customer.subscription.recurrenceType
        properties["plan_package"] = customer.subscriptionCaption
        properties["plan_payment_method"] = customer.subscription.planPaymentMethod
        properties["plan_price"] = customer.subscription.price
        properties["plan_currency"] = customer.subscription.planCurrency
        properties["auto_renew"] = customer.subscription.autoRenew
        properties["subscription_expire_date"] = customer.subscription.expireDate
        properties["credit_card_expire_date"] = customer.subscription.creditCardExpireDate

        // Profile
        properties["Identity"] = customer.customerId
        properties["Email"] = customer.email
        properties["Gender"] = customer.gender

        // Return properties
        return properties
    }

    fun licenseExchangeStart(oldProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        // Start only needs the old product; newProduct is passed as null.
        if (oldProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()

        ReferenceUtil.appendRefExchangeProductsToParams(
            params = parameters,
            refOldProduct = oldProduct,
            refNewProduct = null
        )

        // Track event
        sendEventWithParams("LicenseExchangeStart", parameters)
    }

    fun licenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) {
        // If not enable, ignore
        if (!isEnabled) return

        // Complete requires both products, otherwise nothing is sent.
        if (oldProduct == null || newProduct == null) return

        val parameters: HashMap<String, Any> = hashMapOf()

        ReferenceUtil.appendRefExchangeProductsToParams(
            params = parameters,
            refOldProduct = oldProduct,
            refNewProduct = newProduct
        )

        // Track event
        sendEventWithParams("LicenseExchangeComplete", parameters)
    }
}
