/*
 * Builds push-notification support from Firebase Cloud Messaging in two independent paths.
 * registerInBackground fetches the device token asynchronously, then on the IO dispatcher logs it,
 * saves it through SharedDataHelper and registers it with PushSystemService alongside the customer
 * token. createPushNotificationsObject flattens an incoming data Bundle into a PushNotification,
 * filling a missing or empty title/tt and message/stt first from the RemoteMessage's notification
 * block and then from the "nt"/"nm" keys. The object is a coroutine scope on the main dispatcher,
 * but the token work explicitly switches to IO.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.os.Bundle
import br.com.brisatia.ubookapp.model.PushNotification
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

object PushNotificationUtils : CoroutineScope {
    /**
     * Default context for any launch in this object; launches that pass another dispatcher, as in
     * registerInBackground, run there instead.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * The activity is only checked for null; a null value returns before any token request is
     * made.
     */
    fun registerInBackground(context: Activity?) {
        if (context == null) {
            return
        }

        // The token arrives asynchronously; only the success listener is attached, so nothing here
        // runs when the fetch fails.
        FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    val stringToken = token.toString()
                    // Logging, local storage and the server registration run off the main thread,
                    // in this order, so the token is saved before registration is attempted.
                    launch(Dispatchers.IO) {
                        Logger.d(String.format(Locale.getDefault(), "[PushNotificationUtils : registerInBackground] New push notification token: %s", stringToken))
                        SharedDataHelper.setFirebasePushNotificationToken(stringToken)
                        PushSystemService.registerToken(stringToken, CustomerHelper.getToken())
                    }
                }
    }


    /**
     * Bundle values win over every fallback; a fallback replaces a value only when it is null, or
     * when it is empty and the fallback is non-empty. Example: data title null, notification title
     * "Hi", nt "X" gives title "Hi", because nt is checked after the notification and finds title
     * already set.
     */
    fun createPushNotificationsObject(remoteMessage: RemoteMessage?, data: Bundle): PushNotification {

        var message = data.getString("message")
        val mt = data.getString("mt")
        var title = data.getString("title")
        val vibrate = data.getString("vibrate")
        val sound = data.getString("sound")
        val url = data.getString("url")
        val catType = data.getString("catalog-type")
        val catId = data.getString("catalog-id")
        var tt = data.getString("tt")
        var stt = data.getString("stt")

        // fallback para o título/corpo da notificação recebida
        if (remoteMessage != null) {
            // The same notification title feeds both title and tt, and the same body later feeds
            // message and stt, so each pair can receive the same text.
            remoteMessage.notification?.title?.let { notificationTitle ->
                title?.let {
                    if (it.isEmpty() && notificationTitle.isNotEmpty()) {
                        title = notificationTitle
                    }
                } ?: run {
                    title = notificationTitle
                }

                tt?.let {
                    if (it.isEmpty() && notificationTitle.isNotEmpty()) {
                        tt = notificationTitle
                    }
                } ?: run {
                    tt = notificationTitle
                }


            }
        }

        if (remoteMessage != null) {
            remoteMessage.notification?.body?.let { notificationBody ->
                message?.let {
                    if (it.isEmpty() && notificationBody.isNotEmpty()) {
                        message = notificationBody
                    }
                } ?: run {
                    message = notificationBody
                }

                stt?.let {
                    if (it.isEmpty() && notificationBody.isNotEmpty()) {
                        stt = notificationBody
                    }
                } ?: run {
                    stt = notificationBody
                }
            }
        }


        // fallback para NT (notification text)
        val nt = data.getString("nt")
        // Applied after the notification fallbacks, so nt only fills a title or tt that is still
        // null or empty at this point.
        nt?.let { notificationText ->
            title?.let {
                if (it.isEmpty() && notificationText.isNotEmpty()) {
                    title = notificationText
                }
            } ?: run {
                title = notificationText
            }

            tt?.let {
                if (it.isEmpty() && notificationText.isNotEmpty()) {
                    tt = notificationText
                }
            } ?: run {
                tt = notificationText
            }
        }

        // fallback para NM (notification message)
        val nm = data.getString("nm")
        // Mirrors the nt block for the body fields: nm fills message and stt only when they are
        // still null or empty.
        nm?.let { notificationMessage ->
            message?.let {
                if (it.isEmpty() && notificationMessage.isNotEmpty()) {
                    message = notificationMessage
                }
            } ?: run {
                message = notificationMessage
            }

            stt?.let {
                if (it.isEmpty() && notificationMessage.isNotEmpty()) {
                    stt = notificationMessage
                }
            } ?: run {
                stt = notificationMessage
            }
        }

        val pushNotification = PushNotification()
        // mt is the only field left nullable; every other string falls back to "" so the result
        // never holds null for them.
        pushNotification.mt = mt
        pushNotification.title = title ?: ""
        pushNotification.message = message ?: ""
        pushNotification.catalogId = catId ?: ""
        pushNotification.url = url ?: ""
        pushNotification.tt = tt ?: ""
        pushNotification.stt = stt ?: ""
        pushNotification.vibrate = vibrate ?: ""
        pushNotification.sound = sound ?: ""

        return pushNotification
    }
}
