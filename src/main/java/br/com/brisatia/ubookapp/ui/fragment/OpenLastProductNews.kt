/*
 * Opens a saved news item from the last-product entry: it fetches the item by id, then on the main
 * thread either hands it to the player or shows an error. Player callbacks go to an inline
 * listener that behaves like LastProductNewsListener, showing and hiding the progress dialog,
 * reporting errors and sending denied access to the subscription screen.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LastProduct
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openLastProductNews(lastProduct: LastProduct, context: Context) {
    val data = NewsSystemService.getByNewsItemId(lastProduct.newsItemId)
    if (data.response.success) {
        withContext(Dispatchers.Main) {
            // The dialog is hidden before the player starts, and onShowLoading may show it again
            // while the player loads.
            UIUtil.hideProgressDialog()
            // The player takes a list, so the single fetched item is wrapped in a one-element
            // list.
            val newsItems = ArrayList<NewsItem>()
            newsItems.add(data.newsItem)

            PlayerSystemService.listenNews(context, newsItems, 0, false, 0, true, "LatestProduct", object : PlayerSystemServiceListenForNewsListener {

                override fun onListen() {
                    Logger.i("The player was opened")
                }

                override fun onError(message: String) {
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    AppUtil.goToSubscription(context, null, ReferenceAction("last-product", "pricing-page"), ReferenceScreen("last-product", "principal"))
                }

                // This returns null, so the listener supplies no player intent.
                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    return null
                }

            })
        }
    } else {
        withContext(Dispatchers.Main) {
            // The failure message is resolved with the LOGIN response source, unlike the product
            // flow, which passes no source.
            val errorMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
            UIUtil.hideProgressDialog()
            UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), errorMessage)
        }
    }
}
