/*
 * Logs power connection broadcasts and has no other effect. Every non-empty action is logged
 * first; only ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED get an extra line, and a null
 * or empty action stops after a single log line.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.brisatia.util.Logger

class UsbConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action == null || TextUtils.isEmpty(intent.action)) {
            Logger.d("[UsbConnectionReceiver : onReceive] Received action is empty")
            return
        }

        // At this point the action is known to be non-null and non-empty.
        val action: String? = intent.action
        Logger.d("[UsbConnectionReceiver : onReceive] Received action: $action")

        if (Intent.ACTION_POWER_CONNECTED == action) {
            Logger.d("[UsbConnectionReceiver : onReceive] Connected by USB cable")
        } else if (Intent.ACTION_POWER_DISCONNECTED == action) {
            Logger.d("[UsbConnectionReceiver : onReceive] Disconnect from USB cable")
        }
    }

}
