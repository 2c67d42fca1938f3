/*
 * Reports app analytics to the Kochava tracker SDK and pushes customer profile fields to it as
 * identity links. enable starts the tracker once, and only when the GUID string resource is
 * non-empty; until it succeeds, the methods that report return at once, because they check
 * isEnabled first. Each event method fills a map with its own fields and passes it to
 * sendEventWithParams. That method adds the shared default data from EventUtil, converts each
 * value with getEventParamsType, and sends a JSON dictionary under the event name.
 * onCustomerDataChanged instead registers one identity link per customer field, and the only state
 * shared across calls is the isEnabled flag.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.kochava.tracker.Tracker
import com.kochava.tracker.events.Events
import com.kochava.tracker.log.LogLevel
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
import org.json.JSONObject

/**
 * Being a Kotlin object, this is a single instance, so isEnabled holds for the whole process and
 * is shared by every caller.
 */
object KochavaUtils {

    /**
     * Set to true only by enable, and nothing here sets it back to false. Every reporting method
     * treats false as "drop the call silently".
     */
    var isEnabled: Boolean = false
        private set

    /**
     * Can be called repeatedly: once the tracker has started, later calls return at the first
     * check and so never call startWithAppGuid a second time.
     */
    fun enable(context: Context) {
        if (isEnabled) return

        val appGuid = Kite.string[R.string.kochava_guid]
        // With an empty or missing GUID the flag stays false, so every event is dropped and a
        // later call to enable tries the resource again.
        if (TextUtils.isEmpty(appGuid)) return

        // Set before startWithAppGuid, so the log level is already in place when the tracker
        // starts.
        Tracker.getInstance().setLogLevel(LogLevel.NONE)
        Tracker.getInstance().startWithAppGuid(context, appGuid)

        // The flag flips only after startWithAppGuid returns, so an exception thrown there leaves
        // the object disabled.
        isEnabled = true

        Logger.d("[KochavaUtils : enable] Enabled")
    }

    /**
     * Starts from an empty map, so the event carries only what appendRefUtmToParams adds plus the
     * default data.
     */
    fun onSessionStart(refUtm: ReferenceUtm?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefUtmToParams(data, refUtm)

        sendEventWithParams("SessionStart", data)
    }

    /**
     * httpCode goes in as an Int and is sent as a Long after getEventParamsType, for example 404
     * becomes 404L.
     */
    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["url"] = url
        data["http_code"] = httpCode

