/*
 * A WorkManager worker that clears the push-sent flag and registers the stored push token together
 * with the customer token, always returning success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import br.com.brisatia.ubookapp.utils.LoggerUtil
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService

class PushNotificationBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        // The flag is cleared before the register call, whatever that call's outcome.
        SharedDataHelper.setPushNotificationSent(false)
        PushSystemService.registerToken(SharedDataHelper.getPushNotificationToken(), CustomerHelper.getToken())

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")
        return Result.success()
    }

    val logClassName: String
        get() = "PushNotificationBackgroundService"

    companion object {
        /**
         * Evaluates to 86400, which is 24 times the 60 * 60 of the IAB starter worker.
         */
        val INTERVAL: Long = 60 * 60 * 24
    }
}
