/*
 * Reports app usage to Firebase Analytics. Each event method returns at once unless enable has
 * run, builds a key/value map and hands it to sendEventWithParams under a fixed event name;
 * createBundleFromParams then turns the map into a Bundle by value type. ReferenceUtil helpers
 * merge product, UTM, action, screen and search references into the same map before it is sent.
 * onCustomerDataChanged is the exception: it reads the customer held by ApplicationCore and writes
 * user properties instead of an event. enable must be called first, since every other public
 * method checks isEnabled before it can touch the lateinit analytics instance.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.CustomerHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.Date
import java.util.HashMap

object FirebaseUtils {
    /**
     * Set only by enable; reading it earlier throws UninitializedPropertyAccessException, which is
     * why every public method checks isEnabled before any path reaches this field.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Readable from outside but written only by enable, and nothing here sets it back to false, so
     * once enabled the object stays enabled for the life of the process.
     */
    var isEnabled: Boolean = false
        private set

    /**
     * Takes the default Firebase Analytics instance through Firebase.analytics rather than from
     * the context argument; calling it again just reassigns the same kind of instance and leaves
     * isEnabled true.
     */
    fun enable(context: Context) {
        firebaseAnalytics = Firebase.analytics
        isEnabled = true
        Logger.d("[FirebaseUtils : enable] Enabled")
    }

    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // UTM reference fields, if any, are merged into params; refUTM may be null and the helper
        // decides what that adds.
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("SessionStart", params)
    }

    /**
     * The event name is lower snake case, matching the Firebase screen_view event, while the other
     * events here use CamelCase names.
     */
    fun onScreenView(screenName: String, screenType: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["screen_name"] = screenName
        params["screen_type"] = screenType

        sendEventWithParams("screen_view", params)
    }

    fun onCustomerDataChanged() {
        if (!isEnabled) return
        // With no customer loaded nothing is written, so no user property is cleared or set.
        val customer = ApplicationCore.shared().customer ?: return
        // String values only, because user properties are set one by one below and never pass
        // through createBundleFromParams.
        val params = HashMap<String, String>()

        params["customer_id"] = customer.customerId.toString()
        params["nickname"] = customer.nickname
        params["marketplace_name"] = customer.marketplace
        params["marketplace_id"] = customer.marketplaceId.toString()

        params["customer_gender"] = customer.gender
        // Dates are written as text using the DateTime helper's format, the same one
        // createBundleFromParams uses for Date values.
        params["customer_register_date"] = DateTime.getStringFromDateTime(customer.registerDate)
        params["total_subscriptions"] = customer.totalSubscriptions.toString()
        params["total_billings"] = customer.totalBillings.toString()
        params["total_payments"] = customer.totalPayments.toString()

        // Booleans become the strings YES and NO so they fit the string-only user properties.
        params["has_active_subscription"] =
            if (CustomerHelper.isAppSubscriptionActive()) "YES" else "NO"
        params["lifecycle"] = customer.subscription.lifecycle
        params["plan_name"] = customer.subscription.planName
        params["plan_gateway"] = customer.subscription.gatewayName
        params["plan_recurrence"] = customer.subscription.recurrence.toString()
        params["plan_recurrence_type"] = customer.subscription.recurrenceType
        params["plan_package"] = customer.subscriptionCaption
        params["plan_payment_method"] = customer.subscription.planPaymentMethod
        params["plan_price"] = customer.subscription.price.toString()
        params["plan_currency"] = customer.subscription.planCurrency
        params["auto_renew"] = if (customer.subscription.autoRenew) "YES" else "NO"
        params["subscription_expire_date"] =
            DateTime.getStringFromDateTime(customer.subscription.expireDate)
        params["credit_card_expire_date"] = customer.subscription.creditCardExpireDate

        // Each value is cut to its first 36 characters, the Firebase limit for user property
        // values; for example a 40-character plan name keeps only its first 36, while shorter
        // values pass unchanged. Every call rewrites all listed properties, even ones that have
        // not changed.
        for ((key, value) in params) {
            firebaseAnalytics.setUserProperty(key, value.take(36))
        }
    }

    fun onSessionExtend() {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // An Int constant, so createBundleFromParams stores it with putInt.
        params["extend_session"] = 1

        sendEventWithParams("SessionExtend", params)
    }

    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["url"] = url
        // The HTTP status stays an Int in the Bundle, so it can be filtered numerically.
        params["http_code"] = httpCode

        sendEventWithParams("ApiError", params)
    }

    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyOpen", params)
    }

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // Product fields go in first and UTM fields second, so a key written by both would keep
        // the UTM value.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyReproduce", params)
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["previous_marketplace"] = previous
        params["new_marketplace"] = new

        sendEventWithParams("SwitchedMarketplace", params)
    }

    fun onLogin(method: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["identification_method"] = method

        sendEventWithParams("Login", params)
        // Each login logs two events, the second with an empty Bundle, so UserIdentification
        // counts logins and registrations together.
        sendEventWithParams("UserIdentification")
    }
    
    fun onRegister(method: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["identification_method"] = method

        sendEventWithParams("Register", params)
        sendEventWithParams("UserIdentification")
    }

    fun onForgetPassword() {
        if (!isEnabled) return

        sendEventWithParams("ForgetPassword")
    }

    /**
     * Null strings become empty strings so display_tab, url and image are always present;
     * bannerSize is not added to the parameters.
     */
    fun onBannerClick(screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int, bannerImage: String?, bannerUrl: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["display_tab"] = screenName ?: ""
        params["url"] = bannerUrl ?: ""
        params["image"] = bannerImage ?: ""
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition

        sendEventWithParams("BannerClick", params)
    }

    /**
     * Same parameter layout and null handling as onBannerClick, under a different event name;
     * videoSize is not added either.
     */
    fun onVideoClick(screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int, videoImage: String?, videoUrl: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["display_tab"] = screenName ?: ""
        params["url"] = videoUrl ?: ""
        params["image"] = videoImage ?: ""
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition

        sendEventWithParams("VideoClick", params)
    }

    fun onCategoryView(name: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["category_name"] = name

        sendEventWithParams("CategoryView", params)
    }

    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // The arguments are (name, parentName), but the parent goes under category_name and the
        // name under subcategory_name, so swapping the arguments at a call site would swap the
        // reported categories.
        params["category_name"] = parentName
        params["subcategory_name"] = name

        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled) return

        sendEventWithParams("ExploreView")
    }

    /**
     * The radio methods log Music-prefixed event names, and a radio name is reported under
     * playlist_name.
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
        val params = HashMap<String, Any>()

        params["category_name"] = name

        sendEventWithParams("MusicCategoryView", params)
    }

    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // Null arguments leave their keys out entirely here, whereas onRadioReproduce below sends
        // an empty string, so the two events differ in whether a missing value appears at all.
        if (categoryName != null)
            params["category_name"] = categoryName

        if (radioName != null)
            params["playlist_name"] = radioName

        if (castDevice != null)
            params["cast_device"] = castDevice

        sendEventWithParams("MusicCast", params)
    }

    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // Empty-string fallback keeps both keys present even when the category or radio is
        // unknown.
        params["category_name"] = categoryName ?: ""
        params["playlist_name"] = radioName ?: ""

        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled) return

        sendEventWithParams("NewsReproduce")
    }

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // The id is a Long and is stored with putLong; each missing argument just leaves its key
        // out, and the event is still logged.
        if (id != null)
            params["news_id"] = id

        if (title != null)
            params["news_title"] = title

        if (channel != null)
            params["news_channel"] = channel

        sendEventWithParams("NewsArticleRead", params)
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        if (id != null)
            params["news_id"] = id

        if (title != null)
            params["news_title"] = title

        if (channel != null)
            params["news_channel"] = channel

        sendEventWithParams("NewsArticleListen", params)
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        if (id != null)
            params["news_id"] = id

        if (title != null)
            params["news_title"] = title

        if (channel != null)
            params["news_channel"] = channel

        sendEventWithParams("NewsShare", params)
    }

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        // Needs a product, a search reference and a non-empty term; if any is missing the event is
        // dropped instead of being sent partly filled.
        if (refProduct == null) return
        if (refSearch == null) return
        val searchTerm = refSearch.term
        if (searchTerm.isEmpty()) return
        val params = HashMap<String, Any>()

        // Product id and name are written directly here rather than through ReferenceUtil, so only
        // these two product keys are sent.
        params["product_id"] = refProduct.id
        params["product_name"] = refProduct.name
        params["search_term"] = refSearch.term

        sendEventWithParams("SearchEpisode", params)
    }

    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled) return
        // A null product drops the event; a null chapter title only leaves out episode_title.
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        params["product_id"] = refProduct.id
        params["product_name"] = refProduct.name

        if (chapterTitle != null)
            params["episode_title"] = chapterTitle

        sendEventWithParams("ProductEpisodeDownload", params)
    }

    fun onSearch(terms: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // With null terms the event is still logged, just with an empty Bundle.
        if (terms != null)
            params["search_term"] = terms

        sendEventWithParams("Search", params)
    }

    fun onSearchResultClick(terms: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // Same handling as onSearch: a null term leaves out search_term but the click is still
        // counted.
        if (terms != null)
            params["search_term"] = terms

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

    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // The rating is passed as given, with no range check, and stored as an Int.
        params["user_rating"] = rating

        sendEventWithParams("RatingDialogFinished", params)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled) return

        sendEventWithParams("NPSDialogOpened")
    }

    /**
     * NPS scores follow the same pattern as app ratings, under user_nps.
     */
    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        params["user_nps"] = rating

        sendEventWithParams("NPSDialogFinished", params)
    }

    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // planId is always sent; the name, price and message are added only when present, and the
        // price is a String, so it goes to putString.
        params["plan_id"] = planId

        if (planName != null)
            params["plan_name"] = planName

        if (planPrice != null)
            params["plan_price"] = planPrice

        if (errorMessage != null)
            params["error_message"] = errorMessage

        sendEventWithParams("SubscriptionError", params)
    }

    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        // The product-based events from here to onRemoveFromList log nothing without a product,
        // unlike onProductView and the stories events, which pass a null product on to
        // ReferenceUtil.
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductDownload", params)
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductChapterDownload", params)
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductShare", params)
    }

    /**
     * Same product-only parameters as onProductShare, under a different event name.
     */
    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ShareOthersStart", params)
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("AddToList", params)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("RemoveFromList", params)
    }

    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // The four references are merged in this order into one map, so for any key written by
        // more than one helper the later one wins, with search last.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductView", params)
    }

    /**
     * Same parameter build as onProductView; only the event name differs.
     */
    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductPreview", params)
    }

    /**
     * Same parameter build again, logged as a playback start.
     */
    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductReproduce", params)
    }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // Only action and screen context, since a plan list has no single product or plan.
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        sendEventWithParams("PlanListView", params)
    }

    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // plan_id and plan_name are written after the references, so they replace any same-named
        // keys the helpers may have added.
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        params["plan_id"] = planId
        if (planName != null)
            params["plan_name"] = planName

        sendEventWithParams("PlanView", params)
    }

    /**
     * subscriptionId, when present, is a Long and goes to putLong; a null id just leaves the key
     * out.
     */
    fun onSubscribe(planId: String, planName: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        params["plan_id"] = planId
        if (planName != null)
            params["plan_name"] = planName
        if (subscriptionId != null)
            params["subscription_id"] = subscriptionId

        sendEventWithParams("Subscribe", params)
    }

    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        // The product may be null here; the stories channel and type keys are always set after it.
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType

        sendEventWithParams("StoriesShareStart", params)
    }

    /**
     * Extends the start event's parameters with the chosen background so starts and completions
     * can be compared.
     */
    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
        if (!isEnabled) return
        val params = HashMap<String, Any>()

        ReferenceUtil.appendRefProductToParams(params, refProduct)

        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        params["stories_background"] = storiesBackground

        sendEventWithParams("StoriesShareComplete", params)
    }

    /**
     * A null map, the default for parameterless events, logs an empty Bundle; otherwise the map is
     * converted first. This function is private and is called only after an isEnabled check, which
     * keeps the lateinit field initialized here.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>? = null) {
        if (params == null) {
            firebaseAnalytics.logEvent(eventName, Bundle())
        } else {
            firebaseAnalytics.logEvent(eventName, createBundleFromParams(params))
        }
    }

    /**
     * Chooses the Bundle setter by the runtime type of each value. For example, url to a String
     * and http_code to 404 give putString and putInt. A Date is stored as formatted text, and a
     * value of any other type, such as a Boolean, is skipped, so its key is missing from the
     * event.
     */
    private fun createBundleFromParams(params: HashMap<String, Any>): Bundle {
        val bundle = Bundle()
        for ((key, value) in params) {
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Date -> bundle.putString(key, DateTime.getStringFromDateTime(value))
                else -> {
                }
            }
        }

        // An empty map yields an empty Bundle, the same result as the null path in
        // sendEventWithParams.
        return bundle
    }
}
