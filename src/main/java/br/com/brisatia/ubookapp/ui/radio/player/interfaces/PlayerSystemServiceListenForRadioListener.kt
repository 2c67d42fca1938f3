/*
 * Lets the screen that asks to listen to a radio channel follow the request: it supplies the
 * player intent and is told of progress and of each outcome.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent
import com.brisatia.domain.RadioChannel

/**
 * Callbacks for a listen request of a radio channel. getPlayerMusicIntent may return null to open
 * the default player screen.
 */
interface PlayerSystemServiceListenForRadioListener {
    fun getPlayerMusicIntent(context: Context?, radioChannel: RadioChannel?): Intent?
    fun onError(message: String)
    fun onShowLoading()
    fun onHideLoading()
    fun onCannotAccess()
    fun onListen()
}
