/*
 * Runs the customer check-in as a worker. It ends early with success when no one is logged in. It
 * asks for retry when offline or when CustomerSystemService.getData fails. Only after a successful
 * load does it call AppEvents.onCustomerDataChanged and report success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService

/**
 * Periodic check-in with the server for the logged-in customer: reloads the customer's data
 * (subscription, licences, settings), so a change made elsewhere reaches the app without a new
 * login, and tells the analytics fan-out that the customer data changed.
 */
class PingBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * One hour, in seconds.
         */
        val INTERVAL: Long = 60 * 60
    }

    fun getLogClassName(): String {
        return "PingBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        // Nothing to check in for without a customer.
        if (!CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Not logged in")
            // Success rather than retry, since retrying would not log anyone in; the next period
            // checks again.
            return Result.success()
        }

        if (!Utils.isNetworkAvailable())
            // Being offline is treated as temporary: retry lets WorkManager run the check-in again
            // sooner than the next hourly period.
            return Result.retry()

        val result = CustomerSystemService.getData()
        if (!result.response.success) {
            LoggerUtil.errorFromClass(getLogClassName(), "doWork", "Customer data not loaded")
            return Result.retry()
        }

        // Reached only after a successful load, so a failed load never fires the change event.
        AppEvents.onCustomerDataChanged()

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        return Result.success()
    }
}
