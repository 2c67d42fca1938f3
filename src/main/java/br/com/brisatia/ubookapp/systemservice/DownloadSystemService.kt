/*
 * Entry points for starting downloads of products and news items. download and downloadNewsItem
 * are called from the UI; they call add or addNewsItem with a listener that turns a refusal into
 * either the subscription screen or an error dialog. add and addNewsItem ask CustomerSystemService
 * whether the download is allowed, then either queue it on DownloadBackgroundService and report
 * success, or map the refusal reason to a localized message plus flags. A null context or a null
 * item returns silently without calling any listener.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanDownloadNewsItemData
import com.brisatia.systemservice.CustomerSystemServiceCanDownloadProductData

object DownloadSystemService {

    /**
     * Only "listen" products are downloaded through add; "read" products are opened with
     * AppUtil.openProduct instead, which ignores chapterId, and any other media type does nothing.
     * Errors are handled here and are not forwarded to the caller's listener, which only ever
     * hears onSuccess.
     */
    fun download(context: Context,
                 product: Product?,
                 chapterId: Long,
                 accessSource: String?,
                 listId: Long,
                 refAction: ReferenceAction?,
                 refScreen: ReferenceScreen?,
                 refSearch: ReferenceSearch?,
                 refActionForSubscription: ReferenceAction?,
                 refScreenForSubscription: ReferenceScreen?,
                 listener: DownloadSystemServiceDownloadListener? = null) {

        val productMediaType = ProductHelper.getProductMediaType(product)

        if (productMediaType == "listen") {
            add(context, product, chapterId, listId, object: DownloadSystemServiceListener {
                override fun onSuccess() {
                    listener?.onSuccess()
                }
                override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                    // The subscription screen opens only for a null or empty message with
                    // goToSubscription set; in add that is the onError(null, true, false) case. A
                    // plan change sends a message and true, so it still shows a dialog.
                    // showUpgrade is ignored.
                    if (goToSubscription && TextUtils.isEmpty(message)) {
                        AppUtil.goToSubscription(context, product, refActionForSubscription, refScreenForSubscription)
                    } else {
                        UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                    }
                }
            })
        } else if (productMediaType == "read") {
            AppUtil.openProduct(context, product, 0, null, false, listId, false, accessSource,
                refAction, refScreen, refSearch,
                refActionForSubscription, refScreenForSubscription, null)
        }
    }

    /**
     * Unlike download, every error also reaches the caller's listener, after the dialog or
     * subscription screen has been triggered, and no product is passed to goToSubscription.
     */
    fun downloadNewsItem(context: Context, newsItem: NewsItem?, listId: Long, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?, listener: DownloadSystemServiceDownloadListener?) {
        addNewsItem(context, newsItem, listId, object: DownloadSystemServiceListener {
            override fun onSuccess() {
                listener?.onSuccess()
            }
            override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {
                if (goToSubscription && TextUtils.isEmpty(message)) {
                    AppUtil.goToSubscription(context, null, refActionForSubscription, refScreenForSubscription)
                } else {
                    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                }
                listener?.onError()
            }
        })
    }

    /**
     * JvmStatic lets Java callers invoke this as a plain static method on DownloadSystemService.
     */
    @JvmStatic
    fun add(context: Context?, product: Product?, chapterId: Long, listId: Long, listener: DownloadSystemServiceListener?) {
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }

        // onSuccess is reported as soon as the work is handed to DownloadBackgroundService, not
        // when the download completes.
        val data: CustomerSystemServiceCanDownloadProductData = CustomerSystemService.canDownloadProduct(product)
        if (data.canDownload) {
            DownloadBackgroundService.actionAdd(context, product.catalogId, product.catalogType, chapterId, listId, product.engine)
            listener?.onSuccess()
        } else {
            // Reasons are compared as exact strings; any reason not listed, including null, falls
            // to the generic cannot-download message at the end.
            if (data.reason == "not-logged") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
            } else if (data.reason == "product-engine-not-allowed") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
            } else if (data.reason == "unauthorized") {
                // For "unauthorized" the first matching case wins: licence-only app, then plan
                // change, then app subscription, then kids mode. For example, a customer without a
                // plan change or subscription and outside kids mode gets onError(null, true,
                // false), so download opens the subscription screen.
                if (EnvironmentUtil.isLicenceOnlyApp) {
                    listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_license), false, false)
                } else if (ApplicationCore.shared().customer.hasPlanChange) {
                    val productMediaType = ProductHelper.getProductMediaType(product)
                    if (productMediaType == "listen") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_listen), true, true)
                    } else if (productMediaType == "read") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_read), true, true)
                    } else {
                        listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                    }
                } else if (CustomerHelper.hasAppSubscription()) {
                    // The library message differs between the Brisatia environment and white-label
                    // builds.
                    listener?.let {
                        if (EnvironmentHelper.isBrisatia()) {
                            listener.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                        } else {
                            listener.onError(Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                        }
                    }
                } else if (ApplicationDataHelper.isKidsMode()) {
                    // In kids mode a product that is neither "listen" nor "read" gets no callback
                    // at all, so the listener hears neither success nor error.
                    val productMediaType = ProductHelper.getProductMediaType(product)
                    if (productMediaType == "listen") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_listen), false, false)
                    } else if (productMediaType == "read") {
                        listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_read), false, false)
                    }
                } else {
                    listener?.onError(null, true, false)
                }
            } else {
                listener?.onError(Kite.string.get(R.string.error_customer_cannot_download), false, false)
            }
        }
    }

    /**
     * Works like add but for news items, with only the login, engine and subscription checks;
     * there are no licence-only, plan-change or kids-mode cases.
     */
    @JvmStatic
    fun addNewsItem(context: Context?, newsItem: NewsItem?, listId: Long, listener: DownloadSystemServiceListener?) {
        if (context == null) {
            return
        }
        if (newsItem == null) {
            return
        }

        val data: CustomerSystemServiceCanDownloadNewsItemData = CustomerSystemService.canDownloadNewsItem(newsItem)
        if (data.canDownload) {
            DownloadBackgroundService.actionAddForNews(context, newsItem.newsItemId, listId)
            listener?.onSuccess()
        } else {
            if (data.reason == "not-logged") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
            } else if (data.reason == "product-engine-not-allowed") {
                listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
            } else if (data.reason == "unauthorized") {
                // A subscribed customer gets the library message; anyone else gets the null
                // message with goToSubscription set, which downloadNewsItem turns into the
                // subscription screen.
                if (CustomerHelper.hasAppSubscription()) {
                    listener?.let {
                        if (EnvironmentHelper.isBrisatia()) {
                            listener.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                        } else {
                            listener.onError(Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                        }
                    }
                } else {
                    listener?.onError(null, true, false)
                }
            } else {
                listener?.onError(Kite.string.get(R.string.error_customer_cannot_download), false, false)
            }
        }
    }

}
