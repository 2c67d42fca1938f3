/*
 * Turns each connectivity broadcast into an EventNetworkStateChanged posted on the default
 * EventBus, carrying a connected flag and a network type code. Above API level R it reads the
 * active network's capabilities; on older levels it falls back to the deprecated NetworkInfo API.
 * Losing the network also calls PlayerUtil.save(). When no network data can be obtained, only a
 * log line is written and no event is posted, so subscribers keep whatever state they last
 * received.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.utils.PlayerUtil
import com.brisatia.util.Logger
import org.greenrobot.eventbus.EventBus

class ConnectivityChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        var status = false

        // SDK_INT greater than R means API 31 or newer; API 30 and below take the legacy branch.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {

            // The service is taken from the Application singleton here, while the legacy branch
            // uses the receiver's context.
            val cm = Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)

            if (networkCapabilities != null) {

                // Only cellular, Wi-Fi or Ethernet count as connected; an active network with any
                // other transport makes status false and is reported as not available.
                status = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)

                // The check order gives cellular priority when several transports are present. The
                // fallback 0 is never sent, because reaching it means none of the three transports
                // exist, so status is false and onNetworkNotAvailable runs.
                val type = if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    ConnectivityManager.TYPE_MOBILE
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    ConnectivityManager.TYPE_WIFI
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    NetworkCapabilities.TRANSPORT_ETHERNET
                } else {
                    0
                }

                // The name is used only in the log message of onNetworkAvailable.
                val name = if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    "CELLULAR"
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    "WIFI"
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    "ETHERNET"
                } else {
                    ""
                }

                if (status) {
                    onNetworkAvailable(type, name)
                } else {
                    onNetworkNotAvailable()
                }

            } else {
                // Capabilities are null when there is no active network or it cannot be queried;
                // in that case no event is posted.
                Logger.d("[ConnectivityChangeReceiver : onReceive] Não foi possível recuperar os dados de rede")
            }

        } else {

            val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            val activeNetworkInfo = conMgr.activeNetworkInfo
            if (activeNetworkInfo != null) {

                if (@Suppress("DEPRECATION") activeNetworkInfo.isConnected) {
                    @Suppress("DEPRECATION")
                    onNetworkAvailable(activeNetworkInfo.type, activeNetworkInfo.typeName)
                } else {
                    onNetworkNotAvailable()
                }
            } else {
                Logger.d("[ConnectivityChangeReceiver : onReceive] Não foi possível recuperar os dados de rede")
            }

        }

    }

    /**
     * Always posts type code 0 together with the false flag, and saves through PlayerUtil only on
     * loss, never when the connection returns.
     */
    private fun onNetworkNotAvailable() {
        val event = EventNetworkStateChanged(false, 0)
        EventBus.getDefault().post(event)
        PlayerUtil.save()
        Logger.d("[ConnectivityChangeReceiver : onReceive] Conectado: NÃO")
    }

    /**
     * The type name can be null on the legacy path and is only logged; subscribers receive just
     * the flag and the code.
     */
    private fun onNetworkAvailable(networkTypeCode: Int, networkTypename: String?) {
        val event = EventNetworkStateChanged(true, networkTypeCode)
        EventBus.getDefault().post(event)
        Logger.d("[ConnectivityChangeReceiver : onReceive] Conectado: SIM / Tipo: $networkTypename")
    }

}
