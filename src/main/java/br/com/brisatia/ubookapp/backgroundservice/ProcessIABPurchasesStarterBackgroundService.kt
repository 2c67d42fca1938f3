/*
 * A WorkManager worker that starts the purchase-processing service with an empty string and false
 * as arguments, then reports success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import com.brisatia.util.Logger

class ProcessIABPurchasesStarterBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")
        // A failure to start the service is logged and swallowed, so the work still returns
        // success and is not retried.
        try {
            AppUtil.startProcessIABPurchasesBackgroundService(applicationContext, "", false)
        } catch (e: Exception) {
            Logger.e("[$logClassName : process] Failed to start service (startForegroundService)")
            e.printStackTrace()
        }
        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")
        return Result.success()
    }

    val logClassName: String
        get() = "ProcessIABPurchasesStarterBackgroundService"

    companion object {
        /**
         * Evaluates to 3600, that is 60 * 60.
         */
        val INTERVAL: Long = 60 * 60
    }
}
