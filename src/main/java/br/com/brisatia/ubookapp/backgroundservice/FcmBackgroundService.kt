/*
 * Handles Firebase Cloud Messaging callbacks: each incoming message becomes a system notification
 * that opens MainActivity, and each new registration token is saved and sent to the server. For a
 * message, the data map is turned into a Bundle, parsed into a PushNotification and routed on its
 * mt field to a handler that picks the activity intent. A shared path then copies the data extras
 * into that intent, wraps it in a PendingIntent and builds the notification. AppEvents listeners
 * are told of each message and each token after the local handling finishes.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.model.PushNotification
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService
import com.brisatia.util.Logger

import java.util.Locale

class FcmBackgroundService : FirebaseMessagingService() {

    companion object {
        const val NOTIFICATION_TYPE_SIMPLE = "simple"
        const val NOTIFICATION_TYPE_PRODUCT = "product"
        const val NOTIFICATION_TYPE_EXTERNAL_URL = "external-url"
        const val NOTIFICATION_TYPE_POPUP_URL = "popup-url"
        const val NOTIFICATION_TYPE_INTERNAL_URL = "internal-url"
    }

    /**
     * Method called on background service when the registered device receives a push message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from
        // A null sender is logged as an empty string rather than as the text null.
        Logger.i(String.format("[FcmBackgroundService : onMessageReceived] New push notification (from: %s)", from
                ?: ""))


        //===========================================================================================
        // Notification data objects

        val data = remoteMessage.data
        val dataBundle = Utils.convertMapToBundle(data)

        Logger.i(String.format("[FcmBackgroundService : onMessageReceived] New push notification data: %s", data))

        processNotification(remoteMessage, dataBundle)

        // AppEvents hears of the message only after processNotification returns, whether or not a
        // notification was shown.
        AppEvents.onPushMessageReceived(remoteMessage, dataBundle)
    }

    /**
     * Called when a new push notification token is received; stores it and registers it with the server.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        Logger.i(String.format(Locale.getDefault(), "[FcmBackgroundService : onNewToken] New push notification token: %s",
                newToken))

        //===========================================================================================
        // Push notification token data objects

        SharedDataHelper.setFirebasePushNotificationToken(newToken)

        // The new token is stored locally first, then registered with the server together with the
        // current customer token from CustomerHelper.
        PushSystemService.registerToken(newToken, CustomerHelper.getToken())

        AppEvents.onPushNewTokenReceived(newToken)
    }

    private fun processNotification(remoteMessage: RemoteMessage, data: Bundle?) {
        // A null bundle leaves nothing to route, so no notification is shown.
        if (data == null)
            return

        //===========================================================================================
        // Push notification

        val push = PushNotificationUtils.createPushNotificationsObject(remoteMessage, data)
        // A missing type falls back to a plain MainActivity intent. A type that is not one of the
        // five constants matches no branch and shows nothing.
        if (push.mt == null) {
            sendMessageEmpty(push, data, remoteMessage)
        } else {
            when (push.mt) {
                NOTIFICATION_TYPE_PRODUCT -> sendMessageProduct(push, data, remoteMessage)
                NOTIFICATION_TYPE_POPUP_URL -> sendMessagePopupUrl(push, data, remoteMessage)
                NOTIFICATION_TYPE_EXTERNAL_URL -> sendMessageExternalUrl(push, data, remoteMessage)
                NOTIFICATION_TYPE_INTERNAL_URL -> sendMessageInternalUrl(push, data, remoteMessage)
                NOTIFICATION_TYPE_SIMPLE -> sendMessageSimple(push, data, remoteMessage)
            }
        }
    }

    private fun sendMessageExternalUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        // All five typed handlers build the same intent, using request 0 and the push object, so
        // the type only decides whether a notification is shown at all.
        val notificationIntent = MainActivity.newIntentForPushNotification(this, 0, push)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    private fun sendMessageInternalUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        val notificationIntent = MainActivity.newIntentForPushNotification(this, 0, push)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    private fun sendMessagePopupUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        val notificationIntent = MainActivity.newIntentForPushNotification(this, 0, push)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    private fun sendMessageProduct(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        val notificationIntent = MainActivity.newIntentForPushNotification(this, 0, push)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    private fun sendMessageSimple(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        val notificationIntent = MainActivity.newIntentForPushNotification(this, 0, push)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    private fun sendMessageEmpty(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        // Unlike the typed handlers, this intent carries no push object, though the raw data
        // extras are still added later.
        val notificationIntent = MainActivity.newIntent(this)

        createIntentForPushNotificationAndShow(notificationIntent, push, data, remoteMessage)
    }

    /**
     * The flags are assigned rather than added, so any flags the intent already carried are
     * replaced.
     */
    private fun setNotificationIntentTags(notificationIntent: Intent?) {
        // Start the activity in a fresh task, clearing any existing one
        notificationIntent?.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    private fun createIntentForPushNotificationAndShow(notificationIntent: Intent?, push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        if (notificationIntent == null)
            return

        // Every key of the message data travels as an extra, so the opened activity sees the same
        // payload as the push.
        notificationIntent.putExtras(data)

        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        setNotificationIntentTags(notificationIntent)

        // The current time, truncated to Int, serves as the request code, so each push gets its
        // own PendingIntent instead of reusing an earlier one with stale extras.
        val pendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), notificationIntent, Utils.pendingIntentFlag
        )!!
        createPushNotification(push, pendingIntent, remoteMessage)
    }

    private fun createPushNotification(push: PushNotification, intent: PendingIntent, remoteMessage: RemoteMessage) {
        val builder = NotificationCompat.Builder(this.baseContext, ChannelEnum.GENERAL.toString())

        // A null title or message becomes an empty string. An empty title then takes the default
        // title resource, while an empty message stays empty.
        val title = push.title ?: ""
        val message = push.message ?: ""

        builder.setContentTitle(if (TextUtils.isEmpty(title)) Kite.string[R.string.simple_notification_default_title] else title)
        builder.setContentText(if (TextUtils.isEmpty(message)) "" else message)
        builder.color = Kite.color[R.color.colorPrimary]
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setLargeIcon(BitmapFactory.decodeResource(this.applicationContext.resources, R.mipmap.ic_launcher))
        builder.setContentIntent(intent)

        // Lights and sound are always requested, and vibration only when the push enables it.
        if (push.isVibrationEnabled)
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
        else
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND)

        builder.setAutoCancel(true)
        // BigTextStyle lets a long message expand instead of being cut to one line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id means each new push replaces the one still shown rather than stacking beside
        // it.
        mNotificationManager.notify(NotificationEnum.PUSH_NOTIFICATION.id, builder.build())
    }
}
