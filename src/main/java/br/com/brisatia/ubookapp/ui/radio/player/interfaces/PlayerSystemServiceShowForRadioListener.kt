/*
 * Lets the caller choose the player screen for a radio channel; the context and the channel may
 * each arrive null.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent
import com.brisatia.domain.RadioChannel

/**
 * Supplies the player Intent for a radio channel; null falls back to the default player screen.
 */
interface PlayerSystemServiceShowForRadioListener {
    fun getPlayerRadioIntent(context: Context?, radioChannel: RadioChannel?): Intent?
}
