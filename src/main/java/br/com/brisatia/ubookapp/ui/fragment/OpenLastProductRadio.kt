/*
 * Starts playback of a radio channel whose data the caller has already fetched. The listener ties
 * player events to the UI: loading events show or hide the progress dialog, errors show an error
 * dialog, and denied access opens the subscription screen.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.RadioSystemServiceGetChannelData

suspend fun openLastProductRadio(context: Context, data: RadioSystemServiceGetChannelData) {
    // Unlike the product and news flows, this function does not switch to the main thread itself,
    // so listenRadio runs in the caller's coroutine context.
    PlayerSystemService.listenRadio(context, data.channel, true, object : PlayerSystemServiceListenForRadioListener {
        // Nothing is done when playback starts.
        override fun onListen() {}

        // The message is passed to the error dialog as is.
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

        override fun getPlayerMusicIntent(context: Context?, radioChannel: RadioChannel?): Intent? {
            return null
        }
    })
}
