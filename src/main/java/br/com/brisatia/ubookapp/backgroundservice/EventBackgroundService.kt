/*
 * Fetches every event not yet uploaded in one query and hands the whole list to
 * EventSystemService.processList together with the value 1000.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

/**
 * Service to send all not uploaded events to server.
 */
class EventBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val INTERVAL = 300L
    }

    fun getLogClassName(): String {
        return "EventBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        val events = EventRepository.findAllNotUploaded()
        EventSystemService.processList(events, 1000)

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        // Success is returned whatever processList did, so WorkManager does not retry this run.
        return Result.success()
    }
}
