/*
 * Delegates media button broadcasts to the androidx MediaButtonReceiver, but catches any Exception
 * it throws and logs its message, so a failing delivery ends quietly instead of propagating out of
 * onReceive.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.Context
import android.content.Intent
import androidx.media.session.MediaButtonReceiver
import com.brisatia.util.Logger

class CustomMediaButtonReceiver : MediaButtonReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            super.onReceive(context, intent)
        } catch (e: Exception) {
            Logger.e("[CustomMediaButtonReceiver : onReceive] Error: ${e.message ?: "unknown error"}")
        }
    }

}
