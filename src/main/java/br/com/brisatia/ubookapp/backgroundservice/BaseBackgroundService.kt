/*
 * Runs queued work intents through a fixed before, process and after sequence on the
 * JobIntentService worker thread, and lets subclasses change the foreground notification id, its
 * text and the log name. Callers enqueue an intent through enqueueWork, and onHandleWork then
 * calls beforeProcess, process and afterProcess in that order. Only process and afterProcess are
 * open to override. On Android O and later, createBackgroundServiceChannel promotes the service to
 * foreground, and both onDestroy and onTaskRemoved take that notification down again before
 * handing control to the superclass.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

/**
 * Base service class for all services.
 */
open class BaseBackgroundService : JobIntentService() {

    companion object {

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            // Work always goes to this class under the job id from JobEnum, and the intent reaches
            // onHandleWork unchanged.
            JobIntentService.enqueueWork(context, BaseBackgroundService::class.java, JobEnum.BASE_BACKGROUND_SERVICE.id, work)
        }
    }

    init {
        // This runs during base construction, so an override of getLogClassName must not read
        // subclass fields, which are not yet initialized here.
        Logger.d("[${getLogClassName()} : constructor]")
    }

    protected open fun getNotificationId(): Int {
        return NotificationEnum.BACKGROUND_SERVICE.id
    }

    protected open fun getContentText(): String? {
        return Kite.string[R.string.notification_message_sync_data]
    }

    open fun getLogClassName(): String {
        return "BaseBackgroundService"
    }

    override fun onHandleWork(intent: Intent) {
        UIUtil.checkThread("[${getLogClassName()} : onHandleWork]")

        beforeProcess(intent)

        process(intent)

        afterProcess(intent)
    }

    protected open fun afterProcess(intent: Intent?) {
        Logger.d("[${getLogClassName()} : afterProcess]")
    }

    protected fun beforeProcess(intent: Intent?) {
        Logger.d("[${getLogClassName()} : beforeProcess]")
    }

    protected open fun process(intent: Intent?) {
        Logger.d("[${getLogClassName()} : process]")
    }

    override fun onDestroy() {
        Logger.d("[${getLogClassName()} : onDestroy]")

        // STOP_FOREGROUND_REMOVE needs API 24, so older releases use the boolean form, where true
        // also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[${getLogClassName()} : onTaskRemoved]")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        super.onTaskRemoved(rootIntent)
    }

    fun createBackgroundServiceChannel() {
        // Below Android O nothing is built or started, so the service stays in the background
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, ChannelEnum.BACKGROUND_SERVICE.toString())
                    .setContentTitle(Kite.string[R.string.app_name])
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(Kite.color[Application.instance.appData.currentTheme.notificationBackgroundColor])
                    .setContentText(getContentText())
                    .build()

            // Promote the service to foreground; failures are logged and ignored
            try {
                startForeground(getNotificationId(), notification)
            } catch (e: Exception) {
                Logger.e("[${getLogClassName()} : createBackgroundServiceChannel] Failed to start service (startForeground)")
                e.printStackTrace()
            }
        }
    }
}
