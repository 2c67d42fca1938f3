/*
 * Uploads pending consumption events in batches of at most 20, querying the repository again after
 * each send and pausing one second between batches until a query comes back empty. When the
 * network is down it stops with retry so that WorkManager runs it again later.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.CustomerSystemService

import java.util.concurrent.TimeUnit

/**
 * Service to send all not uploaded consumption to server.
 */
class ConsumptionBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val INTERVAL = 300L
    }

    fun getLogClassName(): String {
        return "ConsumptionBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        var events = EventRepository.findAllNotUploadedByTypeAndLimit("consumption", 20)

        while (events.size > 0) {
            // The network is checked before each batch, so a drop in the middle of a run ends with
            // retry and leaves the later batches pending.
            if (!Utils.isNetworkAvailable())
                return Result.retry()

            CustomerSystemService.registerConsumption(events)

            events = EventRepository.findAllNotUploadedByTypeAndLimit("consumption", 20)

            Utils.sleep(TimeUnit.SECONDS.toMillis(1))
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        return Result.success()
    }
}
