/*
 * Handles player callbacks for a news item opened from the last-product entry. Loading events show
 * or hide the shared progress dialog, errors close it and show an error dialog, and denied access
 * closes it and opens the subscription screen tagged with last-product references.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

class LastProductNewsListener(private val context: Context) : PlayerSystemServiceListenForNewsListener {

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

    /**
     * The progress dialog is hidden first so that it is not left open over the subscription
     * screen.
     */
    override fun onCannotAccess() {
        UIUtil.hideProgressDialog()
        AppUtil.goToSubscription(context, null, ReferenceAction("last-product", "pricing-page"), ReferenceScreen("last-product", "principal"))
    }

    override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
        return null
    }

}
