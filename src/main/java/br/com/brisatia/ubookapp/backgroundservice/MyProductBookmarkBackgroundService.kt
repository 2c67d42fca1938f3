/*
 * Uploads bookmarks not yet sent, one at a time, fetching the first pending bookmark after each
 * successful update and waiting one second between sends. The run ends with success once the
 * repository returns a bookmark whose id is not positive. It ends with retry when the network is
 * down or the server gives no response.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

class MyProductBookmarkBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val INTERVAL = 300L
    }

    fun getLogClassName(): String {
        return "MyProductBookmarkBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        var bookmark = BookmarkRepository.findFirstNotUploaded()

        // The loop ends only when the fetched id is zero or less.
        while (bookmark.id > 0) {
            if (!Utils.isNetworkAvailable())
                return Result.retry()

            // A missing response is taken as failure; WorkManager retries later and this bookmark
            // is fetched again.
            if (BookmarkSystemService.update(bookmark).response == null)
                return Result.retry()

            bookmark = BookmarkRepository.findFirstNotUploaded()

            Utils.sleep(1000)
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        return Result.success()
    }
}
