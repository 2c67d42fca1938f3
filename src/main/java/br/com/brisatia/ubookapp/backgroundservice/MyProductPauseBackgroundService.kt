/*
 * Uploads pending pauses one at a time through PauseSystemService.save, logging each pause and its
 * server message. After each saved pause it fetches the next pending one and waits one second
 * before sending it. The run succeeds once the fetched pause has an id of zero or less. It returns
 * retry when the network is down or when save yields no response.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.util.Logger

class MyProductPauseBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val INTERVAL = 300L
    }

    fun getLogClassName(): String {
        return "MyProductPauseBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        var pause = PauseRepository.findFirstNotUploaded()

        while (pause.id > 0) {
            Logger.d("[${getLogClassName()} : doWork] New pause to send: $pause")
            if (!Utils.isNetworkAvailable())
                return Result.retry()

            val data = PauseSystemService.save(pause)

            // This check comes before response.message is read below, which would otherwise be
            // read from a null response.
            if (data.response == null)
                return Result.retry()

            Logger.d("[${getLogClassName()} : doWork] New pause response: ${data.response.message}")

            pause = PauseRepository.findFirstNotUploaded()

            Utils.sleep(1000)
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        return Result.success()
    }
}