        sendEventWithParams("ApiError", data)
    }

    /**
     * Sends no event; each field is registered separately through registerIdentityLink. When
     * ApplicationCore has no customer, nothing is registered.
     */
    fun onCustomerDataChanged() {
        if (!isEnabled) return

        val customer = ApplicationCore.shared().customer ?: return

        // The map is typed String to String, so numbers are converted with toString, dates are
        // formatted by DateTime, and booleans become "YES" or "NO" before registration.
        val customerData = HashMap<String, String>()
        customerData["customer_id"] = customer.customerId.toString()
        customerData["nickname"] = customer.nickname
        customerData["marketplace_name"] = customer.marketplace
        customerData["marketplace_id"] = customer.marketplaceId.toString()
        customerData["customer_gender"] = customer.gender
        customerData["customer_register_date"] = DateTime.getStringFromDateTime(customer.registerDate)
        customerData["total_subscriptions"] = customer.totalSubscriptions.toString()
        customerData["total_billings"] = customer.totalBillings.toString()
        customerData["total_payments"] = customer.totalPayments.toString()
        // The active flag comes from CustomerHelper, not from the customer.subscription fields
        // read below.
        customerData["has_active_subscription"] = if (CustomerHelper.isAppSubscriptionActive()) "YES" else "NO"
        customerData["lifecycle"] = customer.subscription.lifecycle
        customerData["plan_name"] = customer.subscription.planName
        customerData["plan_gateway"] = customer.subscription.gatewayName
        customerData["plan_recurrence"] = customer.subscription.recurrence.toString()
        customerData["plan_recurrence_type"] = customer.subscription.recurrenceType
        customerData["plan_package"] = customer.subscriptionCaption
        customerData["plan_payment_method"] = customer.subscription.planPaymentMethod
        customerData["plan_price"] = customer.subscription.price.toString()
        customerData["plan_currency"] = customer.subscription.planCurrency
        customerData["auto_renew"] = if (customer.subscription.autoRenew) "YES" else "NO"
        customerData["subscription_expire_date"] = DateTime.getStringFromDateTime(customer.subscription.expireDate)
        customerData["credit_card_expire_date"] = customer.subscription.creditCardExpireDate

        // HashMap iteration order is not defined, so the order in which links are registered can
        // vary from call to call.
        for ((key, value) in customerData) {
            Tracker.getInstance().registerIdentityLink(key, value)
        }
    }

    fun onDailyOpen(refUtm: ReferenceUtm?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefUtmToParams(data, refUtm)

        sendEventWithParams("DailyOpen", data)
    }

    /**
     * Product fields are appended first and UTM fields second, into the same map.
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUtm: ReferenceUtm?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        ReferenceUtil.appendRefUtmToParams(data, refUtm)

        sendEventWithParams("DailyReproduce", data)
    }

    /**
     * previous and new are sent unchanged as plain strings.
     */
    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["previous_marketplace"] = previous
        data["new_marketplace"] = new

        sendEventWithParams("SwitchedMarketplace", data)
    }

    /**
     * Sends two events in sequence. Login carries the method, and UserIdentification carries only
     * the default data.
     */
    fun onLogin(method: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["identification_method"] = method

        sendEventWithParams("Login", data)
        // A null map makes sendEventWithParams send only the default fields.
        sendEventWithParams("UserIdentification", null)
    }

    fun onRegister(method: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["identification_method"] = method

        sendEventWithParams("Register", data)
        sendEventWithParams("UserIdentification", null)
    }

    fun onForgetPassword() {
        if (!isEnabled) return

        sendEventWithParams("ForgetPassword", null)
    }

    /**
     * Null strings become "", so display_tab, url and image are present on every event. The two
     * Int positions are sent as Longs.
     */
    fun onBannerClick(screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int,
                      bannerImage: String?, bannerUrl: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["display_tab"] = screenName ?: ""
        data["url"] = bannerUrl ?: ""
        data["image"] = bannerImage ?: ""
        data["inner_order"] = bannerPosition
        data["position"] = carouselPosition

        sendEventWithParams("BannerClick", data)
    }

    /**
     * Builds the same field layout as onBannerClick, differing only in the event name.
     */
    fun onVideoClick(screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int,
                     videoImage: String?, videoUrl: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["display_tab"] = screenName ?: ""
        data["url"] = videoUrl ?: ""
        data["image"] = videoImage ?: ""
        data["inner_order"] = videoPosition
        data["position"] = carouselPosition

        sendEventWithParams("VideoClick", data)
    }


    fun onCategoryView(name: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["category_name"] = name

        sendEventWithParams("CategoryView", data)
    }

    /**
     * The parent name goes under category_name and this method's own name under subcategory_name,
     * the same key layout onCategoryView uses.
     */
    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["category_name"] = parentName
        data["subcategory_name"] = name

        sendEventWithParams("SubcategoryView", data)
    }

    fun onExploreView() {
        if (!isEnabled) return

        sendEventWithParams("ExploreView", null)
    }

    /**
     * The radio methods report under event names that start with Music.
     */
    fun onRadioViewUnique() {
        if (!isEnabled) return

        sendEventWithParams("MusicViewUnique", null)
    }

    fun onNewsViewUnique() {
        if (!isEnabled) return

        sendEventWithParams("NewsViewUnique", null)
    }

    fun onRadioCategoryView(name: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["category_name"] = name

        sendEventWithParams("MusicCategoryView", data)
    }

    /**
     * A null argument leaves its key out entirely. By contrast, onRadioReproduce sends "" for a
     * null.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (categoryName != null) data["category_name"] = categoryName
        if (radioName != null) data["playlist_name"] = radioName
        if (castDevice != null) data ["cast_device"] = castDevice

        sendEventWithParams("MusicCast", data)
    }

    /**
     * Both keys are always present, with "" standing in for null.
     */
    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["category_name"] = categoryName ?: ""
        data["playlist_name"] = radioName ?: ""

        sendEventWithParams("MusicReproduce", data)
    }

    fun onNewsReproduce() {
        if (!isEnabled) return

        sendEventWithParams("NewsReproduce", null)
    }

    /**
     * The news id stays a Long through getEventParamsType, and null fields are left out of the
     * map.
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (id != null) data["news_id"] = id
        if (title != null) data["news_title"] = title
        if (channel != null) data["news_channel"] = channel

        sendEventWithParams("NewsArticleRead", data)
    }

    /**
     * Builds the same field layout as onNewsArticleRead under a different event name.
     */
    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (id != null) data["news_id"] = id
        if (title != null) data["news_title"] = title
        if (channel != null) data["news_channel"] = channel

        sendEventWithParams("NewsArticleListen", data)
    }

    /**
     * Builds the same field layout as the two article methods above.
     */
    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (id != null) data["news_id"] = id
        if (title != null) data["news_title"] = title
        if (channel != null) data["news_channel"] = channel

        sendEventWithParams("NewsShare", data)
    }

    /**
     * Sends nothing unless both references are present and the search term is non-empty. For
     * example, a term of "" suppresses the event entirely.
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled || refProduct == null || refSearch == null || refSearch.term.isEmpty()) return

        val data = HashMap<String, Any>()
        data["product_id"] = refProduct.id
        data["product_name"] = refProduct.name
        data["search_term"] = refSearch.term

        sendEventWithParams("SearchEpisode", data)
    }

    /**
     * A null product suppresses the event, while a null chapterTitle only drops the episode_title
     * key.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        data["product_id"] = refProduct.id
        data["product_name"] = refProduct.name
        if (chapterTitle != null) data["episode_title"] = chapterTitle

        sendEventWithParams("ProductEpisodeDownload", data)
    }

    /**
     * A null term still sends the event with only the default fields, and an empty string is sent
     * as it is.
     */
    fun onSearch(terms: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (terms != null) data["search_term"] = terms

        sendEventWithParams("Search", data)
    }

    /**
     * Follows the same null rule as onSearch.
     */
    fun onSearchResultClick(terms: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        if (terms != null) data["search_term"] = terms

        sendEventWithParams("SearchResultClick", data)
    }

    fun onRequestSupport() {
        if (!isEnabled) return

        sendEventWithParams("RequestSupport", null)
    }

    fun onEnterKidsMode() {
        if (!isEnabled) return

        sendEventWithParams("EnterKidsMode", null)
    }

    fun onRatingDialogOpened() {
        if (!isEnabled) return

        sendEventWithParams("RatingDialogOpened", null)
    }

    /**
     * The Int rating is sent as a Long, for example 5 becomes 5L.
     */
    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["user_rating"] = rating

        sendEventWithParams("RatingDialogFinished", data)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled) return

        sendEventWithParams("NPSDialogOpened", null)
    }

    /**
     * The Int score is converted to a Long like the rating above.
     */
    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["user_nps"] = rating

        sendEventWithParams("NPSDialogFinished", data)
    }

    /**
     * planId is required and always sent, while the other three fields are added only when
     * non-null.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        data["plan_id"] = planId
        if (planName != null) data["plan_name"] = planName
        if (planPrice != null) data["plan_price"] = planPrice
        if (errorMessage != null) data["error_message"] = errorMessage

        sendEventWithParams("SubscriptionError", data)
    }

    /**
     * Returns when the product is null, unlike onProductView, which still sends its event with a
     * null product.
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("ProductDownload", data)
    }

    /**
     * Uses the same null-product rule as onProductDownload.
     */
    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("ProductChapterDownload", data)
    }

    /**
     * Uses the same null-product rule as onProductDownload.
     */
    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("ProductShare", data)
    }

    /**
     * Uses the same null-product rule as onProductDownload.
     */
    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("ShareOthersStart", data)
    }

    /**
     * Uses the same null-product rule as onProductDownload.
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("AddToList", data)
    }

    /**
     * Uses the same null-product rule as onProductDownload.
     */
    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)

        sendEventWithParams("RemoveFromList", data)
    }

    fun onScreenView(screenName: String, screenType: String) {
        // Desativado
    }

    /**
     * None of the four references is checked here. Each one, null or not, is passed on to its
     * ReferenceUtil helper, in the order product, action, screen, search.
     */
    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)
        ReferenceUtil.appendRefSearchToParams(data, refSearch)

        sendEventWithParams("ProductView", data)
    }

    /**
     * Builds its map the same way as onProductView, under a different event name.
     */
    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)
        ReferenceUtil.appendRefSearchToParams(data, refSearch)

        sendEventWithParams("ProductPreview", data)
    }

    /**
     * Builds its map the same way as onProductView, under a different event name.
     */
    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)
        ReferenceUtil.appendRefSearchToParams(data, refSearch)

        sendEventWithParams("ProductReproduce", data)
    }

    /**
     * Only the action and screen references are sent, plus the default fields.
     */
    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)

        sendEventWithParams("PlanListView", data)
    }

    /**
     * The reference fields are appended first, and the plan fields are added to the same map
     * afterwards.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)
        data["plan_id"] = planId
        if (planName != null) data["plan_name"] = planName

        sendEventWithParams("PlanView", data)
    }

    /**
     * The subscription id is a Long and passes through conversion unchanged when present.
     */
    fun onSubscribe(planId: String, planName: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefActionToParams(data, refAction)
        ReferenceUtil.appendRefScreenToParams(data, refScreen)
        data["plan_id"] = planId
        if (planName != null) data["plan_name"] = planName
        if (subscriptionId != null) data["subscription_id"] = subscriptionId

        sendEventWithParams("Subscribe", data)
    }

    /**
     * Three pieces of data go into the map: the product fields from ReferenceUtil, plus the
     * channel and type strings, which are always set.
     */
    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        data["stories_channel"] = storiesChannel
        data["stories_type"] = storiesType

        sendEventWithParams("StoriesShareStart", data)
    }

    /**
     * Adds stories_background to the same fields that onStoriesShareStart sends.
     */
    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
        if (!isEnabled) return

        val data = HashMap<String, Any>()
        ReferenceUtil.appendRefProductToParams(data, refProduct)
        data["stories_channel"] = storiesChannel
        data["stories_type"] = storiesType
        data["stories_background"] = storiesBackground

        sendEventWithParams("StoriesShareComplete", data)
    }

    /**
     * Both branches do the same work on different maps. Default data is appended, each entry is
     * converted into a JSONObject, and the result is sent under eventName. In the non-null branch
     * the caller's own map receives the default keys.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>?) {

        if (params == null) {
            // Apenas parâmetros padrão
            val eventData = HashMap<String, Any>()
            // A fresh map is used, so an event sent with null parameters carries exactly the
            // default fields.
            EventUtil.appendDefaultDataToParams(eventData, true)

            val eventParams = JSONObject()
            for ((key, value) in eventData) {
                // The value is converted before the put, so types outside the converter's list
                // arrive as 0 rather than as the original object.
                eventParams.put(key, getEventParamsType(value))
            }
            Events.getInstance().sendWithDictionary(eventName, eventParams)

        } else {
            // Parâmetros adicionais + padrão
            EventUtil.appendDefaultDataToParams(params, true)

            // Entries are read after the defaults have been appended, so the dictionary holds both
            // the event fields and the default fields.
            val eventParams = JSONObject()
            for ((key, value) in params) {
                eventParams.put(key, getEventParamsType(value))
            }

            // The event is sent only after every entry has been copied into eventParams, so a
            // value the converter does not handle is sent as 0, not dropped.
            Events.getInstance().sendWithDictionary(eventName, eventParams)
        }
    }

    /**
     * Widens Int to Long and Float to Double, and passes Double, Long, String and Date through
     * unchanged. Any other type, including Boolean and null, becomes the Int 0. For example, 7
     * becomes 7L, 0.1f becomes 0.10000000149011612, and true becomes 0.
     */
    private fun getEventParamsType(value: Any?): Any {
        return when (value) {
            is Int -> value.toLong()
            is Double -> value
            is Float -> value.toDouble()
            is Long -> value
            is String -> value
            is Date -> value
            else -> 0
        }
    }
}
